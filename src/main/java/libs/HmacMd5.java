/*
 * Configures SequenceMac with the algorithm name HmacMD5 and a size of 16.
 */
package libs;

public class HmacMd5 extends SequenceMac {
    public HmacMd5() {
        super("HmacMD5", 16);
    }
}
