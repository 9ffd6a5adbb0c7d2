/*
 * Shows a file's bytes as a hex dump in a list. loadUri clears the adapter, shows the spinner,
 * creates a new row token and starts a background task for the intent's URI. formatHex turns bytes
 * into rows made of an 8-digit offset, 32 hex digits and a text column, and ends each row with
 * that token. getCharWidth finds the largest text size at which a 58-character row fits across the
 * screen; the result is cached until the configuration changes.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

import libs.ActivityHost;
import libs.ListEntry;
import libs.AppLogger;
import libs.AppUtils2;
import libs.ByteStream;
import libs.DeviceInfo;
import libs.Dimens2;
import libs.DisplayUtils;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ResourceIds;
import libs.FileEntry7;
import libs.ByteOrder2;
import libs.IoUtils;
import libs.HexLineClickListener;
import libs.HexUtils;
import libs.InterruptibleThread;
import libs.LocaleHelper;
import libs.MenuClickListener;
import libs.MenuItemAdapter;
import libs.StringUtils;
import libs.TaskDispatcher;
import libs.TextGridAdapter;
import libs.ThemeUtils;
import libs.ViewClickListener2;
import libs.ViewUtils;

public class HexViewerActivity extends ActivityHost {
	public static final int defaultValue = 0;
	public FileEntry7 file;
	public MiListView listView;
	public MiCircleView loadingView;
	public TextView emptyView;
	public InterruptibleThread loadThread;
	/**
	 * Two random UUIDs joined into 72 characters, made again on each load and appended after every
	 * row by formatHex.
	 */
	public String uniqueId;
	public final ViewClickListener2 clickListener = new ViewClickListener2(this, (byte) 2);
	public final MenuClickListener menuClickListener = new MenuClickListener(this, (byte) 7);

	/**
	 * Cached text size; null means it must be measured again.
	 */
	public Float charWidth;
	public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public final void loadUri(Intent intent) {
		// Clearing the adapter first removes the previous file's rows while the new one loads.
		listView.setAdapter(null);
		setLoading(true);

		// Set before the loader starts, so rows built for this load use the new token.
		uniqueId = UUID.randomUUID().toString() + UUID.randomUUID().toString();

		String inputURI = IoUtils.getUriString(ViewUtils.getUri(intent));
		AppLogger.debug("HexViewerAct", "Uri: " + inputURI);

		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
		}

		loadThread = new InterruptibleThread(new TaskDispatcher(this, inputURI, (byte) 13));
		loadThread.start();
	}

	/**
	 * Width is the screen's y size in landscape and x otherwise, minus a size10 margin. The size
	 * rises from 8.0 in steps of 0.5 until 58 widths of "0" no longer fit, and the step before
	 * that is kept; for example, if 12.5 first overflows, 12.0 is cached. If 8.0 already
	 * overflows, 7.5 is returned.
	 */
	public final float getCharWidth() {
		if (charWidth == null) {
			final float width = (landscape ? DisplayUtils.getScreenSize().y : DisplayUtils.getScreenSize().x) - DisplayUtils.size10;

			// The monospaced typeface makes one "0" a fair width for every character.
			textPaint.setTypeface(ThemeUtils.monoTypeface);

			for (float c = 8.0f; true; c += 0.5f) {
				textPaint.setTextSize(c);
				// One row: 8 offset digits, 32 hex digits, 16 characters and two separators
				if (textPaint.measureText("0") * 58.0f > width) {
					charWidth = c - 0.5f;
					break;
				}
			}
		}
		return charWidth;
	}

	/**
	 * Print is the only item, so the menu is empty on devices that can't print.
	 */
	public final void showMenu() {
		final ArrayList<ListEntry> menus = new ArrayList<ListEntry>();
		menus.add(new ListEntry(R.id.menu_print, null, LocaleHelper.getString(R.string.print)));

		for (final Iterator<ListEntry> i = menus.iterator(); i.hasNext();) {
			final ListEntry en = i.next();

			if (en.itemId == R.id.menu_print) {
				if (!DeviceInfo.isPrintingSupported()) {
					i.remove();
				}
				continue;
			}

			en.title = StringUtils.appendLabel(en.title, new StringBuilder(), "…");
		}

		final MenuItemAdapter adapter = new MenuItemAdapter(this, menus, Dimens2.popup_item_height, 0);
		popup.setAdapter(adapter);
		popup.setItemClickListener(menuClickListener);
		popup.show(findViewById(R.id.overflow));
	}

	public final void setLoading(boolean b) {
		loadingView.setVisibility(b ? View.VISIBLE : View.GONE);
		if (b) {
			loadingView.show();
		}
		else {
			loadingView.hide();
		}

		emptyView.setVisibility(!b && listView.getAdapter() != null && listView.getAdapter().isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads 16-byte chunks until read returns -1. For 20 bytes that gives two rows: offset 0 with
	 * 32 hex digits, then offset 16 with 8 digits and padding. If the first read returns -1, the
	 * result is empty.
	 */
	public final String formatHex(byte[] data) {
		final ByteStream inStream = new ByteStream(data);

		final byte[] inBuff = new byte[16];
		final StringBuilder sb = new StringBuilder();

		int index = 0;
		while (true) {
			final int count = inStream.read(inBuff, 0, 16);
			if (count == -1) {
				break;
			}

			// Decodes the chunk with the platform default charset to form the text column.
			final String ascii = new String(inBuff, 0, count);
			HexUtils.appendHex(index, 8, sb, " ");

			String hex = ByteOrder2.toHex(Arrays.copyOf(inBuff, count));
			// Pads a short last row to 32 columns so its text column lines up; 5 bytes give 10
			// digits plus 22 spaces.
			if (hex.length() != 32) {
				final char[] chars = new char[32 - hex.length()];
				Arrays.fill(chars, ' ');
				hex += new String(chars);
			}
			sb.append(hex + " " + ascii).append(uniqueId);

			index += 16;
		}

		return sb.toString();
	}

	@Override
	public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resetting the cache makes the next getCharWidth measure again for the new orientation,
		// and the adapter refresh redraws the rows at that size.
		charWidth = null;

		if (listView != null && listView.getAdapter() != null) {
			((TextGridAdapter) listView.getAdapter()).notifyDataSetChanged();
			listView.invalidateViews();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.page_hex_viewer);
		setTitle(LocaleHelper.getString(R.string.hex_viewer));

		listView = (MiListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new HexLineClickListener());

		loadingView = (MiCircleView) findViewById(R.id.loading_view);

		emptyView = (TextView) findViewById(R.id.dialog_empty_view);
		emptyView.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		emptyView.setText(LocaleHelper.getString(R.string.no_item));

		initToolbar(false, clickListener, R.string.exit);

		final ImageView vOverflow = (ImageView) findViewById(R.id.overflow);
		vOverflow.setTag(LocaleHelper.getString(R.string.menu));
		ViewUtils.setBackground(vOverflow, ThemeUtils.getPopupListItemBackground());
		vOverflow.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_overflow_main, false));
		vOverflow.setScaleType(ImageView.ScaleType.CENTER);
		vOverflow.setOnClickListener(clickListener);
		vOverflow.setOnLongClickListener(longClickListener);
		vOverflow.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth - DisplayUtils.size5, LinearLayout.LayoutParams.MATCH_PARENT));

		applyWindowFlags();

		// Called before loadUri, because both touch the spinner and the empty view found above.
		setLoading(false);
		loadUri(getIntent());
	}

	@Override
	public final void onDestroy() {
		loadingView.hide();

		// Stops the loader so it doesn't keep working after the activity is gone.
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
		}

		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				break;
			// Menu toggles the popup and returns false; Back and all other keys go to the
			// superclass.
			case KeyEvent.KEYCODE_MENU:
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				} else {
					showMenu();
				}
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent replaces the dump with a fresh load.
		loadUri(intent);
	}
}
