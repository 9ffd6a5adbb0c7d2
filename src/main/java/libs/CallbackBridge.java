package libs;

/**
 * Adapts a <code>Runnable</code> into an <code>EventAdapter</code> that triggers the delegate's <code>run()</code> method
 * from both <code>onFirst()</code> and <code>onReset()</code>.
 */
public final class CallbackBridge extends EventAdapter {
	public final Runnable delegate;

	public CallbackBridge(Runnable abstractDMethod) {
		super();
		this.delegate = abstractDMethod;
	}

	/**
	 * The event argument is ignored; both callbacks run the same delegate.
	 */
	@Override
	public final void onFirst(ChannelState event) {
		this.delegate.run();
	}

	@Override
	public final void onReset() {
		this.delegate.run();
	}
}
