/*
 * Meta-key helpers that call Android's KeyEvent methods only when DeviceInfo.isEnabled() holds,
 * and otherwise return false or 0. The constructor passes the byte 21 to CastHelper.
 */
package libs;

import android.view.KeyEvent;

public final class MetaKeyCompat extends CastHelper {
    public MetaKeyCompat() {
        super((byte) 21);
    }

    @Override
    public final boolean hasModifiers(int i, int i2) {
        if (DeviceInfo.isEnabled()) {
            return KeyEvent.metaStateHasModifiers(i, i2);
        }
        return false;
    }

    @Override
    public final int normalizeMetaState(int i) {
        if (DeviceInfo.isEnabled()) {
            return KeyEvent.normalizeMetaState(i);
        }
        return 0;
    }

    @Override
    public final boolean hasNoModifiers(int i) {
        if (DeviceInfo.isEnabled()) {
            return KeyEvent.metaStateHasNoModifiers(i);
        }
        return false;
    }

    @Override
    public final boolean isCtrlPressed(KeyEvent keyEvent) {
        // Unlike the other overrides, this calls KeyEvent directly without checking DeviceInfo
        // first.
        return keyEvent.isCtrlPressed();
    }
}
