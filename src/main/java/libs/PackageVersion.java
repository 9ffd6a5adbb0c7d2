/*
 * Describes a package by base name, label, version and two flags, and stamps its creation time.
 * Ordering, equality and hashCode all use only a hash of base name and version, so two instances
 * with the same pair match whatever their label, flags or time.
 */
package libs;

public final class PackageVersion implements Comparable {

	public final java.lang.String baseName;
	public final java.lang.String label;
	public final java.lang.String version;
	public final long created;
	public final int hash;
	public final boolean isHidden;
	public final boolean isReadOnly;

	public PackageVersion(java.lang.String baseName, boolean isHidden, boolean isReadOnly, java.lang.String label, java.lang.String version) {
		created = java.lang.System.currentTimeMillis();
		this.baseName = baseName;
		this.isHidden = isHidden;
		this.isReadOnly = isReadOnly;
		this.label = label;
		this.version = version;
		// The hash key joins base name and version with a dash, so base name "core" and version
		// "2" give "core-2".
		java.lang.String playerList = StringBuilders.concat(baseName, "-", version);
		hash = StringUtils2.hashString(playerList);
	}

	@Override
	public final int compareTo(java.lang.Object packageVersion) {
		PackageVersion otherPv = (PackageVersion) packageVersion;
		// Integer.compare avoids the overflow that subtracting two hashes could cause.
		return Integer.compare(hash, otherPv.hash);
	}

	@Override
	public final boolean equals(java.lang.Object obj) {
		return (obj instanceof PackageVersion) && ((PackageVersion) obj).hash == hash;
	}

	@Override
	public final int hashCode() {
		return hash;
	}
}
