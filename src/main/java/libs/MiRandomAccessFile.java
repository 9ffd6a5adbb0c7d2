/*
 * Gives DataInput/DataOutput random access to a path, a File or a FileEntry7 through one of two
 * backends picked in the private constructor: a RandomAccessFile, or a ParcelFileDescriptor kept
 * in pfd. The RandomAccessFile is either opened straight on a relative path or opened on a temp
 * file whose internal descriptor is then replaced by one from FileProvider.openDescriptor. The
 * methods that read, write, seek or size the file directly first test pfd != null &&
 * DeviceInfo.isDescriptorMode(), then use LibUtils or Os on pfd or delegate to raf. Multi-byte
 * readers build big-endian values from single read() calls, so they work on either backend.
 */
package libs;

import android.os.ParcelFileDescriptor;
import android.system.Os;

import com.fenbemex.providers.FileProvider;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.String;
import java.lang.System;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;

public class MiRandomAccessFile implements DataOutput, DataInput, Closeable {
    private static final String LOG_TAG = "MiRAF";
    /**
     * Provider descriptor whose FileDescriptor is put into raf's fd field; it is kept here so
     * close() can release it.
     */
    private ParcelFileDescriptor pfd2;
    /**
     * Set only on the descriptor branch of the constructor, which leaves raf null, so while
     * descriptor mode is on every pfd test is what keeps raf from being used.
     */
    private ParcelFileDescriptor pfd;
    private RandomAccessFile raf;
    /**
     * Wrapper channel cached by getChannel on the descriptor path and rebuilt once it is closed.
     */
    private FileChannel channel;
    /**
     * Size taken at open time from raf.length() or the resolved entry; only getChannel reads it,
     * handing it to FileChannelWrapper.
     */
    private long totalSize;
    private final String mMode;

    /**
     * Tries, in order: a plain RandomAccessFile for relative paths, then entry resolution or
     * creation, then the raw-descriptor branch, then the descriptor-swap branch.
     */
    private MiRandomAccessFile(final String name, FileEntry7 entSrc, final String mode) {
        this.mMode = mode;
        try {
            boolean isRel = StringUtils2.isRelativePath(name);
            // Any failure on the direct relative-path open is swallowed so the provider route
            // below gets a chance.
            try {
                if (isRel) {
                    raf = new RandomAccessFile(name, mode);
                    totalSize = raf.length();
                    return;
                }
            } catch (Throwable e) {
                // Run next routine
            }

            // The path-only constructor passes null, so the entry is looked up here and its size
            // recorded.
            if (entSrc == null) {
                entSrc = AppUtils3.resolveEntry(name);
                if (entSrc != null) {
                    totalSize = entSrc.size;
                }

                if (entSrc == null) {
                    // A missing entry may only be created when the mode contains "w", e.g. "rw"; a
                    // mode of "r" ends with FileNotFoundException.
                    if (!mode.contains("w"))
                        throw new FileNotFoundException("RAS!");

                    try {
                        entSrc = AppUtils3.openEntryRaw(name);
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }
            }

            // && binds tighter than ||, so this reads disabled || (isRel && descriptorMode).
            if (DeviceInfo.isProviderDisabled() || isRel && DeviceInfo.isDescriptorMode()) {
                pfd = FileProvider.openDescriptor(entSrc, mode, null, null);
                return;
            }

            // When the branch above was not taken, this condition is always true, so control
            // reaches the swap.
            if (!isRel || !DeviceInfo.isDescriptorMode()) {
                try {
                    // Open a temporary file and swap its descriptor for the provider's one
                    final File f = new File(AppUtils2.getTempDir(), "channel-" + System.currentTimeMillis());
                    // The temp file exists only so RandomAccessFile builds a working object; it is
                    // unlinked right after opening, while the open descriptor stays usable.
                    SdFileSystem.touchFile(f);
                    raf = new RandomAccessFile(f, mode);
                    f.delete();
                    Field field = ByteOrder2.getField(raf.getClass(), "fd");
                    pfd2 = FileProvider.openDescriptor(entSrc, mode, null, null);
                    // The old descriptor is fetched before the field is overwritten, otherwise it
                    // could no longer be closed and would leak.
                    FileDescriptor oldFd = raf.getFD();
                    ByteOrder2.setField(field, raf, pfd2.getFileDescriptor());
                    Os.close(oldFd);
                } catch (Throwable e) {
                    // Any failure in the swap is passed to ErrorThrower.throwIoMessage as the
                    // stack trace text.
                    ErrorThrower.throwIoMessage(StringUtils2.stackTraceToString(e));
                }
            }
        } catch (Throwable e) {
            // Checked exceptions such as FileNotFoundException leave the constructor through
            // sneakyThrow without a throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Each resource is closed even if an earlier one fails; errors from closing the channel are
     * ignored.
     */
    public void close() {
        IoUtils.closeQuietly(pfd2);
        IoUtils.closeQuietly(raf);
        if (channel != null && channel.isOpen()) {
            try {
                channel.close();
            } catch (Throwable e) {
            }
        }
        IoUtils.closeQuietly(pfd);
    }

    /**
     * Synchronized so concurrent callers share one cached wrapper; on the descriptor path a
     * failure is logged and null is returned.
     */
    public synchronized FileChannel getChannel() {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            try {
                if (channel == null || !channel.isOpen()) {
                    channel = new FileChannelWrapper(pfd.getFileDescriptor(), mMode, totalSize);
                }
                return channel;
            } catch (Throwable e) {
                AppLogger.errorFormat(LOG_TAG, "CH", StringUtils2.stackTraceToString(e));
            }
            return null;
        }

        return raf.getChannel();
    }

    public FileDescriptor getFD() throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            return pfd.getFileDescriptor();
        }

        return raf.getFD();
    }

    /**
     * On the descriptor path the position comes from LibUtils.getFileSize(pfd); any exception is
     * rethrown unchecked.
     */
    public long getFilePointer() {
        try {
            if (pfd != null && DeviceInfo.isDescriptorMode()) {
                return LibUtils.getFileSize(pfd);
            }

            return raf.getFilePointer();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public long length() throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            return pfd.getStatSize();
        }

        return raf.length();
    }

    /**
     * Reads into the shared LibUtils.ZERO_BLOCK scratch array and masks with 0xFF, so a byte 0xFF
     * returns 255 and -1 is left to mean end of input.
     */
    public int read() throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            int i = LibUtils.readFd(pfd, LibUtils.ZERO_BLOCK, 0, 1);
            if (i != -1) {
                return LibUtils.ZERO_BLOCK[0] & 0XFF;
            }

            return -1;
        }

        return raf.read();
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            return LibUtils.readFd(pfd, buffer, offset, length);
        }

        return raf.read(buffer, offset, length);
    }

    /**
     * Any nonzero byte reads as true; end of input goes to ErrorThrower.throwEof.
     */
    public boolean readBoolean() throws IOException {
        int temp = read();
        if (temp >= 0) {
            return temp != 0;
        }
        ErrorThrower.throwEof();
        return false;
    }

    public byte readByte() throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            int temp = LibUtils.readFd(pfd, LibUtils.ZERO_BLOCK, 0, 1);
            if (temp != -1) {
                temp = LibUtils.ZERO_BLOCK[0] & 0XFF;
            }

            // temp is still -1 only when readFd reported end of input, since a masked byte is
            // 0..255.
            if (temp >= 0) {
                return (byte) temp;
            }

            ErrorThrower.throwEof();
            return 0;
        }

        return raf.readByte();
    }

    public char readChar() throws IOException {
        int temp = read();
        int temp2 = read();
        if ((temp | temp2) >=  0) {
            return (char) ((temp << 8) + temp2);
        }
        ErrorThrower.throwEof();
        return 0;
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public int readInt() throws IOException {
        int temp = read();
        int temp2 = read();
        int temp3 = read();
        int temp4 = read();
        // Example: bytes 00 00 01 02 give (1 << 8) + 2 = 258.
        if ((temp | temp2 | temp3 | temp4) >= 0) {
            return (temp << 24) + (temp2 << 16) + (temp3 << 8) + temp4;
        }
        ErrorThrower.throwEof();
        return 0;
    }

    /**
     * Each byte becomes one char, Latin-1 style; null is returned only at end of input with
     * nothing read, while an empty line yields "".
     */
    public String readLine() throws IOException {
        StringBuffer line = new StringBuffer();
        boolean foundTerminator = false;
        int intIn = -1;
        while (!foundTerminator) {
            switch (intIn = read()) {
                case -1:
                case '\n':
                    foundTerminator = true;
                    break;
                case '\r':
                    foundTerminator = true;
                    // A lone '\r' ends the line; when the next byte is not '\n' the position is
                    // set back so that byte is read next time.
                    long prevPos = getFilePointer();
                    if (read() != '\n') {
                        seek(prevPos);
                    }
                    break;
                default:
                    line.append((char) intIn);
                    break;
            }

        }

        if (intIn == -1 && line.length() == 0) {
            return null;
        }
        return line.toString();
    }

    public long readLong() throws IOException {
        // The low half is masked so a negative low int does not sign-extend into the high half;
        // high 1, low -1 give 0x1FFFFFFFF.
        return ((long) readInt() << 32) + (readInt() & 0xFFFFFFFFL);
    }

    /**
     * The cast keeps the sign: bytes 0xFF, 0xFE give -2.
     */
    public short readShort() throws IOException {
        int temp = read();
        int temp2 = read();
        if ((temp | temp2) >= 0) {
            return (short) ((temp << 8) + temp2);
        }
        ErrorThrower.throwEof();
        return 0;
    }

    public String readUTF() throws IOException {
        // DataInputStream.readUTF reads a two-byte length and then modified UTF-8 bytes through
        // this object's DataInput methods.
        return DataInputStream.readUTF(this);
    }

    public int readUnsignedByte() throws IOException {
        int temp = read();
        if (temp >= 0) {
            return temp;
        }
        ErrorThrower.throwEof();
        return 0;
    }

    public int readUnsignedShort() throws IOException {
        // The shift happens before the check, but -1 << 8 is -256, which is still negative, so the
        // OR still detects end of input.
        int temp = read() << 8;
        int temp2 = read();
        if ((temp | temp2) >= 0) {
            return temp + temp2;
        }
        ErrorThrower.throwEof();
        return 0;
    }

    public void seek(long offset) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            // The descriptor path moves the position with LibUtils.setFdLength.
            LibUtils.setFdLength(pfd, offset);
            return;
        }

        raf.seek(offset);
    }

    /**
     * Failures are logged, not thrown, so callers cannot tell if the resize happened.
     */
    public void setLength(long newLength) {
        try {
            if (pfd != null && DeviceInfo.isDescriptorMode()) {
                LibUtils.resizeFile(pfd, newLength, mMode);
                return;
            }

            raf.setLength(newLength);
        } catch (Throwable e) {
            AppLogger.warnFormat(LOG_TAG, "setLength", StringUtils2.stackTraceToString(e));
        }
    }

    /**
     * Returns the new position rather than the number of bytes skipped.
     */
    public long skip(long byteCount) throws IOException {
        seek(getFilePointer() + byteCount);
        return getFilePointer();
    }

    public final int skipBytes(int count) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            if (count <= 0) {
                return 0;
            }

            int total = 0;
            long cur = LibUtils.getFileSize(pfd);
            long eof = pfd.getStatSize();
            int toSkip = count;
            // The skip is clamped to the bytes left: position 90, size 100 and count 25 move to
            // 100 and return 10.
            if ((cur + toSkip) > eof) {
                toSkip = (int) (eof - cur);
            }

            total = toSkip;
            LibUtils.setFdLength(pfd, cur + toSkip);
            return total;
        }

        return raf.skipBytes(count);
    }

    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    /**
     * Os.write failures are logged and rethrown through ErrorThrower.throwIoMessage.
     */
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            try {
                Os.write(pfd.getFileDescriptor(), buffer, offset, count);
            } catch (Throwable e) {
                AppLogger.errorTagged("RAF_UTIL", e.getMessage());
                ErrorThrower.throwIoMessage(e.getMessage());
            }
            return;
        }

        raf.write(buffer, offset, count);
    }

    public void write(int oneByte) throws IOException {
        // Only the low 8 bits are kept, and routing through write(byte[]) lets it work on both
        // backends.
        write(new byte[]{(byte) oneByte});
    }

    public void writeBoolean(boolean value) throws IOException {
        write(value ? 1 : 0);
    }

    public void writeByte(int value) throws IOException {
        write(value & 0XFF);
    }

    /**
     * Keeps only the low byte of each char: 'é' (0xE9) writes 0xE9, '€' (0x20AC) writes 0xAC.
     */
    public void writeBytes(String str) throws IOException {
        byte[] bytes = new byte[str.length()];
        for (int index = 0; index < str.length(); index++) {
            bytes[index] = (byte) (str.charAt(index) & 0XFF);
        }
        write(bytes);
    }

    public void writeChar(int value) throws IOException {
        writeShort(value);
    }

    public void writeChars(String str) throws IOException {
        // UTF-16BE writes two bytes per char with no byte-order mark.
        byte newBytes[] = str.getBytes("UTF-16BE");
        write(newBytes);
    }

    public void writeDouble(double value) throws IOException {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeFloat(float value) throws IOException {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeInt(int value) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            return;
        }

        raf.writeInt(value);
    }

    public void writeLong(long value) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            return;
        }

        raf.writeLong(value);
    }

    public void writeShort(int value) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            return;
        }

        raf.writeShort(value);
    }

    public void writeUTF(String str) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            return;
        }

        raf.writeUTF(str);
    }

    public final void readFully(byte[] dst) throws IOException {
        readFully(dst, 0, dst.length);
    }

    public void readFully(byte[] dst, int offset, int byteCount) throws IOException {
        if (pfd != null && DeviceInfo.isDescriptorMode()) {
            // Loops because readFd may return fewer bytes than asked; offset and byteCount advance
            // by each partial count, and the break stops the loop if throwEof returns.
            while (byteCount > 0) {
                int temp = LibUtils.readFd(pfd, dst, offset, byteCount);
                if (temp < 0) {
                    ErrorThrower.throwEof();
                    break;
                }
                offset += temp;
                byteCount -= temp;
            }
            return;
        }

        raf.readFully(dst, offset, byteCount);
    }

    public MiRandomAccessFile(String filename, String mode) {
        // With a null entry the constructor resolves the path itself.
        this(filename, null, mode);
    }

    public MiRandomAccessFile(final File file, final String mode) {
        // The File is turned into an entry up front so the constructor skips the lookup.
        this(file.getPath(), SdFileSystem.toFileEntry(file), mode);
    }

    public MiRandomAccessFile(final FileEntry7 entSrc, final String mode) {
        this(entSrc.path, entSrc, mode);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is rethrown
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(e),
        // which tells the compiler control ends there.
        throw (T) thrown;
    }
}
