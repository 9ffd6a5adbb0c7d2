package libs;

/**
 * The sender's origin in a Cast CONNECT message; it is serialized as an ORIGIN object with no
 * other fields (CastHelper.toJsonObject).
 */
public class OriginMessage {
}
