package libs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;

/**
 * The "sftp" subsystem of a session channel: SFTP version 3 (draft-ietf-secsh-filexfer-02) over
 * the user's account folder, which is "/" to the client. A read-only account may only read.
 * Requests are answered in order on the connection's reading thread.
 */
public final class SftpSubsystem implements HandlerContext, SshSubsystem {
    public final ChannelState channel;
    public final File root;
    public final boolean readOnly;
    public final HashMap<java.lang.String, java.lang.Object> handles = new HashMap<>();
    public final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public int nextHandle;

    public SftpSubsystem(ChannelState channel, File root, boolean readOnly) {
        this.channel = channel;
        this.root = root;
        this.readOnly = readOnly;
    }

    /** The account of that user name among the SFTP server's accounts, or null. */
    public static FileEntry3 accountOf(java.lang.String username) {
        java.util.ArrayList accounts = SftpServerWidget.settings.allowedIps;
        if (accounts != null) {
            for (java.lang.Object item : accounts) {
                if (((FileEntry3) item).name.equals(username)) {
                    return (FileEntry3) item;
                }
            }
        }
        return null;
    }

    /** From now on the channel hands its data to this subsystem. */
    public void init(ChannelState channel, ConnectionContext context) {
        channel.subsystem = this;
    }

    /** Channel data: every whole SFTP packet in it is handled. */
    public void onData(byte[] data) throws IOException {
        pending.write(data, 0, data.length);
        byte[] buffer = pending.toByteArray();
        int offset = 0;
        while (buffer.length - offset >= 4) {
            int length = (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
            if (length < 1 || length > 1024 * 1024) {
                channel.close();
                return;
            }
            if (buffer.length - offset - 4 < length) {
                break;
            }
            handle(new Config(offset + 4, length, buffer));
            offset += 4 + length;
        }
        pending.reset();
        pending.write(buffer, offset, buffer.length - offset);
    }

    public void close() {
        for (java.lang.Object open : handles.values()) {
            if (open instanceof RandomAccessFile) {
                try {
                    ((RandomAccessFile) open).close();
                } catch (IOException ignored) {
                }
            }
        }
        handles.clear();
    }

    private void handle(Config request) throws IOException {
        int type = request.read();
        if (type == 1) {
            // SSH_FXP_INIT: answer with version 3 and no extensions.
            BufferWriter version = new BufferWriter();
            version.write(2);
            version.writeInt(3);
            send(version);
            return;
        }
        int id = (int) request.readUInt32();
        try {
            switch (type) {
                case 3:
                    open(id, resolve(readString(request)), (int) request.readUInt32());
                    return;
                case 4: {
                    java.lang.Object open = handles.remove(readString(request));
                    if (open instanceof RandomAccessFile) {
                        ((RandomAccessFile) open).close();
                    }
                    reply(id, open == null ? 4 : 0, open == null ? "No such handle" : "OK");
                    return;
                }
                case 5: {
                    RandomAccessFile file = (RandomAccessFile) handles.get(readString(request));
                    long offset = readLong(request);
                    int length = Math.min((int) request.readUInt32(), 32768);
                    byte[] data = new byte[length];
                    file.seek(offset);
                    int read = file.read(data);
                    if (read < 0) {
                        reply(id, 1, "EOF");
                        return;
                    }
                    BufferWriter answer = new BufferWriter();
                    answer.write(103);
                    answer.writeInt(id);
                    answer.writeInt(read);
                    answer.write(data, 0, read);
                    send(answer);
                    return;
                }
                case 6: {
                    RandomAccessFile file = (RandomAccessFile) handles.get(readString(request));
                    long offset = readLong(request);
                    byte[] data = request.readBytes();
                    file.seek(offset);
                    file.write(data);
                    reply(id, 0, "OK");
                    return;
                }
                case 7:
                case 17:
                    attributes(id, resolve(readString(request)));
                    return;
                case 8: {
                    java.lang.String handle = readString(request);
                    java.lang.Object open = handles.get(handle);
                    attributes(id, open instanceof File[] ? ((File[]) open)[0] : (File) handles.get("file:" + handle));
                    return;
                }
                case 9:
                case 10:
                    // Attribute changes: the permissions and the modification time are applied.
                    setAttributes(id, type == 9 ? resolve(readString(request)) : null, request);
                    return;
                case 11: {
                    File folder = resolve(readString(request));
                    File[] children = folder.listFiles();
                    if (children == null) {
                        reply(id, 2, "No such folder");
                        return;
                    }
                    File[] listing = new File[children.length + 1];
                    listing[0] = folder;
                    java.lang.System.arraycopy(children, 0, listing, 1, children.length);
                    newHandle(id, listing);
                    return;
                }
                case 12:
                    readFolder(id, readString(request));
                    return;
                case 13:
                    change(id, resolve(readString(request)), false);
                    return;
                case 14:
                    if (refuseWrite(id)) {
                        return;
                    }
                    reply(id, resolve(readString(request)).mkdir() ? 0 : 4, "mkdir");
                    return;
                case 15:
                    change(id, resolve(readString(request)), true);
                    return;
                case 16:
                    name(id, "/" + relative(resolve(readString(request))), null);
                    return;
                case 18: {
                    File from = resolve(readString(request));
                    File to = resolve(readString(request));
                    if (refuseWrite(id)) {
                        return;
                    }
                    reply(id, !to.exists() && from.renameTo(to) ? 0 : 4, "rename");
                    return;
                }
                default:
                    reply(id, 8, "Unsupported request");
            }
        } catch (SecurityException e) {
            reply(id, 3, "Permission denied");
        } catch (Exception e) {
            reply(id, 4, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private void open(int id, File file, int flags) throws IOException {
        boolean write = (flags & 0x02) != 0;
        if (write && refuseWrite(id)) {
            return;
        }
        if ((flags & 0x20) != 0 && file.exists()) {
            // SSH_FXF_EXCL
            reply(id, 4, "File exists");
            return;
        }
        if (!write && !file.isFile()) {
            reply(id, 2, "No such file");
            return;
        }
        RandomAccessFile open = new RandomAccessFile(file, write ? "rw" : "r");
        if ((flags & 0x10) != 0) {
            // SSH_FXF_TRUNC
            open.setLength(0L);
        }
        java.lang.String handle = newHandle(id, open);
        handles.put("file:" + handle, file);
    }

    private java.lang.String newHandle(int id, java.lang.Object open) {
        java.lang.String handle = java.lang.Integer.toString(++nextHandle);
        handles.put(handle, open);
        BufferWriter answer = new BufferWriter();
        answer.write(102);
        answer.writeInt(id);
        answer.writeString(handle);
        send(answer);
        return handle;
    }

    private void readFolder(int id, java.lang.String handle) {
        File[] listing = (File[]) handles.get(handle);
        if (listing == null) {
            reply(id, 4, "No such handle");
            return;
        }
        int done = handles.containsKey("pos:" + handle) ? (java.lang.Integer) handles.get("pos:" + handle) : 1;
        if (done >= listing.length) {
            reply(id, 1, "EOF");
            return;
        }
        int end = Math.min(listing.length, done + 100);
        handles.put("pos:" + handle, end);
        BufferWriter answer = new BufferWriter();
        answer.write(104);
        answer.writeInt(id);
        answer.writeInt(end - done);
        for (int i = done; i < end; i++) {
            File file = listing[i];
            answer.writeString(file.getName());
            answer.writeString(longName(file));
            writeAttributes(answer, file);
        }
        send(answer);
    }

    private void name(int id, java.lang.String path, File file) {
        BufferWriter answer = new BufferWriter();
        answer.write(104);
        answer.writeInt(id);
        answer.writeInt(1);
        answer.writeString(path);
        answer.writeString(path);
        answer.writeInt(0);
        send(answer);
    }

    private void attributes(int id, File file) {
        if (file == null || !file.exists()) {
            reply(id, 2, "No such file");
            return;
        }
        BufferWriter answer = new BufferWriter();
        answer.write(105);
        answer.writeInt(id);
        writeAttributes(answer, file);
        send(answer);
    }

    private void setAttributes(int id, File file, Config request) throws IOException {
        if (file == null) {
            file = (File) handles.get("file:" + readString(request));
        }
        if (refuseWrite(id)) {
            return;
        }
        int flags = (int) request.readUInt32();
        if ((flags & 0x01) != 0) {
            readLong(request);
        }
        if ((flags & 0x02) != 0) {
            request.readUInt32();
            request.readUInt32();
        }
        if ((flags & 0x04) != 0) {
            int mode = (int) request.readUInt32();
            java.util.Set<PosixFilePermission> permissions = java.util.EnumSet.noneOf(PosixFilePermission.class);
            for (PosixFilePermission permission : PosixFilePermission.values()) {
                if ((mode & (0400 >> permission.ordinal())) != 0) {
                    permissions.add(permission);
                }
            }
            if (file != null) {
                Files.setPosixFilePermissions(file.toPath(), permissions);
            }
        }
        if ((flags & 0x08) != 0 && file != null) {
            request.readUInt32();
            file.setLastModified(request.readUInt32() * 1000L);
        }
        reply(id, 0, "OK");
    }

    private void change(int id, File file, boolean folder) {
        if (refuseWrite(id)) {
            return;
        }
        if (!file.exists()) {
            reply(id, 2, "No such file");
            return;
        }
        reply(id, file.isDirectory() == folder && file.delete() ? 0 : 4, folder ? "rmdir" : "remove");
    }

    /** size, permissions (type bits and rwx), access and modification times. */
    private static void writeAttributes(BufferWriter out, File file) {
        out.writeInt(0x01 | 0x04 | 0x08);
        long size = file.isDirectory() ? 0L : file.length();
        out.writeInt((int) (size >>> 32));
        out.writeInt((int) size);
        int mode = (file.isDirectory() ? 0040000 : 0100000) | permissions(file);
        out.writeInt(mode);
        int time = (int) (file.lastModified() / 1000L);
        out.writeInt(time);
        out.writeInt(time);
    }

    /** The file's rwx bits for owner, group and others (0644), or what File tells where the file system keeps none. */
    private static int permissions(File file) {
        try {
            int mode = 0;
            for (PosixFilePermission permission : Files.getPosixFilePermissions(file.toPath())) {
                mode |= 0400 >> permission.ordinal();
            }
            return mode;
        } catch (Exception e) {
            return (file.canRead() ? 0444 : 0) | (file.canWrite() ? 0200 : 0) | (file.isDirectory() ? 0111 : 0);
        }
    }

    private static java.lang.String longName(File file) {
        return java.lang.String.format(java.util.Locale.US, "%s 1 user user %d %tb %<td %<tH:%<tM %s",
                file.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--", file.isDirectory() ? 0L : file.length(),
                new java.util.Date(file.lastModified()), file.getName());
    }

    private boolean refuseWrite(int id) {
        if (readOnly) {
            reply(id, 3, "Read-only account");
        }
        return readOnly;
    }

    /** The file for a client path; ".." never leaves the account folder. */
    private File resolve(java.lang.String path) {
        java.util.ArrayDeque<java.lang.String> parts = new java.util.ArrayDeque<>();
        for (java.lang.String part : path.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                parts.pollLast();
            } else {
                parts.addLast(part);
            }
        }
        File file = root;
        for (java.lang.String part : parts) {
            file = new File(file, part);
        }
        return file;
    }

    private java.lang.String relative(File file) {
        java.lang.String base = root.getAbsolutePath();
        java.lang.String path = file.getAbsolutePath();
        return path.length() > base.length() ? path.substring(base.length() + 1) : "";
    }

    private static java.lang.String readString(Config request) throws IOException {
        return new java.lang.String(request.readBytes(), StandardCharsets.UTF_8);
    }

    private static long readLong(Config request) throws IOException {
        return request.readUInt32() << 32 | request.readUInt32();
    }

    /** SSH_FXP_STATUS: code, message, empty language tag. */
    @Override
    public void reply(int requestId, int statusCode, java.lang.String message) {
        BufferWriter answer = new BufferWriter();
        answer.write(101);
        answer.writeInt(requestId);
        answer.writeInt(statusCode);
        answer.writeString(message);
        answer.writeString("");
        send(answer);
    }

    private void send(BufferWriter packet) {
        byte[] body = packet.toByteArray();
        BufferWriter framed = new BufferWriter();
        framed.writeInt(body.length);
        framed.write(body, 0, body.length);
        try {
            channel.write(framed.toByteArray());
        } catch (IOException e) {
            channel.close();
        }
    }
}
