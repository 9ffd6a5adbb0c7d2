package libs;

/** The permission bits of a POSIX file mode. */
public enum PermissionFlag {
	USR_R(0400), USR_W(0200), USR_X(0100), GRP_R(040), GRP_W(020), GRP_X(010), OTH_R(04), OTH_W(02),
	OTH_X(01), SUID(04000), SGID(02000), STICKY(01000);

	public final int mask;

	PermissionFlag(int mask) {
		this.mask = mask;
	}
}
