/*
 * Android IInterface whose single method reports a long progress value and returns a boolean.
 */
package libs;

import android.os.IInterface;
import android.os.RemoteException;

public interface ProgressCallback extends IInterface
{
    boolean onProgress(long progress) throws RemoteException;
}
