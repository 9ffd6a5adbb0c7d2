/*
 * Collects the bluecove property names for stack choice, native resources, device identity and the
 * emulator registry in one shared array constant.
 */
package libs;

/**
 * BlueCove properties names
 */
public interface BlueCoveProperties {

	static final String[] PROPERTY_NAMES = {
			"bluecove.stack", "bluecove.stack.first", "bluecove.native.resource",
			"bluecove.native.resource",
			"bluecove.bluez.class",
			"bluecove.deviceID", "bluecove.deviceAddress", "bluecove.emulator.class",
			"bluecove.emu.rmiRegistryHost",
			"bluecove.emu.rmiRegistryPort", };

}
