/*
 * Handles a click on a preference row. kind, fixed at construction, picks one action on the
 * ListEntry at the clicked position in items: flip the boolean in data[0], enable or disable the
 * app component whose Class is in data[0], open a page or start an update check chosen by itemId,
 * or flip the boolean in data[2]. Every action runs synchronized on this listener, and the toggles
 * update the row's icon and checked state and announce it.
 */
package libs;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PreferenceActivity;

import java.util.ArrayList;

public final class PreferenceClickListener extends AbstractBase {
	public final PreferenceActivity activity;
	public final ArrayList items;
	public final byte kind;

	public PreferenceClickListener(PreferenceActivity activity, ArrayList items, byte kind) {
		super();

		this.kind = kind;

		this.activity = activity;
		this.items = items;
	}

	private final void toggleSetting(View view, int index) {
		synchronized (this) {
			ListEntry entry = (ListEntry) items.get(index);
			boolean e = (Boolean) entry.getDataAt(0);
			boolean checked = !e;
			entry.data[0] = checked;
			// e is the old value, so an old false means the row is now checked and gets the
			// checked icon.
			if (!e) {
				entry.icon = activity.checkedIcon;
			} else {
				entry.icon = activity.uncheckedIcon;
			}
			entry.setChecked(checked);
			AppUtils2.announceCheckedState(checked);
		}
	}

	private final void toggleDocProvider(View view, int index) {
		synchronized (this) {
			ListEntry obj = (ListEntry) items.get(index);
			Class<?> clazz = (Class<?>) obj.getDataAt(0);
			if (clazz == null) {
				return;
			} else {
				// Requests state 1 (enabled) when the component is disabled and 2 (disabled) when
				// it is enabled; flag 1 is DONT_KILL_APP.
				final boolean v = PackageHelper.isComponentEnabled(clazz);
				int n2 = 1;
				if (v) {
					n2 = 2;
				}
				// Any failure is ignored; the state read again below shows what actually took
				// effect.
				try {
					PackageManager pm = AppUtils4.appContext.getPackageManager();
					final ComponentName component = new ComponentName(AppUtils4.appContext, clazz);
					pm.setComponentEnabledSetting(component, n2, 1);
				} catch (Throwable localThrowable) {

				}

				// Icon and checked state follow the component's actual state, not the requested
				// one.
				boolean checked = PackageHelper.isComponentEnabled(clazz);
				if (checked) {
					obj.sideIcon = activity.checkedIcon;
				} else {
					obj.sideIcon = activity.uncheckedIcon;
				}
				obj.setChecked(checked);
				AppUtils2.announceCheckedState(checked);
				AppImpl.storage.getClass();
				// Where FeatureFlags2 allows it, toggling the document provider class also starts
				// MapHelper's worker thread.
				if (FeatureFlags2.supportsProviderRefresh()) {
					String name = clazz.getName();
					if (name.equals("com.fenbemex.providers.DocProvider")) {
						MapHelper.startWorkerThread();
					}
				}
				PreferenceActivity target = activity;
				// Bit 0x1000 is ORed into the activity's flags, so the activity result carries it.
				target.setResult(target.resultFlags |= 0x1000);

				return;

			}
		}
	}

	private final synchronized void openSelectedLink(View view, int position) {
		// itemId 1 and 2 open pages through the activity, 3 runs a kind-9 Codec on a new
		// InterruptibleThread, 4 opens a page on beta builds or else calls checkUpdates(false,
		// true), and 5 calls checkUpdates(true, false); any other id does nothing.
		int itemId = ((ListEntry) items.get(position)).itemId;
		if (itemId != 1) {
			if (itemId != 2) {
				if (itemId != 3) {
					if (itemId != 4) {
						if (itemId == 5) {
							PreferenceActivity.checkUpdates(true, false);
						}
					} else if (Addons.isBeta()) {
						PreferenceActivity.openFenbemexUrl(activity, "/latest");
					} else {
						PreferenceActivity.checkUpdates(false, true);
					}
				} else {
					boolean checking = PreferenceActivity.checkingUpdates;
					Codec task = new Codec((byte) 9);
					InterruptibleThread thread = new InterruptibleThread(task);
					thread.start();
				}
			} else {
				PreferenceActivity.openFenbemexUrl(activity, "/faq");
			}
		} else {
			PreferenceActivity.openFenbemexUrl(activity, "/legal/privacy");
		}
	}

	private final void toggleSecondSetting(View view, int index) {
		synchronized (this) {
			ListEntry obj = (ListEntry) items.get(index);
			boolean param = (Boolean) obj.getDataAt(2);
			obj.data[2] = !param;
			if (param) {
				obj.sideIcon = activity.checkedIcon;
			} else {
				obj.sideIcon = activity.uncheckedIcon;
			}
			obj.setChecked(param);
			AppUtils2.announceCheckedState(param);
		}
	}

	@Override
	public final void onClick(View view, int position) {
		// Any kind other than 0, 1 or 2 goes to toggleSecondSetting.
		switch (this.kind) {
			case 0:
				this.toggleSetting(view, position);
				break;

			case 1:
				this.toggleDocProvider(view, position);
				break;

			case 2:
				this.openSelectedLink(view, position);
				break;

			default:
				this.toggleSecondSetting(view, position);
		}

	}
}
