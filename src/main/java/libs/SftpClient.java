package libs;

import java.io.Closeable;
import java.lang.Object;
import java.lang.String;
import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SftpClient implements Closeable {

  public final SftpSession session;
  public final Logger2 logger;

  /**
   * The handshake sends INIT with version 3 and reads the VERSION reply directly here. The reader
   * is started only afterwards, so it cannot consume that reply first.
   */
  public SftpClient(final SshClient ssh) {
    session = new SftpSession(ssh);
    final var init = new SftpPacket(SftpCommand.INIT);
    init.putUInt32(3L);
    session.transmit(init);
    final var reader = session.reader;
    final var response = reader.readPacket();
    final var type = response.readType();
    if (type == SftpCommand.VERSION) {
      session.version = (int) response.readUInt32();
      session.log.debug(new Object[] {"Server version {}", session.version});
      // Servers offering a version above 3 are rejected, since only version 3 was requested.
      if (3 < session.version) {
        LongReducer.throwFormatted(session.version, "Server reported incompatible protocol version: ");
      }
      // The remaining bytes are name/data extension pairs; a repeated name overwrites the earlier
      // value.
      while (response.available() > 0) {
        final Charset charset = Charsets2.DEFAULT_CHARSET;
        final String name = response.readString(charset);
        final String ext = response.readString(charset);
        session.extensions.put(name, ext);
      }
    } else {
      // Any reply other than VERSION aborts the connection setup.
      ErrorThrower.throwLibraryException(type, "Expected INIT packet, received: ");
    }
    reader.start();
    logger = this.session.loggerFactory.getLogger(SftpClient.class);
    session.loggerFactory.getLogger(FileTransfer.class);
    session.loggerFactory.getLogger(TransferLogger.class);
  }

  public final void chmod(final int permissions, final String path) {
    final int typeBits = 0xf000 & 0;
    final int[] types = StringUtils.fileTypes();
    for (int index = 0; index < types.length && StringUtils.typeMask(types[index]) != typeBits; index++) {
      // looks up the file type; the result is not used
    }
    final int permissionBits = 0 & 0xfff;
    final List list = new LinkedList<>();
    for (final PermissionFlag flag : PermissionFlag.values()) {
      final int mask = flag.mask;
      if ((permissionBits & mask) == mask) {
        list.add(flag);
      }
    }
    new HashSet<>(list);
    final HashMap map = new HashMap<>();
    final ModeValue mode = new ModeValue((byte) 1, permissions);
    // Attribute flag 4 marks only the permissions field as present, so size, owner and times stay
    // as they are on the server.
    setStat(path, new FileAttributes(4, 0L, 0, 0, mode, 0L, 0L, map));
  }

  @Override
  public final void close()
      throws TransportException {
    session.close();
  }

  public final void setStat(final String path, final FileAttributes fileAttributes) {
    final SftpSession engine = session;
    final SftpRequest request = engine.newRequest(SftpCommand.SETSTAT);
    request.putPath(path, engine.channel.remoteCharset);
    request.putFileAttributes(fileAttributes);
    // Throws the server's error for any status other than OK.
    engine.request(request).ensureStatusOk();
  }

  public final LinkedList readDir(final String path) {
    final SftpSession engine = session;
    final SftpRequest request = engine.newRequest(SftpCommand.OPENDIR);
    request.putPath(path, engine.channel.remoteCharset);
    final StatusResponse response = engine.request(request);
    response.ensurePacketIs(SftpCommand.HANDLE);
    final byte[] handle = response.readBytes();
    // The directory handle is closed even when scan throws.
    try (RemoteHandle directory = new RemoteHandle(engine, path, handle)) {
      return directory.scan();
    }
  }

  /**
   * The returned handle is owned by the caller and must be closed. An empty mode set sends flags
   * 0.
   */
  public final RemoteHandle openFile(final String path, final EnumSet mode) {
    final FileAttributes emptyMap = FileAttributes.EMPTY;
    logger.debug(new Object[] {"Opening `{}`", path});
    final SftpSession engine = session;
    final SftpRequest request = engine.newRequest(SftpCommand.OPEN);
    request.putPath(path, engine.channel.remoteCharset);
    int flags = 0;
    final Iterator iterator = mode.iterator();
    while (iterator.hasNext()) {
      flags |= ((OpenFlag) iterator.next()).mask;
    }
    request.putUInt32(flags);
    request.putFileAttributes(emptyMap);
    final StatusResponse response = engine.request(request);
    response.ensurePacketIs(SftpCommand.HANDLE);
    final byte[] handle = response.readBytes();
    return new RemoteHandle(engine, path, handle);
  }

  /**
   * Version 5 and up carries rename flags in the request. Below that, OVERWRITE is served by the
   * posix-rename extension, and ATOMIC alone is rejected with a hint about that extension. NATIVE
   * lets the other flags be dropped with a warning.
   */
  public final void rename(final String oldPath, final String newPath) {
    final Set<RenameFlag> set = EnumSet.noneOf(RenameFlag.class);
    final SftpSession engine = session;
    final SessionChannel channel = engine.channel;
    final Map extensions = engine.extensions;
    if (engine.version >= 1) {
      SftpCommand command = SftpCommand.RENAME;
      String extension = null;
      long flags;
      if (!set.isEmpty()) {
        if (engine.version >= 5) {
          flags = 0L;
          for (final RenameFlag flag : set) {
            flags |= (long) flag.mask;
          }
        } else {
          if (set.contains(RenameFlag.OVERWRITE) && extensions.containsKey("posix-rename@openssh.com")) {
            command = SftpCommand.EXTENDED;
            extension = "posix-rename@openssh.com";
          } else {
            if (set.contains(RenameFlag.ATOMIC) && !set.contains(RenameFlag.OVERWRITE)
                && !set.contains(RenameFlag.NATIVE)
                && extensions.containsKey("posix-rename@openssh.com")) {
              throw new LibraryException(StringUtils.appendAll(engine.version,
                  " but the \"posix-rename@openssh.com\" extension could be used as fallback if OVERWRITE behaviour is acceptable (needs to be activated via RenameFlags.OVERWRITE).",
                  new StringBuilder("RENAME-FLAGS are not supported in SFTPv")));
            }
            if (!set.contains(RenameFlag.NATIVE)) {
              throw new LibraryException(StringUtils.appendAll(engine.version,
                  " and no supported server extension could be found to achieve a similar result.",
                  new StringBuilder("RENAME-FLAGS are not supported in SFTPv")));
            }
            engine.log.warn("Flags are not supported but NATIVE-flag allows to ignore other requested flags: "
                + set.toString());
          }
          flags = 0L;
        }
      } else {
        flags = 0L;
      }
      final SftpRequest request = engine.newRequest(command);
      if (extension != null) {
        // For EXTENDED, the extension name must come before the two paths.
        request.putString(extension);
      }
      request.putPath(oldPath, channel.remoteCharset);
      request.putPath(newPath, channel.remoteCharset);
      // The flags field is appended only when non-zero, so plain RENAME requests keep the two-path
      // layout.
      if (flags != 0L) {
        request.putUInt32(flags);
      }
      engine.request(request).ensureStatusOk();
      return;
    }
    LongReducer.throwFormatted(engine.version, "RENAME is not supported in SFTPv");
  }
}
