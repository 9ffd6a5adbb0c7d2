/*
 * A BaseClient whose work is given to a new DigestCore.
 */
package libs;

public class DigestWrapper2 extends BaseClient {
   public DigestWrapper2() {
      super(new DigestCore());
   }
}
