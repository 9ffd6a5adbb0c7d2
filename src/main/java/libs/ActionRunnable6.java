/*
 * A single Runnable that runs one of several unrelated UI jobs, picked by a byte action code, each
 * casting the shared target to the type that job expects. Codes 0 to 10 each expect a specific
 * class, and any other code treats the target as a Connector. Codes 3, 8 and 10 repost this same
 * instance to a handler, so they repeat until their guard condition fails. Callers must pair each
 * code with the matching target type, since a mismatch throws ClassCastException, which is caught
 * and logged only in case 8.
 */
package libs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.activities.ToolbarActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiTabBar;

/**
 * Both fields are fixed at construction, so a reposted instance always repeats the same job on the
 * same object.
 */
public final class ActionRunnable6 implements Runnable {
	/**
	 * Cast per case to ToolbarActivity, FileListLoader, CodeEditorView and so on, depending on
	 * action.
	 */
	public final Object target;
	public final byte action;

	public ActionRunnable6(Object target, byte action) {
		this.action = action;
		this.target = target;
	}

	public final void run() {
		switch (this.action) {
			case (byte) 0:
				// Fades the toolbar root layout from fully opaque to invisible over 200 ms.
				ToolbarActivity toolbarActivity = (ToolbarActivity) this.target;
				// Cancelling the previous animator first keeps two fades from writing alpha at the
				// same time.
				if (toolbarActivity.autoHideAnimator != null) {
					toolbarActivity.autoHideAnimator.cancel();
				}
				toolbarActivity.autoHideAnimator = AnimatorFactory.ofFloat(toolbarActivity.rootLayout, "alpha", 1.0f, 0.0f);
				toolbarActivity.autoHideAnimator.setDuration(200);
				toolbarActivity.autoHideAnimator.addListener(new AnimatorEndListener(this, (byte) 1));
				toolbarActivity.autoHideAnimator.start();
				return;
			case (byte) 1:
				FileListLoader recorder = (FileListLoader) this.target;
				BrowseDrawerController host = recorder.drawerController;
				BrowseGridView holder = recorder.view;
				// Does nothing once the loader thread is interrupted or the grid view has been
				// detached from its parent.
				if (!ThreadUtils.isInterrupted(recorder.thread) && holder.getParent() != null) {
					// The first delivery stops the refresh indicator and shows the empty view only
					// when the grid has no items; later deliveries skip this because searching
					// stays true.
					if (!recorder.searching) {
						recorder.searching = true;
						holder.setRefreshingState(false);
						holder.setEmptyVisible(holder.getCount() == 0);
					}
					// With the flag enabled and data not from the server the whole grid is
					// refreshed, otherwise the adapter is only notified.
					if (FeatureFlags2.isEnabled() && !recorder.fromServer) {
						host.refreshGrid(holder, true);
					} else {
						recorder.model.notifyDataSetChanged();
					}
					host.syncPoint(holder, recorder.counts, false);
					return;
				}
				return;
			case (byte) 2:
				CodeEditorView editorView = (CodeEditorView) this.target;
				// Each call clears at most one thing and redraws: scrollbar state 1 first, and
				// only when that is not set, the active fast scroll.
				if (editorView.scrollbarState == 1) {
					editorView.scrollbarState = 0;
					editorView.invalidate();
					return;
				}
				FastScrollView state = editorView.scrollView;
				if (state.active) {
					state.active = false;
					editorView.invalidate();
					return;
				}
				return;
			case (byte) 3:
				PollingView pollingView = (PollingView) this.target;
				if (pollingView.repeatView != null) {
					// Reposting before handling the key makes this repeat every 30 ms for as long
					// as repeatView is non-null; clearing repeatView ends the loop on its next
					// run.
					pollingView.handler.postDelayed(this, 30);
					if (pollingView.handleKey((TextView) pollingView.repeatView)) {
						ViewUtils.tick(20);
					}
					return;
				}
				return;
			case (byte) 4:
				ConfigServerActivity configServerActivity = (ConfigServerActivity) this.target;
				String defaultIp = configServerActivity.automaticLabel;
				String value = configServerActivity.indexPageEdit.getText().toString();
				// Each setting is stored under its key name together with the serverType, so every
				// server type keeps its own values.
				ConfigServerActivity.savePref("index", configServerActivity.serverType, value);
				String customKey = configServerActivity.customKey;
				ConfigServerActivity.savePref("custom_key", configServerActivity.serverType, customKey);
				String auth = StringHelper.of(configServerActivity.authCombo.getSelectedIndex(), "");
				ConfigServerActivity.savePref("auth", configServerActivity.serverType, auth);
				value = StringHelper.of(configServerActivity.sslModeCombo.getSelectedIndex(), "");
				ConfigServerActivity.savePref("ssl_mode", configServerActivity.serverType, value);
				value = configServerActivity.portEdit.getText().toString();
				// A port equal to the default is stored as an empty string.
				if (configServerActivity.defaultPort.equals(value)) {
					value = "";
				}
				ConfigServerActivity.savePref("port", configServerActivity.serverType, value);
				value = configServerActivity.pasvPortEdit.getText().toString();
				ConfigServerActivity.savePref("pasv_port", configServerActivity.serverType, value);
				value = configServerActivity.pasvIpEdit.getText().toString();
				ConfigServerActivity.savePref("pasv_ip", configServerActivity.serverType, value);
				String ip = StringBuilders.appendEntry((ListEntry) configServerActivity.ipCombo.getSelectedItem(), new StringBuilder(), "");
				// When the selected address equals automaticLabel, both ip and ip_name are stored
				// empty.
				boolean isDefaultIp = defaultIp.equals(ip);
				if (isDefaultIp) {
					ip = "";
				}
				ConfigServerActivity.savePref("ip", configServerActivity.serverType, ip);
				value = "" + ((ListEntry) configServerActivity.ipCombo.getSelectedItem()).getSubtitle();
				if (isDefaultIp) {
					value = "";
				}
				ConfigServerActivity.savePref("ip_name", configServerActivity.serverType, value);
				value = MiscUtils.appendText(configServerActivity.timeoutEdit, new StringBuilder(), "");
				// Non-digit timeout text falls back to 300, so "abc" is saved as "300", while "45"
				// is parsed.
				value = StringBuilders.appendInt(TextUtils.isDigitsOnly(value) ? AppContext.parseInt(0, value) : 300, "", new StringBuilder());
				ConfigServerActivity.savePref("timeout", configServerActivity.serverType, value);
				value = Boolean.toString(configServerActivity.tls.isChecked());
				ConfigServerActivity.savePref("tls", configServerActivity.serverType, value);
				value = Boolean.toString(configServerActivity.tls13.isChecked());
				ConfigServerActivity.savePref("allowtls13", configServerActivity.serverType, value);
				// The field is updated before saving so the activity sees the new QR choice at
				// once.
				configServerActivity.qrCodeEnabled = configServerActivity.qrCode.isChecked();
				value = Boolean.toString(configServerActivity.qrCode.isChecked());
				ConfigServerActivity.savePref("qrcode", configServerActivity.serverType, value);
				value = Boolean.toString(configServerActivity.startOnBoot.isChecked());
				ConfigServerActivity.savePref("start_on_boot", configServerActivity.serverType, value);
				Intent intent = new Intent();
				int serverType = configServerActivity.serverType;
				// Widget id that belongs to the configured server type
				int widgetId = serverType == 4 ? 132467
						: serverType == 0 ? 132465 : serverType == 2 ? 132469 : serverType == 3 ? 132472 : serverType == 1 ? 132466 : 132468;
				// Result code -1 is Activity.RESULT_OK, returned with the widget id as the
				// appWidgetId extra.
				configServerActivity.setResult(-1, intent.putExtra("appWidgetId", widgetId));
				return;
			case (byte) 5:
				DateUpdater dateUpdater = (DateUpdater) this.target;
				TextView textView = dateUpdater.dateView;
				try {
					// On success the date is shown in smart format and the calendar is moved to
					// the same time.
					long time = dateUpdater.format.parse(dateUpdater.lastText).getTime();
					textView.setText(LocaleHelper.formatSmartDate(time, true, false));
					dateUpdater.calendar.setTimeInMillis(time);
					return;
				} catch (Throwable e) {
					// Any parse failure, including null text, blanks the view and leaves the
					// calendar unchanged.
					textView.setText("");
					return;
				}
			case (byte) 6:
				HsvColorPicker colorPreference = (HsvColorPicker) this.target;
				CallbackAdapter listener = colorPreference.colorListener;
				// The returned color is discarded; the hex written below comes from the picker
				// held in the listener's payload.
				colorPreference.getColor();
				HsvColorPicker colorPreference2 = (HsvColorPicker) listener.payload;
				// Static flag that records that a color was picked.
				PreferenceActivity.colorPicked = true;
				((EditText) ViewUtils.findById(colorPreference2.getRootView(), R.string.color)).setText(ColorMath.toHex(colorPreference2.getColor(), false, false));
				return;
			case (byte) 7:
				MiEditText miEditText = (MiEditText) this.target;
				try {
					// Toggles between showing and hiding the password text
					boolean passwordHidden = miEditText.getTransformationMethod() instanceof PasswordTransformationMethod;
					// The method is only swapped when it is not already the target one; otherwise
					// the icon and redraw are skipped.
					if (passwordHidden && miEditText.getTransformationMethod() != miEditText.showPasswordMethod) {
						miEditText.setTransformationMethod(miEditText.showPasswordMethod);
					} else if (!passwordHidden && miEditText.getTransformationMethod() != miEditText.hidePasswordMethod) {
						miEditText.setTransformationMethod(miEditText.hidePasswordMethod);
					} else {
						return;
					}
					miEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, passwordHidden ? miEditText.visibleIcon : miEditText.invisibleIcon, null);
					miEditText.postInvalidate();
					return;
				} catch (Throwable e) {
					// Any failure while toggling is logged under the EditText tag rather than
					// thrown.
					Logger3.logError("EditText", StringUtils.describe(e));
					return;
				}
			case (byte) 8:
				// Renders the next animation frame and schedules the following one
				try {
					Object[] objArr;
					GalleryView coverView = (GalleryView) this.target;
					// Only the first matching format flag is used, in this order: gif, webp, apng,
					// avif, tgs, jxl.
					if (coverView.isGif) {
						if (coverView.gifHandle != null && coverView.active) {
							long currentTimeMillis = System.currentTimeMillis();
							objArr = ((GalleryView) this.target).decoder.getInfo(((GalleryView) this.target).gifHandle);
							if (objArr != null && ((GalleryView) this.target).active) {
								((GalleryView) this.target).bitmap = (Bitmap) objArr[1];
								// Delay equals the frame duration from objArr[2] minus the time
								// spent decoding, clamped at 0; a 100 ms frame that took 30 ms to
								// decode is shown again after 70 ms.
								currentTimeMillis = Math.max(0, ((Integer) objArr[2]).intValue() - (System.currentTimeMillis() - currentTimeMillis));
								((GalleryView) this.target).handler.postDelayed(this, currentTimeMillis);
								if (currentTimeMillis >= 0) {
									((GalleryView) this.target).invalidate();
								}
							}
						}
					} else if (coverView.isWebp) {
						if (coverView.webpHandle != null && coverView.active) {
							long currentTimeMillis2 = System.currentTimeMillis();
							objArr = ((GalleryView) this.target).decoder.getInfo(((GalleryView) this.target).webpHandle);
							if (objArr != null && ((GalleryView) this.target).active) {
								((GalleryView) this.target).bitmap = (Bitmap) objArr[1];
								currentTimeMillis2 = Math.max(0, ((Integer) objArr[2]).intValue() - (System.currentTimeMillis() - currentTimeMillis2));
								((GalleryView) this.target).handler.postDelayed(this, currentTimeMillis2);
								if (currentTimeMillis2 >= 0) {
									((GalleryView) this.target).invalidate();
								}
							}
						}
					} else if (coverView.isApng) {
						if (coverView.apngHandle != null && coverView.active) {
							long currentTimeMillis3 = System.currentTimeMillis();
							objArr = ((GalleryView) this.target).decoder.getInfo(((GalleryView) this.target).apngHandle);
							if (objArr != null && ((GalleryView) this.target).active) {
								((GalleryView) this.target).bitmap = (Bitmap) objArr[1];
								currentTimeMillis3 = Math.max(0, ((Integer) objArr[2]).intValue() - (System.currentTimeMillis() - currentTimeMillis3));
								((GalleryView) this.target).handler.postDelayed(this, currentTimeMillis3);
								if (currentTimeMillis3 >= 0) {
									((GalleryView) this.target).invalidate();
								}
							}
						}
					} else if (coverView.isAvif) {
						if (coverView.avifHandle != null && coverView.active) {
							long currentTimeMillis4 = System.currentTimeMillis();
							objArr = ((GalleryView) this.target).decoder.getInfo(((GalleryView) this.target).avifHandle);
							if (objArr != null && ((GalleryView) this.target).active) {
								((GalleryView) this.target).bitmap = (Bitmap) objArr[1];
								currentTimeMillis4 = Math.max(0, ((Integer) objArr[2]).intValue() - (System.currentTimeMillis() - currentTimeMillis4));
								((GalleryView) this.target).handler.postDelayed(this, currentTimeMillis4);
								if (currentTimeMillis4 >= 0) {
									((GalleryView) this.target).invalidate();
								}
							}
						}
					} else if (coverView.isTgs) {
						if (coverView.tgsHandle != null && coverView.active) {
							long currentTimeMillis5 = System.currentTimeMillis();
							objArr = ((GalleryView) this.target).decoder.getInfo(((GalleryView) this.target).tgsHandle);
							if (objArr != null && ((GalleryView) this.target).active) {
								((GalleryView) this.target).bitmap = (Bitmap) objArr[1];
								currentTimeMillis5 = Math.max(0, ((Integer) objArr[2]).intValue() - (System.currentTimeMillis() - currentTimeMillis5));
								((GalleryView) this.target).handler.postDelayed(this, currentTimeMillis5);
								if (currentTimeMillis5 >= 0) {
									((GalleryView) this.target).invalidate();
								}
							}
						}
					} else if (coverView.isJxl && coverView.jxlHandle != null && coverView.active) {
						long currentTimeMillis6 = System.currentTimeMillis();
						objArr = ((GalleryView) this.target).decoder.getInfo(((GalleryView) this.target).jxlHandle);
						if (objArr != null && ((GalleryView) this.target).active) {
							((GalleryView) this.target).bitmap = (Bitmap) objArr[1];
							currentTimeMillis6 = Math.max(0, ((Integer) objArr[2]).intValue() - (System.currentTimeMillis() - currentTimeMillis6));
							((GalleryView) this.target).handler.postDelayed(this, currentTimeMillis6);
							if (currentTimeMillis6 >= 0) {
								((GalleryView) this.target).invalidate();
								return;
							}
							return;
						}
						return;
					} else {
						return;
					}
				} catch (Throwable e) {
					// Any exception, including a bad cast of the frame info, is logged and ends
					// the loop because nothing is reposted.
					Logger3.logException("GalleryView", "RenderTask", e);
				}
				return;
			case (byte) 9:
				FastScroller sliderView = (FastScroller) this.target;
				// Starts a drag, places the thumb using the scale truncated to an int, then clears
				// dragging so the drag does not stay open.
				sliderView.beginDrag();
				sliderView.updateThumbPosition(true, (int) sliderView.scale);
				sliderView.dragging = false;
				return;
			case (byte) 10:
				MiTabBar miTabBar = (MiTabBar) this.target;
				// Auto-scroll runs only while a tab is being dragged toward an edge, so
				// autoScrollDirection is non-zero and dragTarget is set.
				if (miTabBar.tabScroller != null && miTabBar.autoScrollDirection != 0) {
					if (miTabBar.dragTarget != null) {
						int scrollX = miTabBar.tabScroller.getScrollX();
						miTabBar.tabScroller.scrollBy(miTabBar.autoScrollDirection * Dimens.size10, 0);
						// The real scrolled distance can be less than requested, or 0 at the
						// scroller's edge.
						int scrolled = miTabBar.tabScroller.getScrollX() - scrollX;
						if (scrolled != 0) {
							// dragX moves by the same amount as the content so the dragged tab
							// stays under the finger before reordering.
							miTabBar.reorderByDrop(miTabBar.dragX += (float) scrolled, miTabBar.dragTarget);
						}
						// Polls every 16 ms while the drag lasts, even when the edge stops further
						// scrolling.
						miTabBar.scrollHandler.postDelayed(this, 16);
						return;
					}
					return;
				}
				return;
			default:
				// The task is posted while holding Connector.lock, so connector.current is read
				// under the same lock.
				synchronized (Connector.lock) {
					Connector connector = (Connector) this.target;
					connector.post(new DelayedTask(this, connector.current, (byte) 2));
				}
				return;
		}
	}
}
