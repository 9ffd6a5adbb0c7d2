package libs;

/**
 * Kind 2: runs the owner's action again 500 ms later, but only while the connector is still at the
 * step the owner saw (a newer step cancels it).
 */
public final class DelayedTask implements Runnable {
    public final ActionRunnable6 owner;
    public final Object step;
    public final byte kind;

    public DelayedTask(ActionRunnable6 owner, Object step, byte kind) {
        this.owner = owner;
        this.step = step;
        this.kind = kind;
    }

    @Override
    public void run() {
        Connector connector = (Connector) owner.target;
        synchronized (Connector.lock) {
            if (connector.current == step) {
                connector.handler.postDelayed(owner, 500L);
            }
        }
    }
}
