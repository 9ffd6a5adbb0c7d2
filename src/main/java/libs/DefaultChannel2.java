/*
 * A ChannelBase built with a null first argument and Constants.Bit for both other arguments.
 */
package libs;

public class DefaultChannel2 extends ChannelBase {
    public DefaultChannel2() {
        super(null, Constants.Bit, Constants.Bit);
    }
}
