/*
 * Supplies a ConverterPair through its single method, getSource.
 */
package libs;

public interface SourceProvider {
    ConverterPair getSource();
}
