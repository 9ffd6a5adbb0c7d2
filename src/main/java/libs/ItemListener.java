/*
 * Callback that receives one CodedIOException for each item reported to it.
 */
package libs;

public interface ItemListener {
    void onItem(CodedIOException codedIOException);
}
