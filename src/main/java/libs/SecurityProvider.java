/*
 * Client built from a default source, a default auth object and a dual-mode codec.
 */
package libs;

public class SecurityProvider extends BaseClient {

    public SecurityProvider() {
        super(new DefaultSource(), new DefaultAuth((byte)4), new DualModeCodec((byte)12));
    }
}
