package libs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A configuration context is handed back to the caller, with the configuration it was made for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigContextHelperTest {
	@Test
	public void returnsContextWithGivenConfiguration() {
		Application app = RuntimeEnvironment.getApplication();
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.setLocale(Locale.GERMANY);
		Context context = ConfigContextHelper.createConfigContext(app, config);
		assertEquals(Locale.GERMANY, context.getResources().getConfiguration().getLocales().get(0));
	}
}
