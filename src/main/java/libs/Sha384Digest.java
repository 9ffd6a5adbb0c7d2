/*
 * Digest class whose only setup is passing 384 to its base.
 */
package libs;

public class Sha384Digest extends BufferBase {

    public Sha384Digest() {
        super(384);
    }

}
