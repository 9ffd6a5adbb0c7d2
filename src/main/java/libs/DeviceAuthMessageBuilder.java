package libs;

/**
 * Builder of the Cast channel's DeviceAuthMessage: holds the unknown fields its constructor takes.
 */
public final class DeviceAuthMessageBuilder extends AbstractSettings {
}
