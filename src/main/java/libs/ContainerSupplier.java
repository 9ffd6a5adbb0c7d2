package libs;

/**
 * Supplies a value on demand, e.g. a lazily built list of output nodes.
 */
public interface ContainerSupplier {
	Object get();
}
