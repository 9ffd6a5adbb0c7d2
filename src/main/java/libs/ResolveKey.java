package libs;

import android.content.pm.ResolveInfo;

/**
 * Orders and compares resolved activities by a hash of "package|activityName".
 */
public final class ResolveKey implements Comparable {

    public final ResolveInfo resolveInfo;
    public final android.content.Intent intent;

    public ResolveKey(ResolveInfo r, android.content.Intent i) {
        this.resolveInfo = r;
        this.intent = i;
    }

    @Override
    public final int compareTo(java.lang.Object o) {
        ResolveKey resolveKey = (ResolveKey) o;
        // Passing anything other than a ResolveKey throws ClassCastException.
        return Integer.compare(computeKey(this), computeKey(((ResolveKey) resolveKey)));
    }

    public static int computeKey(ResolveKey resolveKey) {
        return StringUtils2.hashString(resolveKey.resolveInfo.activityInfo.packageName + "|" + resolveKey.resolveInfo.activityInfo.name);
    }

    @Override
    public final boolean equals(java.lang.Object o) {
        // Two different activities whose strings hash alike compare equal.
        return (o instanceof ResolveKey) && computeKey(this) == computeKey(((ResolveKey) o));
    }

    @Override
    public final int hashCode() {
        return computeKey(this);
    }
}
