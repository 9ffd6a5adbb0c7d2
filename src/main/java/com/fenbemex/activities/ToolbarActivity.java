/*
 * Base activity that builds an overlay top bar with title and details text and back and overflow
 * buttons, and fades that bar in and out. initContentView inflates the layout and finds
 * rootLayout, which animateTopBar and showTopBarBriefly then use without a null check; the final
 * setContentView sends every layout through it. showTopBarBriefly shows the bar and posts
 * hideRunnable two seconds later, restarting that timer on each call. An optional
 * OrientationTracker is replaced by updateOrientationTracker and paused and resumed with the
 * activity, and the back and menu keys first close an open popup.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiImageView;
import com.fenbemex.widgets.MiToggleView;

import java.util.ArrayList;
import java.util.Locale;

import libs.AnimatorEndListener;
import libs.AnimatorFactory;
import libs.AnimatorHandle;
import libs.ActionRunnable6;
import libs.ListEntry;
import libs.AppLogger;
import libs.AppUtils2;
import libs.AppUtils4;
import libs.ColorMath;
import libs.DisplayUtils;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.FileEntry7;
import libs.ListClickHandler;
import libs.ListPopup;
import libs.LocaleHelper;
import libs.LocalServer;
import libs.MenuCallback;
import libs.MimeTypes;
import libs.OptionDialog;
import libs.OrientationCallback;
import libs.OrientationTracker;
import libs.PopupListener;
import libs.StringUtils2;
import libs.ErrorPoster;
import libs.ThemeUtils;
import libs.ViewHideTask;
import libs.ViewUtils;

public abstract class ToolbarActivity extends BaseActivity {
   /**
    * Used as both the status and navigation bar colour by initContentView.
    */
   public static final int DEFAULT_BAR_COLOR = ColorMath.withAlpha(0, 70);
   public MiToggleView backButton;
   /**
    * Current orientation choice; showOrientationMenu checks the radio entry whose id equals it, 0
    * or 1.
    */
   public int orientation;
   public AnimatorFactory autoHideAnimator;
   public TextView detailsView;
   /**
    * Built once by styleButton and then reused as the template for each bar button's background.
    */
   public StateListDrawable backgroundDrawable;
   public MiImageView overflowButton;
   public TextView titleView;
   /**
    * Set only on the first styleButton call, together with backgroundDrawable, and reused
    * afterwards.
    */
   public int rippleColor;
   public AnimatorFactory topBarAnimator;
   public OrientationTracker orientationTracker;
   public final Handler uiHandler = AppUtils4.mainHandler();
   /**
    * Posted on uiHandler by showTopBarBriefly, which removes it before each repost so only one
    * hide is pending.
    */
   public final ActionRunnable6 hideRunnable = new ActionRunnable6(this, (byte)0);
   public MiImageView secondaryButton;
   /** Whether the top bar shows; set by initContentView. */
   public boolean showTopBar;

   /**
    * Makes both bar texts white (-1) and sizes them in pixels, since unit 0 is
    * TypedValue.COMPLEX_UNIT_PX. A shadowColor of 1001 skips the shadow layer, so
    * styleTitleViews(1001) gives plain white text.
    */
   public final void styleTitleViews(final int shadowColor) {
      this.titleView = (TextView)this.findViewById(R.id.bar_title);
      this.titleView.setTextColor(-1);
      if (shadowColor != 1001) {
         this.titleView.setShadowLayer(1.0F, 1.0F, 1.0F, shadowColor);
      }

      this.titleView.setTextSize(0, DisplayUtils.primaryTextSize);
      this.detailsView = (TextView)this.findViewById(R.id.bar_details);
      this.detailsView.setTextColor(-1);
      if (shadowColor != 1001) {
         this.detailsView.setShadowLayer(1.0F, 1.0F, 1.0F, shadowColor);
      }

      this.detailsView.setTextSize(0, DisplayUtils.tertiaryTextSize);
   }

   /**
    * Gives the back toggle the shared button background and a back icon tinted with a colour
    * string built from white (-1). Clicks go to this activity's onClick and long clicks to
    * longClickListener.
    */
   public final void setupBackButton() {
      this.backButton = (MiToggleView)this.findViewById(R.id.toggle);
      this.backButton.setTagDescription(LocaleHelper.getString(R.string.back));
      this.styleButton(this.backButton);
      MiToggleView button = this.backButton;
      int iconId = IconRes.button_back;
      String tintColor = ColorMath.toColorString(-1, true, true);
      button.setImageDrawable(ThemeUtils.tintIfSet(ThemeUtils.getDrawable(iconId, false, false), tintColor));
      this.backButton.setScaleType(ImageView.ScaleType.CENTER);
      this.backButton.setOnClickListener(this);
      this.backButton.setOnLongClickListener(longClickListener);
   }

   public final void styleButton(final MiImageView button) {
      StateListDrawable background = this.backgroundDrawable;
      // The first call builds the shared state list. With animations on, the pressed fill is null
      // and the ripple colour gives feedback instead; with them off, a solid ColorDrawable of
      // rippleColor is the fill. The setting is read only here, so changing it later does not
      // rebuild the cached drawable.
      if (background == null) {
         this.rippleColor = ColorMath.withAlpha(-1, 70);
         Drawable fill;
         if (AppImpl.storage.isAnimations()) {
            fill = null;
         } else {
            fill = new ColorDrawable(this.rippleColor);
         }

         background = ThemeUtils.createStateList(ThemeUtils.transparent, fill, null, null, false);
         this.backgroundDrawable = background;
      }

      // Each button gets the result of ThemeUtils.copyDrawable rather than the cached instance
      // itself.
      ViewUtils.setBackground(button, ThemeUtils.copyDrawable(background));
      if (AppImpl.storage.isAnimations()) {
         button.setRippleColor(this.rippleColor);
      }

   }

   /**
    * Same steps as setupBackButton, but with the menu description and the overflow icon.
    */
   public final void setupOverflowButton() {
      this.overflowButton = (MiImageView)this.findViewById(R.id.overflow);
      this.overflowButton.setTagDescription(LocaleHelper.getString(R.string.menu));
      this.styleButton(this.overflowButton);
      MiImageView button = this.overflowButton;
      int iconId = IconRes.button_overflow_action;
      String tintColor = ColorMath.toColorString(-1, true, true);
      button.setImageDrawable(ThemeUtils.tintIfSet(ThemeUtils.getDrawable(iconId, false, false), tintColor));
      this.overflowButton.setScaleType(ImageView.ScaleType.CENTER);
      this.overflowButton.setOnClickListener(this);
      this.overflowButton.setOnLongClickListener(longClickListener);
   }

   public final void initContentView(boolean showTopBar, int layoutRes) {
      this.applyWindowFlags();
      // super is required because this class's own setContentView forwards here; an unqualified
      // call would recurse without end.
      super.setContentView(layoutRes);
      this.contentContainer = (ViewGroup)this.findViewById(R.id.content1);
      this.rootLayout = (ViewGroup)this.findViewById(R.id.top_bar);
      ViewGroup.LayoutParams params;
      // rootLayout may be absent. When it is present, its layout params must be
      // FrameLayout.LayoutParams or the cast fails. Gravity 80 is Gravity.BOTTOM and 48 is
      // Gravity.TOP, chosen by the bottom-bar setting.
      if (this.rootLayout != null) {
         params = this.rootLayout.getLayoutParams();
         FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)params;
         if (AppImpl.storage.isBottomBar()) {
            frameParams.gravity = 80;
         } else {
            frameParams.gravity = 48;
         }
      }

      int barColor = DEFAULT_BAR_COLOR;
      this.applyStatusNavColors(barColor, barColor);
      this.showTopBar = showTopBar;
   }

   /**
    * Ends any running bar animator first so two alpha animations never act on rootLayout at once.
    * It then fades alpha from 0 to 1 when visible, or from 1 to 0 otherwise, over 150 ms in, 320
    * ms out, or 0 ms when animations are off. The bar is made VISIBLE (0) before a fade-in starts
    * so the rising alpha can be seen.
    */
   public final void animateTopBar(boolean visible, boolean adjustVisibility) {
      this.rootLayout.clearAnimation();
      this.rootLayout.setAnimation(null);
      AnimatorHandle previous = this.topBarAnimator;
      if (previous != null) {
         previous.end();
      }

      this.applyUiVisibility(adjustVisibility);
      AnimatorFactory animator = AnimatorFactory.ofFloat(this.rootLayout, "alpha", visible ? 0.0F : 1.0F, visible ? 1.0F : 0.0F);
      this.topBarAnimator = animator;
      animator.setDuration((long)(!AppImpl.storage.isAnimations() ? 0 : (visible ? 150 : 320)));
      this.topBarAnimator.addListener(new ViewHideTask((ImageViewerActivity)this, visible, (byte)0));
      if (visible && this.rootLayout.getVisibility() != 0) {
         this.rootLayout.setVisibility(0);
      }

      this.topBarAnimator.startAnimation();
   }

   /**
    * Always disables the current tracker first and ignores any error. Mode 2 enables a tracker
    * without a callback and requests orientation 1, and mode 1 enables one with an
    * OrientationCallback. Any other mode clears the field, after which onPause and onResume do
    * nothing.
    */
   public final void updateOrientationTracker(final int mode) {
      try {
         OrientationEventListener previous = this.orientationTracker;
         if (previous != null) {
            previous.disable();
         }
      } catch (Throwable e) {
      }

      if (mode == 2) {
         (this.orientationTracker = new OrientationTracker(this)).enable();
         this.setOrientationSafely(1);
         return;
      }

      if (mode == 1) {
         (this.orientationTracker = new OrientationTracker(this, new OrientationCallback(this, (byte)3))).enable();
         return;
      }

      try {
         OrientationEventListener listener = this.orientationTracker;
         if (listener != null) {
            listener.disable();
         }
      } catch (Throwable e) {
      }

      this.orientationTracker = null;
   }

   public final String[] resolveMimeInfo(Intent intent, FileEntry7 entry) {
      String type;
      if (intent.getType() != null) {
         type = intent.getType();
      } else {
         type = entry.getMimeType();
      }

      String extension;
      if (!StringUtils2.isEmpty(type) && !type.equals("*/*")) {
         if ("application/axml".equalsIgnoreCase(type)) {
            extension = entry.extension;
            type = "application/xml";
         } else if (type.equalsIgnoreCase(entry.getMimeType())) {
            extension = entry.extension;
         } else {
            extension = MimeTypes.getExtension(type);
         }
      } else {
         extension = entry.extension;
         type = MimeTypes.getMimeType(extension);
      }

      // Fall back to plain text when either part is unknown
      if (StringUtils2.isEmpty(type) || StringUtils2.isEmpty(extension)) {
         type = "text/plain";
         extension = "txt";
      }

      // Shortened class name used as the log tag
      String tag = this.getClass().getSimpleName();
      // Cuts the name just after "Act". For TextEditorActivity the index is 10, so the tag is
      // substring(0, 13), which is TextEditorAct. A name that lacks Activity, or starts with it,
      // is kept whole.
      int index = tag.indexOf("Activity");
      if (index > 0) {
         tag = tag.substring(0, index + 3);
      }

      AppLogger.debug(tag, "Extension: " + extension + ", MimeType: " + type);
      return new String[]{type.toLowerCase(Locale.ROOT), extension.toLowerCase(Locale.ROOT)};
   }

   /**
    * Item ids 0 and 1 match orientation values. Any other mode leaves both radio icons
    * unchecked.
    */
   public final void showOrientationMenu(final MenuCallback callback) {
      Drawable checkedIcon = ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false);
      Drawable uncheckedIcon = ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false);
      ArrayList items = new ArrayList();
      Drawable systemIcon = uncheckedIcon;
      if (this.orientation == 0) {
         systemIcon = checkedIcon;
      }

      Drawable sensorIcon = uncheckedIcon;
      if (this.orientation == 1) {
         sensorIcon = checkedIcon;
      }

      items.add(new ListEntry(0, systemIcon, LocaleHelper.getString(R.string.system)));
      items.add(new ListEntry(1, sensorIcon, LocaleHelper.getString(R.string.sensor)));
      OptionDialog dialog = new OptionDialog(this, LocaleHelper.getString(R.string.orientation_by), null);
      // The click handler receives both the dialog and the callback. Single choice is on and the
      // buttons are hidden, so a choice is made by tapping an entry.
      dialog.setItems(items, new ListClickHandler(this, dialog, callback, (byte)0), false);
      dialog.singleChoice = true;
      dialog.setButtonsVisible(false);
      dialog.show();
   }

   /**
    * A call made before the two seconds pass cancels the pending hide and ends the previous
    * animator, so the timer restarts instead of stacking hides. A hidden bar is restored with a
    * zero-length alpha animation to 1, made visible and given focus.
    */
   public final void showTopBarBriefly() {
      this.uiHandler.removeCallbacks(this.hideRunnable);
      AnimatorHandle previous = this.autoHideAnimator;
      if (previous != null) {
         previous.end();
      }

      if (this.rootLayout.getVisibility() != 0) {
         AnimatorFactory animator = AnimatorFactory.ofFloat(this.rootLayout, "alpha", 0.0F, 1.0F);
         this.autoHideAnimator = animator;
         animator.setDuration(0L);
         this.autoHideAnimator.addListener(new AnimatorEndListener(this, (byte)0));
         this.autoHideAnimator.startAnimation();
         this.rootLayout.setVisibility(0);
         this.rootLayout.requestFocus();
      }

      this.uiHandler.postDelayed(this.hideRunnable, 2000L);
   }

   /**
    * With showTopBar false, the UI visibility is applied at once; otherwise an ErrorPoster runs on
    * the main handler 10 ms later.
    */
   public final void hideTopBarIfIdle() {
      if (!this.showTopBar) {
         this.applyUiVisibility(false);
      } else {
         AppUtils4.mainHandler().postDelayed(new ErrorPoster(this, (byte)1), 10L);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // popup is assumed non-null once super.onCreate returns.
      ListPopup popup = this.popup;
      popup.dismissCallback = new PopupListener(this, (byte)0);
      popup.onDismissListener = new PopupListener(this, (byte)1);
   }

   @Override
   public void onDestroy() {
      LocalServer.startPending();
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is KEYCODE_BACK. An open popup is closed and the method returns false without
      // reaching super, so the base handling does not run for that press. Otherwise the keyboard
      // call runs and the event continues to super.
      if (keyCode == 4) {
         if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return false;
         }

         AppUtils2.toggleKeyboard(this, null, false);
      } else if (keyCode == 82) {
         if (popup != null && popup.isShowing()) {
            popup.dismiss();
         } else {
            this.onMoreMenuClick(this.findViewById(R.id.overflow));
         }

         return false;
      }

      return super.onKeyDown(keyCode, event);
   }

   /**
    * Empty hook for subclasses. The menu key passes the view found by R.id.overflow, which is null
    * if the layout lacks it.
    */
   public void onMoreMenuClick(View anchor) {
   }

   @Override
   public void onPause() {
      // The tracker is disabled but kept, so onResume can re-enable the same instance.
      try {
         OrientationEventListener listener = this.orientationTracker;
         if (listener != null) {
            listener.disable();
         }
      } catch (Throwable e) {
      }

      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();

      try {
         OrientationEventListener listener = this.orientationTracker;
         if (listener != null) {
            listener.enable();
         }
      } catch (Throwable e) {
      }

      // Runs after super.onResume and the tracker re-enable, so every resume reapplies the bar
      // state.
      this.hideTopBarIfIdle();
   }

   @Override
   public final void setContentView(int layoutResID) {
      // Plain layouts set this way always get showTopBar false.
      this.initContentView(false, layoutResID);
   }
}
