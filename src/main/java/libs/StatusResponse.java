/*
 * Wraps a received SFTP packet. It reads the command type first, then a long stored as maxSize.
 * ensurePacketIs and ensureStatusOk check the type and status and turn a STATUS reply into a
 * thrown LibraryException through readStatusCode and raiseError.
 */
package libs;

public final class StatusResponse extends TagMapCodec {
  public final int protocolVersion;
  public final SftpCommand packetType;
  public final long maxSize;

  public StatusResponse(final TagMapCodec packet, final int protocolVersion)
      throws LibraryException {
    super(packet);
    this.protocolVersion = protocolVersion;
    this.packetType = readCommand();
    try {
      this.maxSize = readLong();
    } catch (final TypedStringHolder e) {
      throw new LibraryException(e);
    }
  }

  // Throws the error for the given status code
  public final void raiseError(final int errorCode) {
    try {
      // Below version 3, the message is a name looked up from the internal constant; from version
      // 3 on, it is the message string that follows in the packet.
      throw new LibraryException(errorCode, protocolVersion < 3 ? ErrorUtils.errorName(errorCode) : readString(
          Charsets2.DEFAULT_CHARSET));
    } catch (final TypedStringHolder e) {
      throw new LibraryException(e);
    }
  }

  public final void ensurePacketIs(final SftpCommand expected) {
    final var current = packetType;
    if (current != expected) {
      if (current == SftpCommand.STATUS) {
        // A STATUS packet where another type was expected is turned into the server's error.
        raiseError(readStatusCode());
      } else {
        ErrorThrower.throwLibraryException(current, "Unexpected packet ");
      }
    }
  }

  public final void ensureStatusOk() {
    ensurePacketIs(SftpCommand.STATUS);
    final int tmp = readStatusCode();
    // 2 is the constant for status code 0 (OK)
    if (tmp != 2) {
      raiseError(tmp);
    }
  }

  public final int readStatusCode() {
    try {
      final int value = (int) readLong();
      // Maps the wire value v to the constant c where c - 2 equals v; for example, 0 gives 2 and 4
      // gives 6. A value outside -1 to 31 returns 1, the same constant as -1.
      for (final int c : StringUtils.valuesOf(33)) {
        // the constants 1..33 stand for the status codes -1..31
        if (c < 1 || c > 33) {
          throw new NullPointerException();
        }
        if (c - 2 == value) {
          return c;
        }
      }
      return 1;
    } catch (final TypedStringHolder e) {
      throw new LibraryException(e);
    }
  }
}
