package libs;

import cast.chromecast.CastChannel$AuthChallenge;
import cast.chromecast.CastChannel$AuthError;
import cast.chromecast.CastChannel$AuthResponse;
import cast.chromecast.CastChannel$CastMessage;
import cast.chromecast.CastChannel$DeviceAuthMessage;

/**
 * The parser of one Cast channel message type, chosen by index: 0 AuthChallenge, 1 AuthError,
 * 2 AuthResponse, 3 CastMessage, 4 DeviceAuthMessage.
 */
public final class CastChannelParser {
    public final byte index;

    public CastChannelParser(byte index) {
        this.index = index;
    }

    /** Reads a message of this parser's type from input, up to its end or current limit. */
    public final CastChannelMessage parse(CastChannelReader input) {
        switch (index) {
            case 0:
                return new CastChannel$AuthChallenge(input);
            case 1:
                return new CastChannel$AuthError(input);
            case 2:
                return new CastChannel$AuthResponse(input);
            case 3:
                return new CastChannel$CastMessage(input);
            default:
                return new CastChannel$DeviceAuthMessage(input);
        }
    }
}
