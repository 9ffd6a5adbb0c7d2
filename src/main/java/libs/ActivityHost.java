package libs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiToggleView;

/**
 * Base of the activities that get the custom top and bottom bars (see
 * BaseActivity.createCustomBars).
 */
public abstract class ActivityHost extends BaseActivity {
    public MiToggleView navButton;

    /**
     * Sets the layout as ToolbarActivity does: window flags first, then the status and navigation
     * bars in the skin's bar tints (the custom bars from Android R on).
     */
    @Override
    public void setContentView(int layoutResID) {
        applyWindowFlags();
        super.setContentView(layoutResID);
        applyStatusNavColors(ThemeUtils.getColor("TINT_STATUS_BAR", "#000000"), ThemeUtils.getColor("TINT_NAVIGATION_BAR", "#000000"));
    }

    /**
     * Sets up the toolbar's navigation button (R.id.toggle): back icon, the given listener, and
     * the string descriptionRes as its tag. hidden leaves the button out.
     */
    public final void initToolbar(boolean hidden, View.OnClickListener listener, int descriptionRes) {
        navButton = (MiToggleView) findViewById(R.id.toggle);
        navButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        navButton.setTag(LocaleHelper.getString(descriptionRes));
        ViewUtils.setBackground(navButton, ThemeUtils.getBarButtonMain());
        navButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_back, false));
        navButton.setScaleType(ImageView.ScaleType.CENTER);
        navButton.setOnClickListener(listener);
    }

    /**
     * Opens the system settings screen of action, for this package when forPackage, where the
     * user grants an access. once marks all-files access as asked for this run.
     */
    public final void requestAccess(String action, boolean once, boolean forPackage) {
        if (once) {
            AppUtils4.requestAllFiles = false;
        }
        Intent intent = new Intent(action);
        if (forPackage) {
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        try {
            startActivity(intent);
        } catch (Throwable th) {
            try {
                startActivity(new Intent(action));
            } catch (Throwable th2) {
                AppLogger.errorFormat("BaseAct", "ACCESS", StringUtils2.describeThrowable(th2));
            }
        }
    }

    /**
     * A new intent for this activity: it becomes the activity's intent and goes to
     * onIntentReceived with its action.
     */
    public void processIntent(Intent intent) {
        setIntent(intent);
        onIntentReceived(intent, intent != null ? intent.getAction() : null);
    }

    /**
     * Rebuilds the part of the screen that whatLayout names. Activities with such parts override
     * it.
     */
    public void updateView(int whatLayout, boolean maintainPath, String... param) {
    }
}
