/*
 * Thin static forwarders to single platform calls for system services, exact alarms and editor
 * line breaking; each passes its arguments straight through and keeps no state.
 */
package libs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.graphics.text.LineBreaker;

import com.fenbemex.widgets.MiEditor;

public abstract class Api23Calls {
    public static java.lang.Object getSystemServiceObject(android.content.Context context) {
        return context.getSystemService(HtmlBuilder.class);
    }

    public static void setExactAlarm(AlarmManager am, long triggerAtMillis, PendingIntent operation) {
        // RTC_WAKEUP reads triggerAtMillis as wall-clock time and wakes the device, and the
        // allow-while-idle form fires even in idle mode.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }

    public static void setSimpleLineBreak(MiEditor editor) {
        editor.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
    }

    public static void disableHyphenation(MiEditor editor) {
        editor.setHyphenationFrequency(LineBreaker.HYPHENATION_FREQUENCY_NONE);
    }
}
