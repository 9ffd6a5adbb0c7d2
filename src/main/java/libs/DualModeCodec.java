/*
 * Implements many unrelated interfaces in one class, and the byte mode fixed at construction picks
 * the branch in each method that switches on it. Mode 9 targets Scroller instead of OverScroller,
 * mode 24 reads VelocityTracker without a pointer id, mode 11 uses fixed-width r-then-s signatures
 * instead of a DER sequence, and mode 20 uses trailing-bit-complement padding instead of zero
 * bytes. Modes 16 and 17 choose which LocalServer instance gets a background task. Methods with no
 * mode-specific case, such as RSA key parsing, Parcel creation and popup display, behave alike in
 * every mode.
 */
package libs;

import android.os.Parcel;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.fenbemex.AppImpl;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;

public class DualModeCodec implements PemKeyPairParser, EntryFrameListener, LoadCallback, ControlCallback, TaskControl, TagInterface, PaddingMode, FloatValueListener {
    /**
     * Every switch on it has a default branch, so a value with no case of its own takes each
     * method's default path.
     */
    public final byte mode;

    private void initRandom(SecureRandom random)
    {}

    private void reseedRandom(SecureRandom random)
    {}

    @Override
    public void onSuccess() {}

    @Override
    public void onError( java.lang.String str, Exception exp ) {}

    @Override
    public void prepare(){}

    @Override
    public void release() {}

    /**
     * Mode 9 expects a Scroller and every other mode casts to OverScroller, so passing the other
     * type fails with ClassCastException.
     */
    public void stopScroll( java.lang.Object o ) {
        switch ( this.mode )
        {
            case 9:
            {
                (( Scroller ) o).abortAnimation();
                return;
            }
            default:
            {
                (( OverScroller ) o).abortAnimation();
                return;
            }
        }
    }

    @Override
    public java.lang.Object createFromParcel(Parcel in, ClassLoader loader) {
        return new ParcelState(in);
    }

    /**
     * Parses a PKCS#1 RSA private key, whose sequence has nine fields, and pairs it with a public
     * key built from the same modulus and public exponent, both tagged with one shared
     * rsaEncryption algorithm identifier.
     */
    @Override
    public KeyPairHolder create( byte[] encoding ) {
        try
        {
            try
            {
                Param param = Param.from( encoding );
                if ( param.size() != 9 )
                {
                    throw new PemKeyException( "malformed sequence in RSA private key" );
                }
                RsaPrivateKey privateKey = RsaPrivateKey.getInstance( param );
                BigIntegerPair publicKey = new BigIntegerPair( privateKey.modulus, privateKey.publicExponent );
                AlgorithmId2 algorithm = new AlgorithmId2( NumberConstants.rsaEncryption, EmptyTheme.INSTANCE );
                return new KeyPairHolder( new PairSequence( algorithm, publicKey ), new PrivateKeyInfo( algorithm, privateKey ) );
            }
            catch ( IOException e )
            {
                // IO failures keep their own type; any other exception is wrapped, with its
                // message appended to the prefix below.
                throw e;
            }
            catch ( Exception e2 )
            {
                throw new PemKeyException( StringUtils.appendMessage( e2, new StringBuilder( "problem creating RSA private key: " ) ), e2 );
            }
        }
        catch ( Throwable thrown )
        {
            // create declares no checked exceptions, so the generic helper passes the throwable
            // out unchanged; the throw keyword only satisfies the compiler, because the helper
            // never returns.
            throw rethrowUnchecked( thrown );
        }
    }

    /**
     * Counts padding bytes at the end of a block. In the default mode it counts trailing zero
     * bytes: {5, 0, 0} gives 2, and an all-zero block gives its full length.
     */
    @Override
    public int padCount( byte[] in ) {
        switch ( this.mode )
        {
            default:
            {
                int i = in.length;
                while ( i > 0 && in[ i - 1 ] == ( byte ) 0 )
                {
                    i--;
                }
                return in.length - i;
            }
            // Mode 20 counts the run of bytes equal to the last byte, so the result is at least 1.
            // For {1, FF, FF}, i starts at 2, steps back once to 1 and the method returns 2. An
            // empty array throws.
            case 20:
            {
                byte b = in[ in.length - 1 ];
                int i = in.length - 1;
                while ( i > 0 && in[ i - 1 ] == b )
                {
                    i--;
                }
                return in.length - i;
            }
        }
    }

    /**
     * Returns false only in mode 16 while the app's permission helper reports that it is running,
     * and in that case it starts nothing; every other path returns true.
     */
    @Override
    public boolean isActive() {
        boolean result = true;
        switch ( this.mode )
        {
            case 16:
            {
                PermissionHelper helper = AppImpl.permissionHelper;
                if ( helper != null && helper.isRunning ) {
                    result = false;
                } else if ( LocalServer.instance != null ) {
                    // The task runs on its own thread, so this callback returns without waiting
                    // for it.
                    new InterruptibleThread( new TaskRunnable( ( byte ) 14 ) ).start();
                }
                return result;
            }
            case 17:
            {
                if ( LocalServer.fallbackInstance != null ) {
                    new InterruptibleThread( new TaskRunnable( ( byte ) 15 ) ).start();
                }
                return true;
            }
            default:
            {
                LocalServer.startPending();
                return true;
            }
        }
    }

    public float getFlingOffset( java.lang.Object scroller ) {
        switch ( this.mode )
        {
            case 9:
            {
                return 0.0f;
            }
            default:
            {
                return 0.0f;
            }
        }
    }

    /**
     * Mode 24 reads the tracker's velocity without a pointer id and ignores i; other modes read
     * the velocity of pointer i. Android only gives meaningful values after the tracker has
     * computed its velocity.
     */
    public float getVelocityX( VelocityTracker velocityTracker, int i ) {
        switch ( this.mode )
        {
            case 24:
            {
                return velocityTracker.getXVelocity();
            }
            default:
            {
                return velocityTracker.getXVelocity( i );
            }
        }
    }

    public float getVelocityY( VelocityTracker velocityTracker, int i ) {
        switch ( this.mode )
        {
            case 24:
            {
                return velocityTracker.getYVelocity();
            }
            default:
            {
                return velocityTracker.getYVelocity( i );
            }
        }
    }

    @Override
    public java.lang.Object[] newArray( int size ) {
        return new ParcelState[ size ];
    }

    @Override
    public void init( SecureRandom secureRandom )
    {
        byte current = this.mode;
    }

    /**
     * Inverse of encodeSignature for the same mode.
     */
    public BigInteger[] decodeSignatureParts( byte[] signature ) {
        switch ( this.mode )
        {
            // Splits the bytes into two equal halves, each read as an unsigned big-endian number:
            // a 64-byte signature gives r from bytes 0 to 31 and s from bytes 32 to 63.
            case 11:
            {
                byte[] r = new byte[ signature.length / 2 ];
                byte[] s = new byte[ signature.length / 2 ];
                java.lang.System.arraycopy( signature, 0, r, 0, r.length );
                java.lang.System.arraycopy( signature, r.length, s, 0, s.length );
                return new BigInteger[] { new BigInteger( 1, r ), new BigInteger( 1, s ) };
            }
            // Reads a DER sequence and takes its first two elements as the integers r and s.
            default:
            {
                Param sequence = ( Param ) Param.from( signature );
                return new BigInteger[] { Asn1Integer.getInstance( sequence.getAt(0) ).getValue(), Asn1Integer.getInstance( sequence.getAt(1) ).getValue() };
            }
        }
    }

    /**
     * Debounces scale updates. Each call stores the latest scale and moves the pending worker run
     * to 300 ms from now, so a burst of changes triggers a single run 300 ms after the last one.
     */
    @Override
    public void onValueChanged( float scale )
    {
        switch ( this.mode )
        {
            default:
            {
                SharedState2.scale = scale;
                SharedState2.mainHandler.removeCallbacks( SharedState2.worker );
                SharedState2.mainHandler.postDelayed( SharedState2.worker, 300 );
                return;
            }
        }
    }

    public byte[] encodeSignature( BigInteger r, BigInteger s ) {
        switch ( this.mode )
        {
            case 11:
            {
                // toByteArray adds a leading zero byte when the top bit is set, to keep the value
                // positive; stripping it leaves only the magnitude bytes.
                byte[] rbytes = r.toByteArray();
                if ( rbytes[ 0 ] == 0 )
                {
                    byte[] tmp = new byte[rbytes.length - 1];
                    java.lang.System.arraycopy( rbytes, 1, tmp, 0, tmp.length );
                    rbytes = tmp;
                }
                byte[] sbytes = s.toByteArray();
                if ( sbytes[ 0 ] == 0 )
                {
                    byte[] tmp = new byte[sbytes.length - 1];
                    java.lang.System.arraycopy( sbytes, 1, tmp, 0, tmp.length );
                    sbytes = tmp;
                }
                byte[] sig;
                // r and s each get a half of equal width, sized by whichever of the two numbers is
                // longer.
                if ( rbytes.length > sbytes.length )
                {
                    sig = new byte[rbytes.length * 2];
                }
                else
                    sig = new byte[sbytes.length * 2];
                // Each value is right-aligned in its half with leading zeros: r of 31 bytes and s
                // of 32 bytes give a 64-byte array, with r at offset 1 and s at offset 32.
                java.lang.System.arraycopy( rbytes, 0, sig, sig.length / 2 - rbytes.length, rbytes.length );
                java.lang.System.arraycopy( sbytes, 0, sig, sig.length - sbytes.length, sbytes.length );
                return sig;
            }
            // Builds an ASN.1 sequence of the two integers and writes its encoding into a byte
            // array, which the default branch of decodeSignatureParts reads back.
            default:
            {
                Init seq = new Init((byte) 0);
                seq.addCore(new Asn1Integer(r));
                seq.addCore(new Asn1Integer(s));
                java.io.ByteArrayOutputStream der = new java.io.ByteArrayOutputStream();
                new GroupNode(seq).writeTo(new Wrapper3((Object) der));
                return der.toByteArray();
            }
        }
    }

    /**
     * Fills from startPos to the end of the block and returns how many bytes were written, which
     * is 0 when startPos equals the length.
     */
    @Override
    public int addPadding(int startPos, byte[] bytes) {
        switch ( this.mode )
        {
            case 20:
            {
                int count = bytes.length - startPos;
                // The fill depends on the lowest bit of the last data byte, or of the block's last
                // byte when there is no data. A last data byte of 0x02 has bit 0 clear, so the
                // rest is filled with 0xFF, while an odd byte gives zero fill. The fill's lowest
                // bit is therefore the opposite of that data byte's, so padCount's run stops
                // exactly at the data.
                byte val = (byte) (((startPos > 0 ? bytes[startPos - 1] & 1 : bytes[bytes.length - 1] & 1) == 0) ? 0xff : 0);
                while (startPos < bytes.length) {
                    bytes[startPos] = val;
                    startPos++;
                }
                return count;
            }
            // Zero-fills the rest of the block, which padCount's default branch counts back.
            default:
            {
                int count = bytes.length - startPos;
                while (startPos < bytes.length) {
                    bytes[startPos] = 0;
                    startPos++;
                }
                return count;
            }
        }
    }

    /**
     * Same as isActive but without the busy check.
     */
    @Override
    public void cancel() {
        switch ( this.mode )
        {
            default:
            {
                LocalServer.startPending();
                return;
            }
            case 16:
            {
                if ( LocalServer.instance != null ) {
                    new InterruptibleThread( new TaskRunnable( ( byte ) 14 ) ).start();
                    return;
                }
                return;
            }
            case 17:
            {
                if ( LocalServer.fallbackInstance != null ) {
                    new InterruptibleThread( new TaskRunnable( ( byte ) 15 ) ).start();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Android shows the popup below the anchor's bottom-left corner, shifted by x and y pixels.
     */
    public void showDropDown( PopupWindow popupWindow, View view, int x, int y)
    {
        switch ( this.mode )
        {
            default:
            {
                popupWindow.showAsDropDown(view, x, y);
                return;
            }
        }
    }

    /**
     * In mode 26, attr is read as two consecutive ASN.1 objects. The first is only normalized, and
     * the second must be a sequence whose elements are each parsed or normalized according to
     * their type. Parsed values are not stored, and other modes leave attr untouched.
     */
    public DualModeCodec(byte mode, byte[] attr) throws IOException {
        this.mode = mode;
        switch (mode) {
            case 26:
            {
                Asn1Reader input = new Asn1Reader(new java.io.ByteArrayInputStream(attr), null);
                input.readObject().normalize();
                Param seq = Param.from(input.readObject());
                Enumeration fields = seq.getObjects();
                while (fields.hasMoreElements()) {
                    Asn1Encodable element = (Asn1Encodable) fields.nextElement();
                    if (element instanceof Param) {
                        Param.from(element);
                    } else if (element instanceof Height) {
                        Param.getInstance(((Height) element).getObject());
                    } else if (element instanceof LazyParam) {
                        LazyParam value = (LazyParam) element;
                        value.normalize();
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    public DualModeCodec(ObjectStream stream) {
        this.mode = 1;
        int item = stream.read();
    }

    public DualModeCodec(byte b) {
        this.mode = b;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
