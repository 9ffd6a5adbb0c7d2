/*
 * Renders a link node as a single HTML "a" element whose children are converted through the
 * template context. The href attribute comes from href when present, otherwise from "#" plus the
 * context's HTML id for fragment, otherwise from an empty string. A target attribute is added only
 * when target's stored value is non-null. getItems exposes the same child list that accept
 * converts.
 */
package libs;

import java.lang.Object;
import java.lang.String;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class HtmlLinkNode implements Element3, ItemSource2 {
   public final NullableValue href;
   public final NullableValue fragment;
   public final NullableValue target;
   public final List children;

   public HtmlLinkNode(NullableValue href, NullableValue fragment, NullableValue target, List children) {
      this.href = href;
      this.fragment = fragment;
      this.target = target;
      this.children = children;
   }

   @Override
   public final List getItems() {
      return this.children;
   }

   @Override
   public final List accept(ContextAction context, Object renderContext) {
      // renderContext is cast to Node and context.target to DefaultConfig2; other types raise
      // ClassCastException.
      Node node = (Node)renderContext;
      DefaultConfig2 templateContext = (DefaultConfig2)context.target;
      String url;
      if (this.href.isPresent()) {
         url = (String)this.href.get();
      } else if (this.fragment.isPresent()) {
         url = "#".concat(templateContext.htmlId((String)this.fragment.get()));
      } else {
         url = "";
      }

      HashMap<String, String> attributes = new HashMap<>();
      attributes.put("href", url);
      // Reads value directly instead of calling isPresent, so only a null value omits the
      // attribute.
      Object targetValue = this.target.value;
      if (targetValue != null) {
         attributes.put("target", (String)targetValue);
      }

      return Collections.singletonList(HtmlBuilder.createElement("a", attributes, templateContext.convertAll(this.children, node)));
   }
}
