/*
 * Supplies a raw list of items through getItems; the element type is unchecked.
 */
package libs;

import java.util.ArrayList;

public interface ItemSource {
    ArrayList getItems();
}
