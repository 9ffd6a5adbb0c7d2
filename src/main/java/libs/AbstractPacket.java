/*
 * Abstract subclass of ServerTileService that adds no members of its own.
 */
package libs;

public abstract class AbstractPacket extends ServerTileService {
}
