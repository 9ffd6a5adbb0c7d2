package libs;

/**
 * What SingletonHolder.INSTANCE.listener holds: a listener on the single instance. Nothing sets one
 * yet, so it has no members.
 */
public interface InstanceListener {
}
