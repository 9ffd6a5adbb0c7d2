package com.fenbemex.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fenbemex.activities.ShadowMixBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class MiPopupItemTest {
	/** A popup row set checked shows its background's checked state. */
	@Test
	public void checkedRowShowsCheckedBackground() {
		MiPopupItem item = new MiPopupItem(RuntimeEnvironment.getApplication(), null);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(Color.BLUE));
		background.addState(new int[0], new ColorDrawable(Color.WHITE));
		item.setBackground(background);
		item.setChecked(true);
		assertEquals(Color.BLUE, ((ColorDrawable) background.getCurrent()).getColor());
	}
}
