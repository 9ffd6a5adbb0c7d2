package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenbemex.beta.R;
import com.fenbemex.services.SMBServerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The servers' settings screens, opened as the launcher opens a widget's configure screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigServerScreensTest {
	/** The SMB screen shows the saved port, keeps an edited port, and its start button starts the SMB server service. */
	@Test
	public void savesPortAndStartsServer() {
		ConfigServerActivity.savePref("port", 3, "4455");
		Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", 7)
				.setClass(RuntimeEnvironment.getApplication(), ConfigSmbWidget.class);
		ConfigSmbWidget screen = Robolectric.buildActivity(ConfigSmbWidget.class, intent).setup().get();
		EditText port = screen.findViewById(R.id.port);
		assertEquals("4455", port.getText().toString());
		port.setText("4466");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("4466", ConfigServerActivity.loadPref(3, "port"));

		screen.findViewById(R.id.stop_button).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(SMBServerService.class.getName(), started.getComponent().getClassName());
		assertEquals(132472, started.getIntExtra("appWidgetId", 0));
	}

	/** The TCP widget's screen saves the edited port and reports the widget as configured. */
	@Test
	public void tcpWidgetScreenSavesAndConfiguresWidget() {
		Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", 8)
				.setClass(RuntimeEnvironment.getApplication(), ConfigTcpWidget.class);
		ConfigTcpWidget screen = Robolectric.buildActivity(ConfigTcpWidget.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.port)).setText("9393");
		screen.findViewById(R.id.save_button).performClick();
		assertEquals("9393", ConfigServerWidget.getSetting("port", 4));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(8, shadowOf(screen).getResultIntent().getIntExtra("appWidgetId", 0));
		assertTrue(screen.isFinishing());
	}
}
