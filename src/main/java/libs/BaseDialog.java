/*
 * Builds the app's themed, title-less dialogs on top of a BaseActivity. It styles the header, body
 * and footer of the dialog layout and offers builder methods that create labels, inputs, check
 * boxes, radio groups, combos, bars and rows, then append them to the body. setupLayout, usually
 * reached through setDefaultTitle or setTitleRes, must run once the dialog holds that layout and
 * before any builder or button method, because it resolves contentView, okButton, cancelButton and
 * progressCircle. Each added view goes through addToContainer, which places it in the open row,
 * else secondaryRow, else contentView. OK, cancel and close clicks all go to onClick, which picks
 * a listener and decides whether to dismiss; show and dismiss toggle a running flag kept on the
 * activity.
 */
package libs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan.Standard;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiButton;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiImageView;
import com.fenbemex.widgets.MiRulerBar;
import com.fenbemex.widgets.MiScrollView;
import com.fenbemex.widgets.MiSeekBar;
import com.fenbemex.widgets.MiTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public abstract class BaseDialog extends Dialog implements OnClickListener, OnKeyListener {

	public static final int DEFAULT_VALUE = 0;
	public final BaseActivity activity;
	public final LayoutInflater inflater;

	/**
	 * Set by showForced; it lets show() proceed while another dialog's running flag is set, and
	 * turns on the 500 ms throttle in show().
	 */
	public boolean pendingShow;

	public ViewGroup contentView;
	/**
	 * Fallback target for addToContainer when no row is open; views go here before contentView.
	 */
	public LinearLayout secondaryRow;
	public MiCircleView progressCircle;
	public MiButton okButton;
	public MiButton cancelButton;
	public OnEditorActionListener editorActionListener;
	public View.OnClickListener okListener;
	public View.OnClickListener cancelListener;
	/**
	 * The input most recently created with focus; dismiss and onClick hide the keyboard for it.
	 */
	public MiEditText lastEditText;
	/**
	 * Set by addToContainer to the view it added last.
	 */
	public View lastView;
	/**
	 * With pendingShow, skips show()'s 500 ms throttle.
	 */
	public boolean forceShow;
	/**
	 * Mirrors the value passed to setCanceledOnTouchOutside; setCancelTextRes reads it to hide the
	 * cancel button on tablets.
	 */
	public boolean canceledOnTouch;
	/**
	 * Mirrors setCancelable and decides whether the tablet close button is shown.
	 */
	public boolean cancelable;
	/**
	 * Open row set by createRow; while non-null it receives every view addToContainer places.
	 */
	public LinearLayout currentRow;
	public ImageView closeButton;

	/**
	 * When false, onClick leaves the dialog open after running the OK listener.
	 */
	public boolean dismissOnOk = true;
	public boolean dismissOnCancel = true;
	public View.OnClickListener closeListener;
	/**
	 * positiveListener, onPositive and negativeListener are read by onClick only to fill
	 * okListener and cancelListener when those are null.
	 */
	public View.OnClickListener positiveListener;
	public View.OnClickListener onPositive;
	public View.OnClickListener negativeListener;
	/**
	 * When false, onClick forces dismissOnOk to false before handling a click.
	 */
	public boolean autoDismiss = true;

	/**
	 * The context must be a BaseActivity, or the cast throws ClassCastException. The window style
	 * uses the animated or non-animated dialog theme, depending on the stored animation setting.
	 */
	public BaseDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
		super(context, AppImpl.storage.isAnimations() ? R.style.Dialog : R.style.Dialog_NoAnimation);
		activity = ((BaseActivity) context);
		// A window feature has to be requested before content is set, so this step cannot move
		// after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These calls reach this class's overrides, which also record the flags. closeButton is
		// still null here, so updateCloseVisibility does nothing yet.
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		setCancelable(cancelable);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Colours, sizes and start-aligns the part after the first colon. For "Size: 12 KB", the colon
	 * is at 4 and start becomes 5, so the spans cover " 12 KB" (5 to 11). Text with no colon, or
	 * with the colon as its last character, comes back unchanged as the plain String.
	 */
	public static CharSequence highlightSecondary(String text) {
		int start = text.indexOf(":");

		// ++start runs only when a colon was found, because of the short-circuit. It moves start
		// past the colon, and the length test then requires at least one character after it.
		if (start >= 0 && text.length() > ++start) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			ssb.setSpan(new ForegroundColorSpan(ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000")), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(DisplayUtils.mediumTextSize), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new Standard(Alignment.ALIGN_NORMAL), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}

		return text;
	}

	/**
	 * Searches from ref's grandparent, so ref must sit at least two levels below a View. A missing
	 * id gives null.
	 */
	public static View findSiblingView(View ref, int id) {
		return ((View) ref.getParent().getParent()).findViewById(id);
	}

	/**
	 * Builds one CharFilter over a set of character codes: the set of strictNameFilters without 34
	 * and 124.
	 */
	public static InputFilter[] fileNameFilters() {
		HashSet<Integer> illegal = new HashSet<Integer>();

		illegal.add(47);
		illegal.add(58);
		illegal.add(42);
		illegal.add(63);
		illegal.add(60);
		illegal.add(62);

		illegal.add(13);
		illegal.add(10);

		return new InputFilter[] {
				new CharFilter(illegal, false)
		};
	}

	public static void setTypefaceText(View v, int id, CharSequence text) {
		TextView view = (TextView) v.findViewById(id);
		view.setTypeface(ThemeUtils.typeface);
		view.setText(text);
	}

	/**
	 * Returns true when the field is empty, that is, when validation fails. It then focuses the
	 * field and shows the error string resource as a short toast. It returns false when there is
	 * text.
	 */
	public static boolean validateNotEmpty(Activity activity, EditText view, int error) {
		if (StringUtils2.isEmpty(view.getText())) {
			view.requestFocus();
			view.requestFocusFromTouch();
			ToastUtils.showToast(activity, error, Toast.LENGTH_SHORT, false);
			return true;
		}
		return false;
	}

	public static InputFilter[] strictNameFilters() {
		HashSet<Integer> illegal = new HashSet<Integer>();

		// / : * ? " < > |
		illegal.add(47);
		illegal.add(58);
		illegal.add(42);
		illegal.add(63);
		illegal.add(60);
		illegal.add(62);
		illegal.add(34);
		illegal.add(124);

		illegal.add(13);
		illegal.add(10);
		return new InputFilter[] {
				new CharFilter(illegal, false)
		};
	}

	/**
	 * Passes true as CharFilter's second argument, where the preset filter builders pass false.
	 */
	public static CharFilter customCharFilter(HashSet<Integer> illegal) {
		return new CharFilter(illegal, true);
	}

	/**
	 * Keeps only 47, 13 and 10 of the fileNameFilters set.
	 */
	public static InputFilter[] pathFilters() {
		HashSet<Integer> illegal = new HashSet<Integer>();

		illegal.add(47);
		illegal.add(13);
		illegal.add(10);
		return new InputFilter[] {
				new CharFilter(illegal, false)
		};
	}

	/**
	 * Any TextView subclass, such as EditText, Button or CheckBox, is recoloured too. Leaves that
	 * are not TextViews stay as they are, and a root that is neither a group nor a TextView is
	 * ignored.
	 */
	public static void setTextColorRecursive(View v, int color) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int c = vg.getChildCount();
			for (int i = 0; i < c; i++) {
				View cv = vg.getChildAt(i);
				if (cv instanceof TextView) {
					((TextView) cv).setTextColor(color);
				} else if (cv instanceof ViewGroup) {
					setTextColorRecursive(cv, color);
				}
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
	}

	/**
	 * Needs okButton from setupLayout. Both branches pass text.toString(), so any spans are
	 * dropped. With ThemeUtils.allCaps the text is upper-cased in the default locale.
	 */
	public final void setOkText(CharSequence text) {

		if (text == null) {
			okButton.setText(null);
		} else {
			okButton.setText(!ThemeUtils.allCaps ? text.toString() : text.toString().toUpperCase(Locale.getDefault()));
		}
	}

	/**
	 * Builds and styles a label but does not add it; addLabelView does the adding. width is the
	 * layout width, and bot and top are the vertical margins.
	 */
	public final MiTextView addLabel(int id, int width, int bot, int top, CharSequence text, boolean alt) {

		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = bot;
		lp.topMargin = top;
		lp.leftMargin = 0;
		lp.rightMargin = 0;

		MiTextView view = new MiTextView(activity);

		view.setId(id);
		view.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		view.setLayoutParams(lp);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.primaryTextSize);
		view.setMovementMethod(LinkMovementMethod.getInstance());

		if (!StringUtils2.isEmpty(text)) {

			// Each URLSpan on the caller's own Spannable is replaced in place by a ColoredLinkSpan
			// in the theme link colour over the same range. Any failure is logged under LABEL_URL,
			// and the text is still set below.
			if (text instanceof Spannable) {
				try {
					URLSpan spans[] = ((Spannable) text).getSpans(0, text.length(), URLSpan.class);
					if (spans.length > 0) {
						int color = ThemeUtils.getColor("TEXT_LINK", "#000000");
						for (URLSpan span : spans) {
							int start = ((Spannable) text).getSpanStart(span);
							int end = ((Spannable) text).getSpanEnd(span);
							((Spannable) text).removeSpan(span);// remove old
							((Spannable) text).setSpan(new ColoredLinkSpan(this, color, span), start, end, 0);// add colored link
						}
					}

				} catch (Throwable th) {
					AppLogger.errorTagged("LABEL_URL", StringUtils2.stackTraceOf(th));
				}
			}

			// With alt false, the text goes through highlightSecondary on its toString(), which
			// loses every span, including the coloured links made above. Only alt true keeps them.
			view.setText(!alt ? highlightSecondary(text.toString()) : text);
		}

		ViewUtils.setClickable(view, true);
		view.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	/**
	 * Collects leaf views depth-first in child order; the ViewGroups themselves are never added.
	 * Only the first vararg is used, and with none the search starts at contentView.
	 */
	public final ArrayList<View> getAllViews(ViewGroup... groups) {
		ViewGroup main = groups.length > 0 ? groups[0] : contentView;
		ArrayList<View> result = new ArrayList<View>();
		int c = main.getChildCount();
		for (int i = 0; i < c; i++) {
			View cv = main.getChildAt(i);
			if (cv instanceof ViewGroup) {
				result.addAll(getAllViews((ViewGroup) cv));
			} else {
				result.add(cv);
			}
		}
		return result;
	}

	/**
	 * An empty title hides the header; otherwise the title goes through setTitleWithSubtitle and
	 * the header gets the themed background.
	 */
	public final void setHeader(String title) {
		View headerView = findViewById(R.id.dialog_header);
		if (!StringUtils2.isEmpty(title)) {
			setTitleWithSubtitle(title, null);

			ViewUtils.setBackground(headerView, ThemeUtils.getDrawable(IconRes.bg_dialog_header, false, false));
			// Padding is added to the current values, so a second call widens it again.
			// Left-to-right phone: both sides gain combinedSpacing. Left-to-right tablet: left
			// only. Right-to-left tablet: right only. Right-to-left phone: both sides.
			headerView.setPadding(headerView.getPaddingLeft() + (LocaleHelper.isRtl() && DeviceInfo.isTablet() ? 0 : DisplayUtils.combinedSpacing), headerView.getPaddingTop(), headerView.getPaddingRight() + (LocaleHelper.isRtl() || !DeviceInfo.isTablet() ? DisplayUtils.combinedSpacing : 0), headerView.getPaddingBottom());
		} else {
			headerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same walk as getAllViews, but keeps only TextViews, which include EditTexts, buttons and
	 * check boxes.
	 */
	public final ArrayList<TextView> getTextViews(ViewGroup... groups) {
		ViewGroup main = groups.length > 0 ? groups[0] : contentView;
		ArrayList<TextView> result = new ArrayList<TextView>();
		int c = main.getChildCount();
		for (int i = 0; i < c; i++) {
			View cv = main.getChildAt(i);
			if (cv instanceof ViewGroup) {
				result.addAll(getTextViews((ViewGroup) cv));
			} else if (cv instanceof TextView) {
				result.add((TextView) cv);
			}
		}
		return result;
	}

	/** A text button at the end of the header, beside the title. */
	public final void addHeaderButton(int label, View.OnClickListener listener) {
		TextView button = new TextView(activity);
		button.setText(LocaleHelper.getString(label));
		button.setTypeface(ThemeUtils.boldTypeface);
		button.setTextColor(ThemeUtils.getColor("TEXT_POPUP_HEADER", "#000000"));
		button.setGravity(Gravity.CENTER);
		button.setPadding(DisplayUtils.size10, DisplayUtils.size5, DisplayUtils.size10, DisplayUtils.size5);
		// Appended after the header's existing children, so it follows the title in layout order.
		button.setOnClickListener(listener);
		((ViewGroup) findViewById(R.id.dialog_header)).addView(button,
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * setTextOf takes the text first and the view id second, so the arguments swap here.
	 */
	public final void setBoldText(int id, int msg) {
		setTextOf(LocaleHelper.getString(msg), id, true);
	}

	/**
	 * A null bg, src or listener leaves that part at its default. CENTER_INSIDE with adjusted
	 * bounds scales the image down to fit width by height, never up.
	 */
	public final MiImageView addImageButton(int id, Drawable bg, Drawable src, int width, int height, View.OnClickListener listener) {
		LayoutParams lp = new LayoutParams(width, height);

		MiImageView ib = new MiImageView(activity);
		ib.setId(id);
		if (bg != null) {
			ViewUtils.setBackground(ib, bg);
		}
		if (src != null) {
			ib.setImageDrawable(src);
		}
		if (listener != null) {
			ib.setOnClickListener(listener);
		}
		ib.setLayoutParams(lp);
		ib.setAdjustViewBounds(true);
		ib.setScaleType(ScaleType.CENTER_INSIDE);
		addToContainer(ib, null);
		return ib;
	}

	public final void addPlainText(int id, CharSequence text) {
		addMessageView(id, text, true, LayoutParams.MATCH_PARENT);
	}

	/**
	 * id serves both as the view id and as the string resource for the hint. The field fills the
	 * row (weight 1, full width).
	 */
	public final MiEditText addPasswordInput(int id, String value) {
		return addInput(id, LocaleHelper.getString(id), true, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, value, null, null, -1, -1, false, LayoutParams.MATCH_PARENT, null, true, false);
	}

	/**
	 * Only GONE hides the separator, so an INVISIBLE button still counts as shown. Both buttons
	 * must already be resolved by setupLayout.
	 */
	public final void updateButtonSeparator() {
		if (okButton.getVisibility() == View.GONE || cancelButton.getVisibility() == View.GONE) {
			findViewById(R.id.button_separator).setVisibility(View.GONE);
		} else {
			findViewById(R.id.button_separator).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs a TextView with this id in the dialog layout; bold keeps the theme typeface and adds
	 * the BOLD style.
	 */
	public final TextView setTextOf(String text, int id, boolean bold) {
		TextView textView = (TextView) findViewById(id);
		if (bold) {
			textView.setTypeface(ThemeUtils.typeface, Typeface.BOLD);
		} else {
			textView.setTypeface(ThemeUtils.typeface);
		}
		textView.setText(text);
		return textView;
	}

	/**
	 * 1001 keeps the default background in createTextView. The item gets a size10 bottom margin,
	 * left-aligned text and wrap-content width.
	 */
	public final void addButtonItem(int id, String caption, View.OnClickListener actionListener) {
		createTextView(id, caption, 1001, actionListener, null, null, 0, DisplayUtils.size10, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Same depth-first walk as getAllViews, keeping only EditTexts.
	 */
	public final ArrayList<EditText> getEditTexts(ViewGroup... groups) {
		ViewGroup main = groups.length > 0 ? groups[0] : contentView;
		final ArrayList<EditText> result = new ArrayList<EditText>();
		int c = main.getChildCount();
		for (int i = 0; i < c; i++) {
			View child = main.getChildAt(i);
			if (child instanceof ViewGroup) {
				result.addAll(getEditTexts((ViewGroup) child));
			} else if (child instanceof EditText) {
				result.add((EditText) child);
			}
		}
		return result;
	}

	/**
	 * The separator is re-evaluated after every visibility change, so it disappears as soon as
	 * either button is gone.
	 */
	public final void setOkVisible(boolean visible) {
		okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateButtonSeparator();
	}

	/**
	 * The spans assume the built text is title, one space, then subtitle. For "Copy" and "3
	 * items", the text is "Copy 3 items", start is 5 and the subtitle spans cover 5 to 12. The
	 * header colour always covers 0 to 4. title must not be null.
	 */
	public final void setTitleWithSubtitle(String title, String subTitle) {
		SpannableStringBuilder ssb;
		if (!StringUtils2.isEmpty(subTitle)) {
			String text = StringUtils.build(title, " ", subTitle);
			int start = title.length() + 1;
			ssb = new SpannableStringBuilder(text);
			ssb.setSpan(new ForegroundColorSpan(ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000")), start, subTitle.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(DisplayUtils.primaryTextSize), start, subTitle.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ssb = new SpannableStringBuilder(title);
		}

		ssb.setSpan(new ForegroundColorSpan(ThemeUtils.getColor("TEXT_POPUP_HEADER", "#000000")), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView titleView = (TextView) findViewById(R.id.dialog_title);

		titleView.setTypeface(ThemeUtils.boldTypeface);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.titleTextSize);
		titleView.setText(ssb);
	}

	/**
	 * After this, every added view goes into the new row, nested in whatever container was
	 * current. Nothing in this class sets currentRow back to null.
	 */
	public final void startRow() {
		createRow(0, LayoutParams.MATCH_PARENT);
	}

	public final void setOkTextRes(int msg) {
		setOkText(LocaleHelper.getString(msg));
	}

	public final MiTextView addTextLabel(int id, String text) {
		return addLabelView(id, text, false, LayoutParams.MATCH_PARENT, 0);
	}

	/**
	 * Stores the running state in activity.stopped; isInputShown reads the same field, and show()
	 * and dismiss() set it.
	 */
	public void setRunning(boolean running) {
		activity.stopped = running;
	}

	/**
	 * A value of zero or less hides the icon and realigns the title: to the start side on tablets,
	 * centred on phones. A positive value is a themed drawable id.
	 */
	public final void setIcon(int icon) {
		ImageView iconView = (ImageView) findViewById(R.id.dialog_icon);
		if (icon <= 0) {
			iconView.setVisibility(View.GONE);
			if (DeviceInfo.isTablet())
				((TextView) findViewById(R.id.dialog_title)).setGravity(Gravity.CENTER_VERTICAL | (LocaleHelper.isRtl() ? Gravity.RIGHT : Gravity.LEFT));
			else
				((TextView) findViewById(R.id.dialog_title)).setGravity(Gravity.CENTER);

		} else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(ThemeUtils.getDrawable(icon, false, false));
		}
	}

	public final void setCancelVisible(boolean visible) {
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateButtonSeparator();
	}

	/**
	 * Builds an input from an inflated text_input layout without adding it. It sets margins,
	 * gravity, filters, key listener, text, hint, selection, the IME Done action and focus, in
	 * that order. addInput adds the result to the container.
	 */
	public final MiEditText createInput(int id, String label, boolean enabled, int inputType, CharSequence value, InputFilter[] filters, String digits, int selStart, int selEnd, boolean focus, int width, TextWatcher textWatcher, boolean fill, boolean center) {

		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = DisplayUtils.size10;
		if (fill) {
			lp.weight = 1;
		}
		// Inflated with a null parent, so layout attributes from the file are not applied; the
		// LayoutParams set next are the ones used.
		MiEditText edit = (MiEditText) inflater.inflate(R.layout.text_input, null);

		edit.setLayoutParams(lp);

		edit.setId(id);
		int gravity = Gravity.CENTER_VERTICAL;
		if (center)
			gravity = Gravity.CENTER;
		if (filters != null)
			edit.setFilters(filters);

		// A negative inputType keeps the type from the inflated layout.
		if (inputType >= 0) {
			edit.setInputType(inputType);
			// Multi-line types get at most 10 visible lines and top gravity, so text starts at the
			// top of the box.
			if (((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {

				edit.setMaxLines(10);
				gravity |= Gravity.TOP;
			}
		}
		edit.setGravity(gravity);

		if (!StringUtils2.isEmpty(digits)) {
			edit.setKeyListener(DigitsKeyListener.getInstance(digits));
		}
		if (!StringUtils2.isEmpty(value)) {
			edit.setText(value);
		}
		// The label is both the hint and the accessibility description.
		if (!StringUtils2.isEmpty(label)) {
			String code = AppImpl.storage.getDefaultLocale();
			// "" + code turns a null locale into "null", so a missing locale counts as non-English
			// and the hint stays as given.
			if (("" + code).toLowerCase(Locale.ROOT).startsWith("en")) {
				edit.setHint(StringUtils2.capitalizeWords(label));
			} else {
				edit.setHint(label);
			}
			edit.setContentDescription(label);
		}
		if (textWatcher != null)
			edit.addTextChangedListener(textWatcher);

		// The range must be ordered and fit the initial text. With "abc", (1,3) is applied and
		// (2,5) is skipped. Any exception from setSelection is swallowed.
		if (selStart >= 0 && selEnd >= 0 && selEnd >= selStart && edit.getText().length() >= selEnd) {
			try {
				edit.setSelection(selStart, selEnd);
			} catch (Throwable e) {
			}
		}

		try {
			edit.setImeActionLabel(LocaleHelper.getString(R.string.done), EditorInfo.IME_ACTION_DONE);
			edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			// All inputs share one listener, created lazily around okButton.
			edit.setOnEditorActionListener(getEditorActionListener());
		} catch (Throwable e) {
		}

		// password fields get cursor and handle reset
		if (DeviceInfo.hasFeature() && inputType >= 0 && (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
			AccessibilityUtils.setCursorColor(edit, Color.TRANSPARENT);
			AccessibilityUtils.setHandleColor(edit, Color.TRANSPARENT);
		}

		if (!enabled) {
			edit.setEnabled(false);
		}

		// The focused field becomes lastEditText, so later dismiss and onClick calls hide the
		// keyboard for it. A runnable follows 300 ms after the focus request.
		if (focus) {
			lastEditText = edit;
			edit.requestFocus();
			edit.postDelayed(new ActionRunnable2(this, (byte) 3), 300);
		}
		return edit;
	}

	/**
	 * bg is 1001 for the default background; any other value is used as a colour for a
	 * ColorDrawable. The view is added to the container and also returned.
	 */
	public final TextView createTextView(int id, CharSequence caption, int bg, View.OnClickListener onClickListener, GradientDrawable cd, Integer tag, int sideMargin, int bottomMargin, int topMargin, int gravity, int width) {
		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin;
		lp.bottomMargin = bottomMargin;
		lp.rightMargin = sideMargin;
		lp.leftMargin = sideMargin;

		TextView tv = new TextView(activity);
		tv.setTypeface(ThemeUtils.typeface);
		tv.setId(id);
		// 1001 keeps the default background
		if (bg != 1001) {
			ViewUtils.setBackground(tv, new ColorDrawable(bg));
		}
		tv.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		tv.setText(caption);
		tv.setLayoutParams(lp);
		tv.setGravity(gravity);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.primaryTextSize);
		if (tag != null) {
			tv.setTag(tag);
		}
		if (onClickListener != null) {
			tv.setOnClickListener(onClickListener);
		}
		if (cd != null) {
			// cd goes on the left edge with size5 padding between the icon and the text.
			tv.setCompoundDrawablesWithIntrinsicBounds(cd, null, null, null);
			tv.setCompoundDrawablePadding(DisplayUtils.size5);
		}
		tv.setContentDescription(caption);
		addToContainer(tv, null);
		return tv;
	}

	/**
	 * Each id is both a button id and a string resource. The stored selection is read from prefs
	 * under "RADIO_" + prefId as a hash of the resource name, with 0 when prefId is empty. In
	 * two-column mode the buttons are paired into LinearLayout rows.
	 */
	public final CheckGroup addRadioGroup(String prefId, RadioGroup.OnCheckedChangeListener listener, boolean singleColumn, int... ids) {

		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
		if (singleColumn) {
			// Single-column groups get a size10 bottom margin and a size10 + size5 left margin.
			lp1.bottomMargin = lp1.leftMargin = DisplayUtils.size10;
			lp1.leftMargin += DisplayUtils.size5;
		}

		// Added before its params are set; the setLayoutParams call below replaces what addView
		// assigned.
		CheckGroup radioGroup = new CheckGroup(activity);
		addToContainer(radioGroup, null);
		radioGroup.setOrientation(LinearLayout.VERTICAL);
		radioGroup.setLayoutParams(lp1);
		radioGroup.setGravity(Gravity.TOP);
		radioGroup.setOnCheckedChangeListener(new PrefRadioListener(prefId, listener));

		if (ids.length > 0) {

			int color = ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000");
			int selId;
			if (StringUtils2.isEmpty(prefId)) {
				selId = 0;
			} else {
				selId = AppImpl.storage.prefs.getInt("RADIO_" + prefId, 0);
			}

			LayoutParams lp;
			if (singleColumn)
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
			else
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			for (int index = 0; index < ids.length; index++) {
				int vn = ids[index];
				// The stored value is compared with this hash of the id's resource name, so a
				// renamed resource no longer matches the saved choice.
				int ih = StringUtils2.hashString(LocaleHelper.getResourceName(vn));
				if (singleColumn) {

					radioGroup.addView(createRadioButton(vn, color, lp));
					if (ih == selId) {
						radioGroup.check(vn);
					}

				} else {
					// two buttons per row
					LinearLayout rowLayout = new LinearLayout(activity);
					rowLayout.addView(createRadioButton(vn, color, lp));
					// vn becomes -1 when the first button of the pair is not the stored one, so
					// the check at the end of the pair only fires on a match.
					if (ih != selId) {
						vn = -1;
					}
					// Consumes the pair's second id; with an odd count, the last button gets a row
					// of its own and the loop ends.
					index++;
					if (index >= ids.length) {
						radioGroup.addView(rowLayout);
						if (ih == selId) {
							radioGroup.check(vn);
						}
						break;
					}

					int vn2 = ids[index];
					// If the second button matches, it becomes the one to check.
					if (StringUtils2.hashString(LocaleHelper.getResourceName(vn2)) == selId) {
						vn = vn2;
					}
					rowLayout.addView(createRadioButton(vn2, color, lp));

					radioGroup.addView(rowLayout);
					if (vn > 0)
						radioGroup.check(vn);

				}

			}

			// When nothing matched the stored hash, the first id is checked, so a group with ids
			// always starts with one selection. With ids {A, B, C} and a stored hash for C, row
			// A–B checks nothing and the lone row C checks C.
			if (radioGroup.getCheckedRadioButtonId() <= 0) {
				radioGroup.check(ids[0]);
			}
		}
		return radioGroup;
	}

	/**
	 * id is the view id and the string resource for the hint. The width wraps, but fill gives
	 * weight 1.
	 */
	public final MiEditText addInputLine(int id, String value) {
		return addInput(id, LocaleHelper.getString(id), true, -1, value, null, null, -1, -1, false, LayoutParams.WRAP_CONTENT, null, true, false);
	}

	/**
	 * Needs progressCircle from setupLayout.
	 */
	public final void showProgress() {
		progressCircle.setVisibility(View.VISIBLE);
		progressCircle.show();
	}

	/**
	 * Resolves the views every other method uses and styles the dialog frame.
	 */
	public final void setupLayout(int minWidth, String title) {

		ViewGroup body = (ViewGroup) findViewById(R.id.dialog_view);
		if (body != null) {
			// For example, a 1080-pixel-wide display gives 432, which a minWidth of 300 does not
			// raise.
			int w = Math.max(minWidth, (int) (DisplayUtils.getDisplaySize().x / 2.5f));
			body.setMinimumWidth(w);
			if (DeviceInfo.isLargeScreen()) {
				NotificationViewCompat.fitSystemWindows(body);
			}
		}

		ViewGroup contentBox = (ViewGroup) findViewById(R.id.body_view);

		ViewUtils.setBackground(contentBox, ThemeUtils.getDrawable(IconRes.bg_dialog_body, false, false));

		final View scrollBox = contentBox.getChildAt(0);

		// contentView is the scroll view's first child, the items_holder itself, or the body box,
		// in that order of checks. A scroll view also fills the viewport, so short content still
		// spans the body.
		if (scrollBox instanceof MiScrollView) {
			contentView = (ViewGroup) ((ViewGroup) scrollBox).getChildAt(0);
			((MiScrollView) scrollBox).setFillViewport(true);
		} else if (scrollBox.getId() == R.id.items_holder) {
			contentView = (ViewGroup) scrollBox;
		} else {
			contentView = contentBox;
		}

		// Every dialog except OptionDialog and ScannerDialog gains size10 + size3 of horizontal
		// padding on each side of the content.
		boolean plain = !(this instanceof OptionDialog) && !(this instanceof ScannerDialog);
		if (plain) {
			contentView.setPadding(contentView.getPaddingLeft() + DisplayUtils.size10 + DisplayUtils.size3, contentView.getPaddingTop(), contentView.getPaddingRight() + DisplayUtils.size10 + DisplayUtils.size3, contentView.getPaddingBottom());
		}
		ViewGroup footerView = (ViewGroup) findViewById(R.id.dialog_footer);
		ViewUtils.setBackground(footerView, ThemeUtils.getDrawable(IconRes.bg_dialog_footer, false, false));
		int footPadding = DisplayUtils.size10 + DisplayUtils.size5;
		footerView.setPadding(footerView.getPaddingLeft() + footPadding, footerView.getPaddingTop(), footerView.getPaddingRight(), footerView.getPaddingBottom());

		// Recolours the TextViews already in the layout; views added later get their colour from
		// the builder methods.
		setTextColorRecursive(contentBox, ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));

		setHeader(title);

		ViewUtils.setBackground(findViewById(R.id.button_separator), ThemeUtils.getDrawable(IconRes.dialog_button_separator, true, false));

		LayoutParams lp;
		// Wide devices size the buttons to their text. Elsewhere, a width of 0 with weight 1 gives
		// both buttons equal shares of the footer.
		if (DeviceInfo.isWide()) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.weight = 0;
		} else {
			lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
		}

		okButton = (MiButton) findViewById(R.id.ok);
		okButton.setTypeface(ThemeUtils.boldTypeface);
		okButton.setLayoutParams(lp);
		// setCancelTextRes below may hide the cancel button on tablets when outside touches
		// cancel.
		setOkTextRes(R.string.ok);

		cancelButton = (MiButton) findViewById(R.id.cancel);
		cancelButton.setTypeface(ThemeUtils.boldTypeface);
		cancelButton.setLayoutParams(lp);
		setCancelTextRes(R.string.cancel);

		progressCircle = (MiCircleView) footerView.findViewById(R.id.circleView);
		// With size10 at 20, edge is 40, and the circle gets 16.67, 40 and 120.
		int edge = DisplayUtils.size10 + DisplayUtils.size10;
		progressCircle.setDimensions(edge / 2.4f, edge, edge * 3);
		progressCircle.setStrokeWidth(DisplayUtils.size2);

		// -1 is MATCH_PARENT, so the circle takes the footer's full height.
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, -1);
		lp.topMargin = lp.leftMargin = lp.rightMargin = DisplayUtils.size10;
		progressCircle.setLayoutParams(lp);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Only tablets look up the close button. It routes to onClick, and its visibility follows
		// the cancelable flag.
		if (DeviceInfo.isTablet()) {
			closeButton = (ImageView) findViewById(R.id.close);
			ViewUtils.setBackground(closeButton, ThemeUtils.getPopupListItemBackground());
			closeButton.setImageDrawable(ThemeUtils.getDrawable(IconRes.icon_cancel, false, false));
			closeButton.setScaleType(ScaleType.CENTER_INSIDE);
			closeButton.setOnClickListener(this);
			closeButton.setContentDescription(LocaleHelper.getString(R.string.cancel));
			updateCloseVisibility();
		}
	}

	public final MiEditText addInput(int id, String label, boolean enabled, int inputType, CharSequence value, InputFilter[] filters, String digits, int selStart, int selEnd, boolean focus, int width, TextWatcher textWatcher, boolean fill, boolean center) {

		MiEditText view = createInput(id, label, enabled, inputType, value, filters, digits, selStart, selEnd, focus, width, textWatcher, fill, center);
		addToContainer(view, null);
		return view;
	}

	public final TextView setPlainTextOf(int id, int content) {
		return setTextOf(LocaleHelper.getString(content), id, false);
	}

	/**
	 * Sets pendingShow, and nothing in this class clears it, so show() treats later calls as
	 * pending too.
	 */
	public final void showForced(boolean forceShow) {
		this.forceShow = forceShow;
		this.pendingShow = true;
		show();
	}

	public final void hideProgress() {
		progressCircle.setVisibility(View.GONE);
		progressCircle.hide();
	}

	/**
	 * args null shows the plain string for id; otherwise the string is formatted with the current
	 * locale. In left-to-right layouts the drawable goes on the left, in right-to-left on the
	 * right.
	 */
	public final void addTextWithIcon(int id, View.OnClickListener expandListener, Drawable rightDrawable, boolean bold, int top, int width, Object... args) {
		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);

		lp.topMargin = top;
		lp.bottomMargin = DisplayUtils.size3;

		MiTextView view = new MiTextView(activity);
		view.setId(id);
		view.setText(args != null ? LocaleHelper.getStringFor(id, LocaleHelper.currentLocale, args) : LocaleHelper.getString(id));
		view.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		view.setLayoutParams(lp);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.primaryTextSize);

		if (bold) {
			view.setTypeface(view.getTypeface(), Typeface.BOLD);
		}
		if (expandListener != null) {
			view.setOnClickListener(expandListener);
		}
		if (rightDrawable != null) {
			view.setCompoundDrawablesWithIntrinsicBounds(LocaleHelper.isRtl() ? null : rightDrawable, null, !LocaleHelper.isRtl() ? null : rightDrawable, null);
		}
		ViewUtils.setClickable(view, true);
		addToContainer(view, null);
	}

	public final void setCancelText(CharSequence text) {

		if (text == null) {
			cancelButton.setText(null);
		} else {
			cancelButton.setText(!ThemeUtils.allCaps ? text.toString() : text.toString().toUpperCase(Locale.getDefault()));
		}
	}

	public final TextView addTextItem(int id, String text) {
		return createTextView(id, text, 1001, null, null, null, 0, DisplayUtils.size10, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows the header icon with the title aligned to the start, tags the icon with the entry's
	 * last-modified value, and loads the thumbnail on a background InterruptibleThread. The icon
	 * view is returned at once.
	 */
	public final ImageView loadThumbnail(final FileEntry7 entry) {
		((TextView) findViewById(R.id.dialog_title)).setGravity(Gravity.CENTER_VERTICAL | (LocaleHelper.isRtl() ? Gravity.RIGHT : Gravity.LEFT));
		final ImageView iconView = (ImageView) findViewById(R.id.dialog_icon);
		iconView.setVisibility(View.VISIBLE);
		iconView.setTag(entry.getLastModified());
		new InterruptibleThread(new ThumbnailTask(iconView, entry, (byte) 0)).start();
		return iconView;
	}

	/**
	 * A full-width password input whose hint comes from the string resource id.
	 */
	public final void addSecretInput(int id) {
		addInputTo(id, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, null, -1, -1, false, true);
	}

	public boolean isInputShown() {
		return activity.stopped;
	}

	/**
	 * The target is currentRow if set, else secondaryRow, else contentView. lastView is updated in
	 * every case.
	 */
	public final void addToContainer(View view, LayoutParams layoutParams) {
		if (currentRow != null) {
			// Views after the first in a row get a size10 left margin, but only if they already
			// carry LinearLayout params.
			if (currentRow.getChildCount() > 0 && view.getLayoutParams() != null && view.getLayoutParams() instanceof LayoutParams) {
				((LayoutParams) view.getLayoutParams()).leftMargin = DisplayUtils.size10;
			}
			if (layoutParams == null) {
				// MATCH_PARENT is -1 here and serves as addView's index, and index -1 appends at
				// the end.
				currentRow.addView(view, LayoutParams.MATCH_PARENT);
			} else {
				currentRow.addView(view, LayoutParams.MATCH_PARENT, layoutParams);
			}
		} else if (secondaryRow != null) {
			if (layoutParams == null) {
				secondaryRow.addView(view, LayoutParams.MATCH_PARENT);
			} else {
				secondaryRow.addView(view, LayoutParams.MATCH_PARENT, layoutParams);
			}
		}

		else {
			if (layoutParams == null) {
				contentView.addView(view, LayoutParams.MATCH_PARENT);
			} else {
				contentView.addView(view, LayoutParams.MATCH_PARENT, layoutParams);
			}
		}
		lastView = view;
	}

	/** A second action in the cancel button's place: it runs listener and keeps the dialog open. */
	public void setNeutralButton(int text, View.OnClickListener listener) {
		setCancelTextRes(text);
		setCancelVisible(true);
		cancelListener = listener;
		dismissOnCancel = false;
	}

	/** A thin line across the dialog that sets the following rows apart from those above. */
	public final void addSeparator() {
		View line = new View(activity);
		ViewUtils.setBackground(line, ThemeUtils.getDrawable(IconRes.page_section_divider, false, false));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.topMargin = DisplayUtils.size5;
		lp.bottomMargin = DisplayUtils.size5;
		addToContainer(line, lp);
	}

	/**
	 * Safe to call before setupLayout, since it skips a null closeButton; the close button is
	 * hidden whenever the dialog is not cancelable.
	 */
	public final void updateCloseVisibility() {
		if (this.closeButton != null) {
			closeButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Labels are not focusable; they get a size3 bottom margin and the given top margin.
	 */
	public final MiTextView addLabelView(int id, CharSequence text, boolean alt, int width, int top) {

		MiTextView lv = addLabel(id, width, DisplayUtils.size3, top, text, alt);
		lv.setFocusable(false);
		addToContainer(lv, null);
		return lv;
	}

	/**
	 * Bold, full width (-1) and a size10 top margin. A null args array makes addTextWithIcon use
	 * the unformatted string.
	 */
	public final void addInfoText(int id) {
		addTextWithIcon(id, null, null, true, DisplayUtils.size10, -1, (Object[]) null);
	}

	/**
	 * Created once around whatever okButton holds at the first call, and then reused by every
	 * input.
	 */
	public TextView.OnEditorActionListener getEditorActionListener() {
		if (editorActionListener == null) {
			editorActionListener = new EditorActionListener(okButton, (byte) 0);
		}
		return editorActionListener;
	}

	public final void addButtonRes(int id, View.OnClickListener listener) {
		createTextView(id, LocaleHelper.getString(id), 1001, listener, null, null, 0, DisplayUtils.size10, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, LayoutParams.WRAP_CONTENT);
	}

	public final void addMessage(int id, String msg) {
		addMessageView(id, msg, false, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The row is added through addToContainer before it becomes currentRow, so a new row nests
	 * inside any row already open. A rowId of zero or less leaves the id unset.
	 */
	public final LinearLayout createRow(int rowId, int width) {
		LayoutParams lp;
		lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(lp);
		if (rowId > 0) {
			row.setId(rowId);
		}
		addToContainer(row, null);
		currentRow = row;
		return row;
	}

	public final MiEditText addInputWithFilters(int id, String value, InputFilter[] filters, int width) {
		return addInput(id, LocaleHelper.getString(id), true, InputType.TYPE_CLASS_NUMBER, value, filters, null, -1, -1, false, width, null, true, false);
	}

	/**
	 * Unboxes each Integer, so a null element throws NullPointerException. Builds a single-column
	 * group with no extra listener.
	 */
	public final CheckGroup addRadioGroupFromIds(String prefId, Integer... ids) {
		int[] array = new int[ids.length];
		int index = 0;
		for (int i : ids) {
			array[index++] = i;
		}
		return addRadioGroup(prefId, null, true, array);
	}

	/**
	 * A centred numeric input capped at maxLength characters, with no weight.
	 */
	public final MiEditText addLimitedInput(int id, int maxLength, int lpWidth, String value) {

		return addInput(id, LocaleHelper.getString(id), true, InputType.TYPE_CLASS_NUMBER, value, new InputFilter[] {
				new InputFilter.LengthFilter(maxLength)
		}, null, -1, -1, false, lpWidth, null, false, true);
	}

	public final void addFullWidthMessage(int id, String msg) {
		addMessageView(id, msg, false, LayoutParams.MATCH_PARENT);
	}

	/**
	 * A wide dialog takes nine tenths of the display width instead of the usual minimum (see
	 * setupLayout); call it after the title is set.
	 */
	public final void setWide(boolean wide) {
		View body = findViewById(R.id.dialog_view);
		if (body != null) {
			// With a 1080-pixel display, wide gives 972. Otherwise the width is the larger of
			// minDialogWidth and 432.
			int w = DisplayUtils.getDisplaySize().x;
			body.setMinimumWidth(wide ? (int) (w * 0.9f) : Math.max(DisplayUtils.minDialogWidth, (int) (w / 2.5f)));
		}
	}

	public final void setDefaultTitle(String title) {
		setupLayout(DisplayUtils.minDialogWidth, title);
	}

	public final MiRulerBar addRulerBar(int id, float min, float max, float step, float current, FloatValueListener listener) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		layoutParams.topMargin = layoutParams.bottomMargin = DisplayUtils.size10;

		// Inflated with a null parent, so the params set next are the ones used.
		MiRulerBar ruler = (MiRulerBar) inflater.inflate(R.layout.rulerbar, null);
		ruler.setId(id);
		ruler.setLayoutParams(layoutParams);
		ruler.setRange(min, max, step);
		ruler.setValue(current);
		ruler.setPadding(DisplayUtils.size10 + DisplayUtils.size5, 0, DisplayUtils.size10 + DisplayUtils.size5, 0);
		ruler.setOnRulerChangeListener(listener);
		addToContainer(ruler, null);
		return ruler;
	}

	/**
	 * id is the view id and the string resource for the label.
	 */
	public final RadioButton createRadioButton(int id, int color, LayoutParams lp) {
		RadioButton rb = new RadioButton(activity);
		rb.setTypeface(ThemeUtils.typeface);
		rb.setId(id);
		rb.setText(LocaleHelper.getString(id));
		rb.setTextColor(color);
		rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.primaryTextSize);

		// The state-list drawable is built once and cached in ThemeUtils.radioDrawable. Each
		// button gets its own copy, because one Drawable instance holds one state and one set of
		// bounds.
		StateListDrawable stateListDrawable = ThemeUtils.radioDrawable;
		if (stateListDrawable == null) {
			stateListDrawable = ThemeUtils.createStateList(ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false), null, ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false), null, true);
			ThemeUtils.radioDrawable = stateListDrawable;
		}

		rb.setButtonDrawable(ThemeUtils.copyDrawable(stateListDrawable));
		rb.setLayoutParams(lp);
		rb.setGravity(Gravity.CENTER_VERTICAL);
		int pad = DisplayUtils.size5;
		rb.setPadding(rb.getPaddingLeft(), pad, pad, pad);
		return rb;
	}

	public final void hideKeyboard(View view) {
		AppUtils2.toggleKeyboard(activity, view, false);
	}

	public final MiEditText addPlainInput(String label, int id, String value) {
		return addInput(id, label, true, -1, value, null, null, -1, -1, false, LayoutParams.MATCH_PARENT, null, false, false);
	}

	public final void setTitleRes(int id) {
		setDefaultTitle(LocaleHelper.getString(id));
	}

	public final MiTextView addMessageView(int id, CharSequence text, boolean alt, int width) {
		return addLabelView(id, text, alt, width, 0);
	}

	/**
	 * Builds a themed seek bar from 0 to max at curValue and adds it with a size10 bottom margin.
	 */
	public final MiSeekBar addSeekBar(int id, int max, int curValue, OnSeekBarChangeListener changeListener) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		layoutParams.bottomMargin = DisplayUtils.size10;

		MiSeekBar bar = (MiSeekBar) inflater.inflate(R.layout.seekbar, null);
		bar.setId(id);
		bar.setLayoutParams(layoutParams);
		bar.setMax(max);
		bar.setProgress(curValue);
		bar.setThumb(ThemeUtils.getDrawable(IconRes.progress_handle, false, false));
		bar.setProgressDrawable(ThemeUtils.createSeparatorLayer(ThemeUtils.getDrawable(IconRes.progress_front, false, false), ThemeUtils.getDrawable(IconRes.progress_track, false, false)));
		bar.setOnSeekBarChangeListener(changeListener);
		addToContainer(bar, null);
		return bar;
	}

	/**
	 * The stock cancel label is hidden on tablets when outside touches cancel, leaving the close
	 * button and outside taps. Any other label always shows the button.
	 */
	public final void setCancelTextRes(int msg) {
		if (msg == R.string.cancel && canceledOnTouch && DeviceInfo.isTablet())
			setCancelVisible(false);
		else
			setCancelVisible(true);
		setCancelText(LocaleHelper.getString(msg));
	}

	public final CheckBox addCheckBox(int id, String caption, boolean checked, boolean enabled, CompoundButton.OnCheckedChangeListener checkedChangeListener, int margin, int width) {
		CheckBox view = createCheckBox(null, id, caption, checked, enabled, checkedChangeListener, margin, width);
		addToContainer(view, null);
		return view;
	}

	/**
	 * Hides the keyboard, clears the running flag, then dismisses. Any Throwable, such as one from
	 * a window that is no longer attached, is logged under DLG_DISMISS and not rethrown.
	 */
	@Override
	public void dismiss() {
		try {
			hideKeyboard(lastEditText);
			setRunning(false);
			super.dismiss();
		} catch (Throwable th) {
			AppLogger.errorTagged("DLG_DISMISS", StringUtils2.describeError(th));
		}
	}

	public final void addCheckBoxRes(int id, int leftMargin) {
		addCheckBoxText(id, LocaleHelper.getString(id), false, null, leftMargin);
	}

	public final void addCheckBoxText(int id, String caption, boolean checked, CompoundButton.OnCheckedChangeListener listener, int margin) {
		addCheckBox(id, caption, checked, true, listener, margin, LayoutParams.MATCH_PARENT);
	}

	public final void addCheckBoxToggle(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		addCheckBoxText(id, LocaleHelper.getString(id), checked, listener, 0);
	}

	public final CheckBox addCheckBoxWithListener(int id, String label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		return addCheckBox(id, label, checked, true, listener, 0, LayoutParams.MATCH_PARENT);
	}

	public final CheckBox addCheckBoxResWithListener(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		return addCheckBox(id, LocaleHelper.getString(id), checked, true, listener, 0, LayoutParams.MATCH_PARENT);
	}

	/**
	 * With a non-empty prefId, the starting state comes from prefs under "RADIO_" + prefId, with
	 * state as the default; otherwise state is used. The listener is wrapped in PrefCheckListener
	 * with the same prefId.
	 */
	public final CheckBox createCheckBox(String prefId, int id, String caption, boolean state, boolean enabled, CompoundButton.OnCheckedChangeListener listener, int margin, int width) {

		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = lp.topMargin = DisplayUtils.size2;
		lp.leftMargin = lp.rightMargin = margin;

		CheckBox checkBox = new CheckBox(activity);

		checkBox.setTypeface(ThemeUtils.typeface);
		checkBox.setId(id);
		checkBox.setEnabled(enabled);
		checkBox.setText(caption);
		checkBox.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		checkBox.setButtonDrawable(ThemeUtils.getCheckBackground());
		checkBox.setLayoutParams(lp);
		checkBox.setGravity(Gravity.CENTER_VERTICAL);
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.primaryTextSize);
		checkBox.setContentDescription(caption);
		boolean checked = false;
		if (!StringUtils2.isEmpty(prefId)) {
			checked = AppImpl.storage.prefs.getBoolean("RADIO_" + prefId, state);
		} else {
			checked = state;
		}

		checkBox.setChecked(checked);
		int pad = DisplayUtils.size5;
		checkBox.setPadding(checkBox.getPaddingLeft(), pad, pad, pad);
		checkBox.setOnCheckedChangeListener(new PrefCheckListener(prefId, listener));
		return checkBox;
	}

	/**
	 * Adds a full-width combo (-1) whose items are args, with the first one selected.
	 */
	public final void addFormattedMessage(int res, Object[] args) {
		addComboArray(res, 0, args, -1, false, null, false);
	}

	/**
	 * Converts the list to an array; a null list throws NullPointerException.
	 */
	public final void addComboMessage(ArrayList<?> items, int resNumber, int selectedIndex) {
		addComboArray(resNumber, selectedIndex, items.toArray(new Object[0]), LayoutParams.MATCH_PARENT, false, null, false);
	}

	public final MiCombo addComboList(int id, int selectedIndex, ArrayList<?> arrayList, int width) {
		return addComboArray(id, selectedIndex, arrayList.toArray(new Object[0]), width, false, null, false);
	}

	public final MiCombo addComboArray(int id, int selectedIndex, Object[] objects, int width, boolean fill, AdapterView.OnItemClickListener listeners, boolean fit) {
		return addComboWithMargins(id, selectedIndex, objects, width, fill, listeners, fit, 0, 0, 0);
	}

	/**
	 * The branches are checked in order. OK runs okListener and dismisses unless dismissOnOk is
	 * false. Close runs closeListener and always dismisses. Cancel runs negativeListener and stays
	 * open when dismissOnCancel is false. Otherwise, cancelListener handles cancel, and close too
	 * when the cancel button is gone. Any other click just dismisses.
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard(lastEditText);

		// Listeners and flags that callers set under their other names.
		if (okListener == null) {
			okListener = positiveListener != null ? positiveListener : onPositive;
		}
		if (cancelListener == null) {
			cancelListener = negativeListener;
		}
		if (!autoDismiss) {
			dismissOnOk = false;
		}
		if (v == okButton && okListener != null) {
			okListener.onClick(v);
			if (!dismissOnOk) {
				return;
			}
		} else if (v == closeButton && closeListener != null) {
			closeListener.onClick(v);
		} else if (v == cancelButton && negativeListener != null) {
			// The cancel button runs negativeListener where one is set; cancelListener stays
			// with the close button.
			negativeListener.onClick(v);
			if (!dismissOnCancel) {
				return;
			}
		} else if (cancelListener != null && (v == cancelButton || (v == closeButton && cancelButton.getVisibility() == View.GONE))) {
			cancelListener.onClick(v);
			if (v == cancelButton && !dismissOnCancel) {
				return;
			}
		}
		dismiss();
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((v == cancelButton) && cancelListener != null)
				cancelListener.onClick(v);
			dismiss();
		}
		return true;
	}

	@Override
	public final boolean onSearchRequested() {
		return false;
	}

	public final MiCombo addComboWithMargins(int id, int selectedIndex, Object[] objects, int width, boolean fill, AdapterView.OnItemClickListener listeners, boolean fit, int sideMargin, int bottomMargin, int topMargin) {
		MiCombo view = createCombo(id, selectedIndex, objects, width, fill, listeners, fit, sideMargin, bottomMargin, topMargin);
		addToContainer(view, null);
		return view;
	}

	/**
	 * The items are set before the selection, so selectedIndex refers to the new array.
	 */
	public final MiCombo createCombo(int id, int selectedIndex, Object[] objects, int width, boolean fill, AdapterView.OnItemClickListener listeners, boolean fit, int sideMargin, int bottomMargin, int topMargin) {
		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		if (fill) {
			lp.weight = 1;
		}
		lp.topMargin = topMargin;
		lp.bottomMargin = bottomMargin;
		lp.rightMargin = sideMargin;
		lp.leftMargin = sideMargin;

		MiCombo view = new MiCombo(activity);

		view.setId(id);
		view.setLayoutParams(lp);
		view.setItemArrayChecked(objects, listeners, fit);
		view.setSelection(selectedIndex);
		return view;
	}

	/**
	 * hash is passed on as the input type, and the hint comes from id.
	 */
	public final void addMessageAt(int id, int hash, int start, int end, CharSequence text, boolean focus) {
		addInputTo(id, hash, text, null, start, end, focus, true);
	}

	public final void addLengthLimitedInput(int id, int hash, int limit, boolean focus) {
		InputFilter[] filters = null;
		// A limit of zero or less means no length filter.
		if (limit > 0) {
			filters = new InputFilter[] {
					new InputFilter.LengthFilter(limit)
			};
		}

		addInputWithWatcher(id, LocaleHelper.getString(id), true, hash, null, filters, null, -1, -1, focus, true, null);
	}

	@Override
	public final void setCancelable(boolean flag) {
		super.setCancelable(flag);
		this.cancelable = flag;
		updateCloseVisibility();
	}

	@Override
	public final void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		this.canceledOnTouch = cancel;
		updateCloseVisibility();
	}

	/**
	 * Proceeds when the running flag is clear or a pending show was asked for. A non-forced
	 * pending show within 500 ms of activity.lastUpdateTime is dropped: with the last time at
	 * 1000, a call at 1300 is skipped and one at 1600 proceeds and stores 1600. The running flag
	 * is set before the finishing check, and a finishing or destroyed activity stops the show.
	 */
	@Override
	public void show() {
		if (isInputShown() && !pendingShow)
			return;

		if (pendingShow && !forceShow) {
			long time = System.currentTimeMillis();
			if ((time - activity.lastUpdateTime) < 500) {
				return;
			} else {
				activity.lastUpdateTime = time;
			}
		}
		setRunning(true);

		if (activity != null && (activity.isFinishing() || (DeviceInfo.hasFeature() && activity.isDestroyed()))) {
			return;
		}

		super.show();
	}

	/**
	 * The hint comes from the string resource id, and hash is the input type.
	 */
	public final void addInputTo(int id, int hash, CharSequence value, InputFilter[] filters, int start, int end, boolean focus, boolean full) {
		addInputWithKey(id, true, hash, value, filters, null, start, end, focus, full, null);
	}

	public final void addPlainMessage(int id, int hash, String text) {
		addInputTo(id, hash, text, null, -1, -1, false, true);
	}

	public final void addLengthInput(int id, CharSequence value, boolean fill, int limit, int width) {
		InputFilter[] filters = new InputFilter[] {
				new InputFilter.LengthFilter(limit)
		};
		addInput(id, LocaleHelper.getString(id), true, InputType.TYPE_CLASS_NUMBER, value, filters, null, -1, -1, false, width, null, fill, true);
	}

	public final void addLengthFilteredInput(int id, String label, int limit) {
		InputFilter[] filters = new InputFilter[] {
				new InputFilter.LengthFilter(limit)
		};
		addInputWithWatcher(id, label, true, -1, null, filters, null, -1, -1, false, true, null);
	}

	public final void addInputWithWatcher(int id, String label, boolean enabled, int inputType, CharSequence value, InputFilter[] filters, String digits, int start, int end, boolean focus, boolean fullWidth, TextWatcher textWatcher) {
		addInput(id, label, enabled, inputType, value, filters, digits, start, end, focus, fullWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, textWatcher, false, false);
	}

	public final void addInputWithKey(int id, boolean enabled, int inputType, CharSequence value, InputFilter[] filters, String digits, int start, int end, boolean focus, boolean fullWidth, TextWatcher watcher) {

		addInputWithWatcher(id, LocaleHelper.getString(id), enabled, inputType, value, filters, digits, start, end, focus, fullWidth, watcher);
	}

	/**
	 * Despite the name, the type is plain text with sentence capitalization, and nothing in it is
	 * masked.
	 */
	public final void addPasswordField(int id, boolean enabled, String value, boolean focus) {
		addInputWithKey(id, enabled, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, value, null, null, -1, -1, focus, true, null);
	}

	// Names that other classes call these methods by.
	public void setPositiveButton(int msg) { setOkTextRes(msg); }
	public void setNegativeButton(int msg) { setCancelTextRes(msg); }
	public void setNegativeVisible(boolean visible) { setCancelVisible(visible); }
	public void showDialog(boolean forceShow) { showForced(forceShow); }
	public void display(boolean forceShow) { showForced(forceShow); }
	/**
	 * Sets both flags; onClick re-reads autoDismiss on every click.
	 */
	public void setAutoDismiss(boolean dismiss) { autoDismiss = dismiss; dismissOnOk = dismiss; }

	/** Shows or hides the button row. */
	public final void setButtonsVisible(boolean visible) {
		View footerView = findViewById(R.id.dialog_footer);
		if (footerView != null) {
			footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the scroll bar of the dialog's scrolling body (layouts whose body starts with a
	 * MiScrollView); content taller than the dialog scrolls either way.
	 */
	public final void setScrollable(boolean scrollable) {
		ViewGroup contentBox = (ViewGroup) findViewById(R.id.body_view);
		View scrollBox = contentBox == null || contentBox.getChildCount() == 0 ? null : contentBox.getChildAt(0);
		if (scrollBox instanceof MiScrollView) {
			scrollBox.setVerticalScrollBarEnabled(scrollable);
		}
	}

	/**
	 * One flag drives both back-key cancelling and outside-touch cancelling, and each override
	 * refreshes the close button.
	 */
	public void setCloseable(boolean closeable) {
		setCancelable(closeable);
		setCanceledOnTouchOutside(closeable);
	}

	/**
	 * Runs setupLayout first, because setIcon looks up the icon and title views.
	 */
	public void setTitleWithRes(int icon, String title) {
		setDefaultTitle(title);
		setIcon(icon);
	}
}
