/*
 * Subclass of CopyableFieldElement whose constructor always passes 224 to its parent.
 */
package libs;

public class Digest224 extends CopyableFieldElement {

  public Digest224() {
    super(224);
  }
}
