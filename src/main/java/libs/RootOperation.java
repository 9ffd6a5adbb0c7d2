package libs;

/**
 * An operation handed to RootAccess.runOperation; the base access runs none and answers false,
 * and nothing in the app hands one in yet, so it declares no members.
 */
public interface RootOperation {
}
