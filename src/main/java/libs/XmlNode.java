package libs;

import java.util.List;

/**
 * Named node whose items are loaded through the given CastHelper.
 */
public interface XmlNode {
   List loadItems(CastHelper helper);

   String getName();
}
