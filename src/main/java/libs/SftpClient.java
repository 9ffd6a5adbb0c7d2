/*
 * SFTP client over an SSH connection. The constructor does the handshake: it sends INIT with
 * version 3, requires a VERSION reply no higher than 3, and stores the server's extension name and
 * value pairs. Only after that does it start the session reader. Each operation then builds a
 * request with createRequest, sends it with sendRequest, and checks the StatusResponse with
 * ensureStatusOk, or with ensurePacketIs(HANDLE) when a handle comes back.
 */
package libs;

import java.io.Closeable;
import java.io.IOException;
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

  public SftpClient(final SshClient ssh) throws IOException {
    session = new SftpSession(ssh);
    final var init = new TagMapCodec(SftpCommand.INIT);
    init.writeInt(3L);
    session.transmit(init);
    final var reader = session.reader;
    final var response = reader.readPacket();
    final var type = response.readCommand();
    if (type == SftpCommand.VERSION) {
      session.protocolVersion = (int) response.readLong();
      session.log.debug(new Object[] {"Server version {}", session.protocolVersion});
      // Servers at version 3 or lower are accepted as they report; a higher version closes the
      // session and throws.
      if (3 < session.protocolVersion) {
        session.close();
        ErrorThrower.throwLibraryException(session.protocolVersion, "Server reported incompatible protocol version: ");
      }
      while (response.available() > 0) {
        final Charset charset = Charsets2.DEFAULT_CHARSET;
        final String name = response.readString(charset);
        final String ext = response.readString(charset);
        session.extensions.put(name, ext);
      }
    } else {
      session.close();
      ErrorThrower.throwLibraryException(type, "Expected INIT packet, received: ");
    }
    // The reader starts only after the handshake, which read its reply directly with readPacket.
    reader.start();
    logger = this.session.loggerFactory.getLogger(SftpClient.class);
    session.loggerFactory.getLogger(RangeInputStream.class);
    session.loggerFactory.getLogger(RemoteWriteStream.class);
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
    final FileModeInfo mode = new FileModeInfo((byte) 1, permissions);
    // The FileAttrs sent carries the given permissions in a FileModeInfo of kind 1, with zero for
    // the other numeric fields and an empty map.
    setStat(path, new FileAttrs(4, 0L, 0, 0, mode, 0L, 0L, map));
  }

  @Override
  public final void close()
      throws TransportException {
    session.close();
  }

  public final void setStat(final String path, final FileAttrs fileAttributes) {
    final SftpSession engine = session;
    final RequestWrapper request = engine.createRequest(SftpCommand.SETSTAT);
    request.putString(path, engine.settings.charset);
    request.write(fileAttributes);
    // Throws unless the reply is a STATUS packet with the OK code.
    engine.sendRequest(request).ensureStatusOk();
  }

  public final LinkedList readDir(final String path) {
    final SftpSession engine = session;
    final RequestWrapper request = engine.createRequest(SftpCommand.OPENDIR);
    request.putString(path, engine.settings.charset);
    final StatusResponse response = engine.sendRequest(request);
    response.ensurePacketIs(SftpCommand.HANDLE);
    final byte[] handle = response.readBytes();
    // try-with-resources closes the directory handle whether scan returns or throws.
    try (RemoteHandle directory = new RemoteHandle(engine, path, handle)) {
      return directory.scan();
    }
  }

  public final RemoteHandle openFile(final String path, final EnumSet mode) {
    final FileAttrs emptyMap = FileAttrs.EMPTY;
    logger.debug(new Object[] {"Opening `{}`", path});
    final SftpSession engine = session;
    final RequestWrapper request = engine.createRequest(SftpCommand.OPEN);
    request.putString(path, engine.settings.charset);
    int flags = 0;
    final Iterator iterator = mode.iterator();
    while (iterator.hasNext()) {
      // The request flags are the OR of each mode's mask; for example, masks 1 and 8 give 9.
      flags |= ((OpenFlag) iterator.next()).mask;
    }
    request.writeInt(flags);
    request.write(emptyMap);
    final StatusResponse response = engine.sendRequest(request);
    response.ensurePacketIs(SftpCommand.HANDLE);
    final byte[] handle = response.readBytes();
    // The caller owns the returned handle and must close it.
    return new RemoteHandle(engine, path, handle);
  }

  public final void rename(final String oldPath, final String newPath) {
    final Set<RenameFlag> set = EnumSet.noneOf(RenameFlag.class);
    final SftpSession engine = session;
    final SessionChannel channel = engine.settings;
    final Map extensions = engine.extensions;
    // Version 0 falls through to the exception at the end of the method.
    if (engine.protocolVersion >= 1) {
      SftpCommand command = SftpCommand.RENAME;
      String extension = null;
      long flags;
      if (!set.isEmpty()) {
        // From version 5 on, flags go on the wire as the OR of their masks. Below version 5, only
        // the behaviours in the branches below are possible.
        if (engine.protocolVersion >= 5) {
          flags = 0L;
          for (final RenameFlag flag : set) {
            flags |= (long) flag.mask;
          }
        } else {
          // On a server with the posix-rename extension, OVERWRITE is achieved by sending an
          // EXTENDED request named by that extension.
          if (set.contains(RenameFlag.OVERWRITE) && extensions.containsKey("posix-rename@openssh.com")) {
            command = SftpCommand.EXTENDED;
            extension = "posix-rename@openssh.com";
          } else {
            if (set.contains(RenameFlag.ATOMIC) && !set.contains(RenameFlag.OVERWRITE)
                && !set.contains(RenameFlag.NATIVE)
                && extensions.containsKey("posix-rename@openssh.com")) {
              throw new LibraryException(StringUtils.appendAll(engine.protocolVersion,
                  " but the \"posix-rename@openssh.com\" extension could be used as fallback if OVERWRITE behaviour is acceptable (needs to be activated via RenameFlags.OVERWRITE).",
                  new StringBuilder("RENAME-FLAGS are not supported in SFTPv")));
            }
            // Without NATIVE, flags that cannot be honoured throw; with NATIVE, a warning is
            // logged and the flags are dropped.
            if (!set.contains(RenameFlag.NATIVE)) {
              throw new LibraryException(StringUtils.appendAll(engine.protocolVersion,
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
      final RequestWrapper request = engine.createRequest(command);
      // The extension name, when there is one, precedes both paths in the request.
      if (extension != null) {
        request.writeString(extension);
      }
      request.putString(oldPath, channel.charset);
      request.putString(newPath, channel.charset);
      // The flags field is appended only when nonzero, so a plain rename carries just the two
      // paths.
      if (flags != 0L) {
        request.writeInt(flags);
      }
      engine.sendRequest(request).ensureStatusOk();
      return;
    }
    ErrorThrower.throwLibraryException(engine.protocolVersion, "RENAME is not supported in SFTPv");
  }
}
