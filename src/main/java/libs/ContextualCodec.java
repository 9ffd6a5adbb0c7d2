/*
 * CodecBase over a delegate that also keeps a SourceItem as its context.
 */
package libs;

public final class ContextualCodec extends CodecBase {

    public final SourceItem context;

    public ContextualCodec(SourceItem context, ContextWrapper2 delegate) {
        super(delegate);
        this.context = context;
    }
}
