/*
 * Builds a prime of a requested bit length through a chain of primes. Starting from a fixed 32-bit
 * prime, each step produces a prime about twice as long from the previous one. Random words come
 * from a 32-bit linear congruential sequence driven by seed and addend, and its last value is
 * returned so calls can be chained. random must be set before a call whose seed or addend is out
 * of range.
 */
package libs;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class PrimeGenerator {

    public int bitLength;
    public SecureRandom random;

    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    // Builds a chain of primes of decreasing bit length; the two largest go into aprime, returns the next seed
    public final long generatePrime(long seed, long addend, BigInteger[] aprime, int iteration) {
        while (seed < 0 || seed > 4294967296L) {
            seed = 2*random.nextInt();
        }

        // addend must be odd and within 0 to 2^32; otherwise random odd values are drawn until one
        // fits.
        while (addend < 0 || addend > 4294967296L || addend % 2 == 0) {
            addend = 2*random.nextInt() + 1;
        }
        BigInteger c = new BigInteger(Long.toString(addend));
        BigInteger d = new BigInteger("97781173");
        BigInteger[] x = new BigInteger[1];
        x[0] = new BigInteger(Long.toString(seed));

        int[] mirlength = {iteration};

        int of1000 = 0;
        int b = 0;
        // Halves the target length until it drops below 33 bits: 512 gives lengths 512, 256, 128,
        // 64, 32 and of1000 = 4.
        while (mirlength[of1000] >= 0x21) {
            b = mirlength.length+1;
            int[] temp = new int[b];
            System.arraycopy(mirlength, 0, temp, 0, mirlength.length);
            mirlength = new int[b];
            System.arraycopy(temp, 0, mirlength, 0, mirlength.length);
            mirlength[of1000+1] = mirlength[of1000] / 2;
            of1000 += 1;
        }

        BigInteger[] r = new BigInteger[of1000+1];
        r[of1000] = new BigInteger("8000000B", 16);

        for(int i = of1000-1; i >= 0; i--){
            // Number of 32-bit words needed, for example 2 for a 64-bit step.
            int length = mirlength[i]/32;

            while(true){
                int e1 = x.length;
                BigInteger[] temp = new BigInteger[e1];
                System.arraycopy(x, 0, temp, 0, x.length);
                x = new BigInteger[length+1];
                System.arraycopy(temp, 0, x, 0, e1);

                for(int j = 0; j < length; j++){
                    x[j+1] = x[j].multiply(d).add(c).mod(TWO.pow(32));
                }

                BigInteger y = new BigInteger("0");

                for(int j = 0; j < length; j++){
                    y = y.add(x[j].multiply(TWO.pow(32*j)));
                }
                // Keeps the last word as the seed for the next round.
                x[0] = x[length];

                y = (TWO.pow(mirlength[i]-1).divide(r[i+1])).add(TWO.pow(mirlength[i]-1).multiply(y).divide(r[i+1].multiply(TWO.pow(32*length))));

                // Forces y even so each candidate (y+k)*r[i+1]+1 is odd.
                if(y.mod(TWO).compareTo(ONE) == 0){
                    y = y.add(ONE);
                }

                for(int k1 = 0; ; k1 += 2){
                    r[i] = (y.add(BigInteger.valueOf(k1)).multiply(r[i+1])).add(ONE);

                    if(r[i].compareTo(TWO.pow(mirlength[i])) == 1){
                        break;
                    }

                    // Since r[i]-1 equals r[i+1]*(y+k), the candidate is kept when 2^(r[i]-1) is 1
                    // mod r[i] and 2^(y+k) is not.
                    if(TWO.modPow((r[i+1].multiply(y.add(BigInteger.valueOf(k1)))), r[i]).compareTo(ONE) == 0){
                        if(TWO.modPow((y.add(BigInteger.valueOf(k1))), r[i]).compareTo(ONE) != 0){
                            break;
                        }
                    }
                }

                // A candidate above 2^mirlength[i] restarts the level with new random words.
                if(r[i].compareTo(TWO.pow(mirlength[i])) == 1){
                    continue;
                } else {
                    break;
                }
            }

        }


        // With iteration below 33 no step runs, aprime is left untouched and the possibly replaced
        // seed is returned.
        if (of1000 > 0) {
            aprime[0] = r[0];
            aprime[1] = r[1];
        }

        return x[0].longValue();
    }

}
