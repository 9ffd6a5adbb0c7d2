package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numeric holders name resources that the build really has, under the same ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
	@Test
	public void holdersResolveToBuiltResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("app_logo", app.getResources().getResourceEntryName(IconRes.app_logo));
		assertNotNull(app.getDrawable(IconRes.app_logo));
		assertEquals("layout", app.getResources().getResourceTypeName(ResourceIds.bar_find));
		assertEquals("icon_mix", app.getResources().getResourceEntryName(IconResources.icon_mix));
		assertEquals(10, app.getResources().getDimensionPixelSize(Dimens2.size_10));
		Interpolator interpolator = AnimationUtils.loadInterpolator(app, ViewIds.drawer_interpolator);
		assertNotNull(interpolator);
	}
}
