/*
 * Binder interface that hands a ParcelableRecord to dispatch and gets back a boolean.
 */
package libs;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteRequestHandler extends IInterface {

    boolean dispatch(final ParcelableRecord record) throws RemoteException;
}
