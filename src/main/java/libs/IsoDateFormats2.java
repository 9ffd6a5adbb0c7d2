package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class IsoDateFormats2 {
   /**
    * One shared instance; SimpleDateFormat is not thread-safe, so concurrent callers must
    * synchronize.
    */
   public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH);
}
