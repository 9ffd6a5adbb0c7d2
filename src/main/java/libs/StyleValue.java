package libs;

import java.util.Collections;

/**
 * The output half of a style mapping: wraps the nodes a document element produces in the HTML
 * elements the mapping names. EMPTY leaves them as they are; IGNORE drops them.
 */
public interface StyleValue {
	StyleValue EMPTY = nodes -> nodes;
	StyleValue IGNORE = nodes -> () -> Collections.emptyList();

	/** Returns a supplier of the wrapped nodes; nodes is only read when the result is. */
	ContainerSupplier wrap(ContainerSupplier nodes);
}
