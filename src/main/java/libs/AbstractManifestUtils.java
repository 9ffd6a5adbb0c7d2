/*
 * Abstract subclass of HexFormat that adds no members of its own.
 */
package libs;

public abstract class AbstractManifestUtils extends HexFormat {
}
