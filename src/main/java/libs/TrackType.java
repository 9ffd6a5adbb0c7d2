/*
 * Three track kinds, TEXT, AUDIO and VIDEO, in that ordinal order.
 */
package libs;

public enum TrackType {
    TEXT, AUDIO, VIDEO
};
