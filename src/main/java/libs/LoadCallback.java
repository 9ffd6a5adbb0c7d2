/*
 * Reports the result of a load, with an error message and cause on failure.
 */
package libs;

public interface LoadCallback {
    void onSuccess();
    void onError(String errorMessage, Exception e);
}
