package libs;

import android.app.Activity;

/**
 * The platform activity that the app's screens build on (through BaseActivity).
 */
public abstract class CustomActivity extends Activity {
}
