package libs;

import android.text.TextUtils;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.beta.R;

import java.util.ArrayList;

public final class SiteListCommand extends FtpCommand2 {
   @Override
   public final void sendFeatures(ControlChannel channel) {
      int index = 0;
      ArrayList list = ConfigServerActivity.loadAccounts(0);
      int size = list.size();
      java.lang.String names = "";
      int position = 0;
      // Both indexes stay -1 until an entry with an empty path is seen. index counts every entry,
      // read-only ones included, so the chosen index refers to the full account list.
      int firstWritable = -1;
      int firstReadOnly = -1;
      while (position < size) {
         FileEntry3 entry = (FileEntry3) list.get(position);
         position++;
         boolean empty = TextUtils.isEmpty(entry.path);
         if (!entry.readOnly) {
            StringBuilder builder = new StringBuilder(names);
            builder.append(entry.name);
            builder.append("|");
            // Each writable name is followed by a bar, so two names give A|B| with a trailing
            // separator.
            names = builder.toString();
            if (firstWritable < 0 && empty) {
               firstWritable = index;
            }
         } else if (firstReadOnly < 0 && empty) {
            firstReadOnly = index;
         }
         index++;
      }

      // Having no writable accounts means failure, even if read-only accounts exist.
      if (names.length() == 0) {
         this.sendReply(550, "Failed");
      } else {
         StringBuilder line = new StringBuilder();
         line.append("222-");
         line.append(DeviceUtils.getDeviceName());
         this.sendLine(line.toString());
         line = new StringBuilder();
         line.append(" ");
         line.append(LocaleHelper.getString(R.string.app_name));
         this.sendLine(line.toString());
         line = new StringBuilder();
         line.append(" ");
         line.append(names);
         this.sendLine(line.toString());
         line = new StringBuilder();
         line.append(" ");
         // The default is the first writable entry with an empty path, else the first read-only
         // one, else -1. For A writable with a path, B read-only with an empty path and C writable
         // with an empty path, it sends 2.
         line.append(firstWritable < 0 ? firstReadOnly : firstWritable);
         line.append("");
         this.sendLine(line.toString());
         this.sendLine("222 End");
      }
   }
}
