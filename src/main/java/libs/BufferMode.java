/*
 * Lists buffering modes, each in upper-case and lower-case spelling.
 */
package libs;

public enum BufferMode {
    BUFFERED, buffered, LIVE, live, NONE, none
}
