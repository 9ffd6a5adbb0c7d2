/*
 * One accessor that returns the TextShape backing an implementor.
 */
package libs;

public interface SourceProvider2 {
    TextShape getBacking();
}
