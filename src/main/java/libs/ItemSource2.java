/*
 * Single-method interface for anything that can supply a raw List of items.
 */
package libs;

public interface ItemSource2 {
    java.util.List getItems();
}
