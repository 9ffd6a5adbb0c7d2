package libs;

/**
 * A POSIX st_mode: mask is the whole value, permissions its low 12 bits, and type the file type
 * from the S_IFMT bits: 1 block device, 2 character device, 3 FIFO, 4 socket, 5 regular file,
 * 6 directory, 7 symbolic link, 8 unknown.
 */
public final class FileModeInfo {
	public final int mask;
	public final int permissions;
	public final int type;

	public FileModeInfo(byte kind, int mask) {
		this.mask = mask;
		this.permissions = mask & 0xfff;
		switch (mask & 0xf000) {
		case 0x6000:
			type = 1;
			break;
		case 0x2000:
			type = 2;
			break;
		case 0x1000:
			type = 3;
			break;
		case 0xc000:
			type = 4;
			break;
		case 0x8000:
			type = 5;
			break;
		case 0x4000:
			type = 6;
			break;
		case 0xa000:
			type = 7;
			break;
		default:
			type = 8;
		}
	}
}
