/*
 * Holds the flags, owner and group strings of a file and resolves owner and group to numeric ids
 * or names through RootAccess.
 */
package libs;

import android.text.TextUtils;

public final class Permissions {
    public int hashCache;
    public final java.lang.String group;
    public final java.lang.String owner;
    public java.lang.String flags;

    public Permissions(java.lang.String flags, java.lang.String owner, java.lang.String group) {
        this.flags = flags;
        this.owner = owner;
        this.group = group;
    }

    public final int getGroupId() {
        java.lang.String g = this.group;
        // A purely numeric group is parsed with -1 as the default; a name is looked up for its id.
        return TextUtils.isDigitsOnly(g) ? AppUtils4.parseIntOr(-1, g) : RootAccess.getInstance().getUid(g);
    }

    public final java.lang.String getGroupName() {
        java.lang.String g = this.group;
        // The reverse of getGroupId: a number is mapped to its name, and a name is returned as it
        // is.
        return TextUtils.isDigitsOnly(g) ? RootAccess.getInstance().getUidName(AppUtils4.parseIntOr(-1, g)) : g;
    }

    public final int getOwnerId() {
        java.lang.String o = this.owner;
        return TextUtils.isDigitsOnly(o) ? AppUtils4.parseIntOr(-1, o) : RootAccess.getInstance().getUid(o);
    }

    public final java.lang.String getOwnerName() {
        java.lang.String o = this.owner;
        return TextUtils.isDigitsOnly(o) ? RootAccess.getInstance().getUidName(AppUtils4.parseIntOr(-1, o)) : o;
    }

    public final boolean equals(java.lang.Object obj) {
        // Equality compares the toString forms.
        return (obj instanceof Permissions) && ((Permissions) obj).toString().equals(toString());
    }

    public final int hashCode() {
        // Zero marks the hash as not yet computed, so a string that hashes to 0 is rehashed on
        // each call.
        if (this.hashCache == 0) {
            this.hashCache = StringUtils2.hashString(toString());
        }
        return this.hashCache;
    }

    public final java.lang.String toString() {
        return "flags:" + this.flags + ",owner:" + this.owner + ",group:" + this.group;
    }
}
