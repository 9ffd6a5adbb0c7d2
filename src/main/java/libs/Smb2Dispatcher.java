package libs;

public final class Smb2Dispatcher {

    public static final Logger2 LOG = new Logger2(Smb2Dispatcher.class.getSimpleName());


    /**
     * Builds the response object for the packet's command, then fills it from the packet either as
     * a normal body or as an error body. Commands with no case are logged and rejected with
     * WrappedException3.
     */
    public static ChunkParser dispatch(final ChunkParser request, final Smb2Packet packet) throws BufferException {

        final ChunkParser response;

        // Picks the response type by the command's position in the command enum
        switch (((PacketHeader) packet.getHeader()).command.ordinal()) {
            case 0:
                response = new Smb2NegotiateResponse();
                break;
            case 1:
                response = new SessionSetupPacket();
                break;
            case 2:
                response = new Smb2LogoffResponse();
                break;
            case 3:
                response = new Smb2TreeConnectResponse();
                break;
            case 4:
                response = new Smb2EmptyResponse((byte) 4);
                break;
            case 5:
                response = new SessionSetupInfo();
                break;
            case 6:
                response = new SmbRequest();
                break;
            case 7:
                response = new FlushRequest();
                break;
            case 8:
                response = new HeaderRecord2();
                break;
            case 9:
                response = new Smb2ServerResponse();
                break;
            case 10:
                response = new Smb2EmptyResponse((byte) 2);
                break;
            case 11:
                response = new HeaderParser();
                break;
            case 12:
                response = new Smb2CancelRequest();
                break;
            case 13:
                response = new Smb2EmptyResponse((byte) 1);
                break;
            case 14:
                response = new ByteArrayBlock();
                break;
            case 15:
                response = new Smb2EmptyResponse();
                break;
            case 16:
                response = new ByteDataRecord();
                break;
            case 17:
                response = new Smb2EmptyResponse((byte) 3);
                break;
            default:
                // Reached for any ordinal above 17. The message names the command itself, not its
                // ordinal.
                final String message = "Unknown SMB2 Message Command type: " + ((PacketHeader) packet.getHeader()).command;
                AppLogger.errorTagged(LOG.tag, message);
                throw new WrappedException3(message);
        }
        if (packet.isError()) {

            final Command scmd = ((PacketHeader) packet.getHeader()).command;

            final long s = ((PacketHeader) packet.getHeader()).status;

            // Some commands carry a full response body together with a non-success status
            boolean accepted;

            // Each command accepts at most one specific status as a full body. Any other status
            // leaves accepted false.
            switch (scmd.ordinal()) {
                case 1:
                    accepted = s == 3221225494L;
                    break;
                case 8:
                case 16:
                    accepted = s == 2147483653L;
                    break;
                case 11:
                    // For ordinal 11 the caller must pass an InsertRequest, or this cast fails.
                    // The accepted status then depends on its control code.
                    final long ctl = ((InsertRequest) request).flags;
                    if (ctl == 1130508L || ctl == 1163287L || ctl == 393620L || ctl == 589992L) {
                        accepted = s == 2147483653L;
                    } else if (ctl == 1327346L || ctl == 1343730L) {
                        accepted = s == 3221225485L;
                    } else {
                        // Any other control code is always read as an error body.
                        accepted = false;
                    }
                    break;
                case 15:
                    accepted = s == 268L;
                    break;
                default:
                    accepted = false;

            }

            // Without an accepted status, readError parses the body instead of read.
            if (!accepted) {
                response.readError(packet);
            } else response.read(packet);
        } else response.read(packet);

        return response;
    }


}
