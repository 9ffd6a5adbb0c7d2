/*
 * Holds one constant UUID, parsed once from a fixed string.
 */
package libs;

public interface ServiceIds {
    Uuid uuid = new Uuid("8a885d04-1ceb-11c9-9fe8-08002b104860");
}
