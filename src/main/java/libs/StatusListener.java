/*
 * Receives error and status messages tagged with an int code, plus progress as current out of
 * total.
 */
package libs;

public interface StatusListener {
    void onError(int i, String err);

    void onStatus(int i, String status);

    void onProgress(int current, int total);
}
