/*
 * Mutable holder for an XmlElement node, a link string and a fixed ArgumentList; the node starts
 * null and the link empty, and only node and link can be replaced.
 */
package libs;

public final class TaskHolder extends AbstractBase {
   public XmlElement node;
   public final ArgumentList state;
   public java.lang.String link;

   public TaskHolder() {
      new UniqueVector((byte)4);
      this.node = null;
      this.state = new ArgumentList();
      this.link = "";
   }

   public final java.lang.String getLink() {
      return this.link;
   }

   public final XmlElement getNode() {
      return this.node;
   }

   public final ArgumentList getState() {
      return this.state;
   }

   public final void setNode(XmlElement node) {
      this.node = node;
   }

   public final void setLink(java.lang.String link) {
      this.link = link;
   }
}
