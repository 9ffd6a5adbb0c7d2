package libs;

import android.view.KeyEvent;
import android.view.View;

import com.fenbemex.widgets.MiTabBar;

/**
 * Keys on the tab bar's buttons (kind 0 the tab menu button, 1 the back button, 2 the menu
 * button): as on a tab, DPAD_DOWN moves the focus into the current file grid and is consumed.
 */
public final class TabBarKeyListener implements View.OnKeyListener {
	public final MiTabBar tabBar;
	public final byte kind;

	public TabBarKeyListener(MiTabBar tabBar, byte kind) {
		this.tabBar = tabBar;
		this.kind = kind;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			TabChangeListener host = this.tabBar.tabListener;
			if (host != null && host.activity.getCurrentGrid() != null) {
				host.activity.getCurrentGrid().requestFocus();
			}
		}
		return true;
	}
}
