/*
 * Receives file records over Binder and keeps one that passes a filter policy. onTransact unpacks
 * transaction code 1 into a ParcelableRecord and passes it to dispatch, and dispatch's boolean is
 * written back as the reply. asInterface returns the local object when the binder lives in the
 * same process, and otherwise wraps it in a FileFilterProxy. dispatch joins the record's title
 * onto packageName, runs the TypeProbe checks, copies the caller's tag onto the converted entry
 * and stores it in the AtomicReference supplied by the constructor.
 */
package libs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

public final class FileFilterStub extends Binder implements RemoteRequestHandler {

	public final Thread owner;
	public final java.lang.String packageName;
	public final TypeProbe policy;
	public final CallerInfo caller;
	/**
	 * dispatch sets this to the accepted entry, and it is the only result the stub produces.
	 */
	public final AtomicReference result;

	public FileFilterStub(Thread owner, java.lang.String str, TypeProbe typeProbe, CallerInfo callerInfo, AtomicReference atomicReference) {
		this.owner = owner;
		this.packageName = str;
		this.policy = typeProbe;
		this.caller = callerInfo;
		this.result = atomicReference;
		attachInterface(this, "moe.shizuku.api.IFileFilter");
	}

	public static RemoteRequestHandler asInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		}
		IInterface queryLocalInterface = iBinder.queryLocalInterface("moe.shizuku.api.IFileFilter");
		if (queryLocalInterface != null && (queryLocalInterface instanceof RemoteRequestHandler)) {
			return (RemoteRequestHandler) queryLocalInterface;
		}
		return new FileFilterProxy(iBinder);
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	public final synchronized boolean dispatch(ParcelableRecord fileResult) {
		// Once the owner thread is interrupted, true is returned without looking at the record.
		if (ThreadUtils.isInterrupted(owner)) {
			return true;
		}
		java.lang.String title = StringUtils2.joinPath(packageName, fileResult.title);
		try {
			// When the policy is not an Xl type, the name match is skipped, so every record goes
			// on to the isVpType check.
			if (!policy.isXlType() || policy.matchesName(title, fileResult.visible)) {
				FileEntry7 entry = ShizukuManager.toRemoteProcess(fileResult, title);
				CallerInfo callerInfo = caller;
				entry.tag = callerInfo != null ? callerInfo.tag : null;
				if (!policy.isVpType(entry)) {
					return false;
				}
				result.set(entry);
				return true;
			}
			return false;
		} catch (Throwable th) {
			// Every failure returns true, and only failures that are not interruptions are logged.
			if (ThreadUtils.isInterruption(th)) {
				return true;
			}
			AppLogger.errorFormat("SHIZUKU", "accept", StringUtils2.describeThrowable(th));
			return true;
		}
	}

	@Override
	public final boolean onTransact(int code, Parcel read1, Parcel write2, int flags) throws RemoteException {
		// Codes 1 through 0xFFFFFF are user transactions and must carry the interface token, while
		// higher system codes fall through to Binder's own handling.
		if (code >= 1 && code <= 16777215) {
			read1.enforceInterface("moe.shizuku.api.IFileFilter");
		}
		if (code == 1) {
			// A leading int of zero means the sender wrote a null record.
			ParcelableRecord remoteFileResult = read1.readInt() != 0 ? (ParcelableRecord) ParcelableRecord.CREATOR.createFromParcel(read1) : null;
			boolean z = dispatch(remoteFileResult);
			write2.writeNoException();
			write2.writeInt(z ? 1 : 0);
			return true;
		}
		return super.onTransact(code, read1, write2, flags);
	}
}
