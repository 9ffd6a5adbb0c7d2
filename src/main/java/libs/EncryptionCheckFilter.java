/*
 * TypeProbe whose mode byte picks its behaviour. Modes 0 and 1 add each FileEntry7 to an ArrayList
 * target and report false. Any other mode treats target as a String and checks entries that are
 * encrypted but not yet decrypted with AbstractFileSystem.canDecrypt. isNotYl answers false for
 * mode 0 and defers to the parent otherwise.
 */
package libs;

import exceptions.EncryptedException;

import java.io.Serializable;
import java.util.ArrayList;

public final class EncryptionCheckFilter extends TypeProbe {
    public final byte mode;
    public final Serializable target;

    public EncryptionCheckFilter(Serializable serializable, byte b) {
        this.mode = b;
        this.target = serializable;
    }

    @Override
    public final boolean isVpType(FileEntry7 entry) {
        try {
            switch (this.mode) {
                case 0:
                    ((ArrayList) this.target).add(entry);
                    return false;
                case 1:
                    ((ArrayList) this.target).add(entry);
                    return false;
                default:
                    boolean z = false;
                    // Only an encrypted, not-yet-decrypted entry that canDecrypt accepts returns
                    // true. Plain or already decrypted entries return false, and a rejected one
                    // throws EncryptedException.
                    if (!entry.decrypted && entry.encrypted) {
                        if (!AbstractFileSystem.canDecrypt(entry, (java.lang.String) this.target)) {
                            throw new EncryptedException();
                        }
                        z = true;
                    }
                    return z;
            }
        } catch (Throwable th) {
            // Every throwable, including a checked one, propagates as is, without wrapping.
            throw rethrowUnchecked(th);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the compiler accepts throwing a checked exception
        // here without a throws clause.
        throw (T) thrown;
    }

    @Override
    public boolean isNotYl() {
        switch (this.mode) {
            case 0:
                return false;
            default:
                return super.isNotYl();
        }
    }
}
