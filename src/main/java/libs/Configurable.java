package libs;

/**
 * A message builder (AbstractSettings and the cast message builder that extends it). Callers use
 * the builders' own members; the type adds none.
 */
public interface Configurable {
}
