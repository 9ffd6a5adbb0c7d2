/*
 * Android dialog that reports the progress of a file operation with a progress bar, a circular
 * percentage view, from/to rows, speed and time texts, and a play/pause control. The constructor
 * inflates and binds every view through setupViews. show resets all displayed values and clears
 * dismissed; dismiss sets dismissed and canceled and resets the bar. Frequent progress reports go
 * through scheduleUpdate, which reuses one posted task so only the latest values get drawn.
 * isShowing and isInputShown both stay false while dismissed is set.
 */
package libs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiPlayPauseView;
import com.fenbemex.widgets.MiProgressBar;

import java.lang.String;

public final class OperationProgressDialog extends BaseDialog {
   /**
    * Handler that scheduleUpdate posts updateRunnable to.
    */
   public final Handler handler = AppContext.mainHandler();
   public boolean canceled;
   public MiProgressBar progressBar;
   public MiPlayPauseView playPauseView;
   public int state;
   public int selected = 0;
   public String sourceUrl;
   public TextView fromText;
   public String targetUrl;
   public TextView toText;
   public TextView progressText;
   public TextView speedText;
   public TextView timeText;
   public TextView currentText;
   public TextView descrText;
   public LinearLayout progressBox;
   public MiCircleView loadingView;
   public View fromRow;
   public View toRow;
   /**
    * One shared task; scheduleUpdate rewrites its fields before each post, so it always carries
    * the most recent values.
    */
   public final ProgressUpdateTask updateRunnable = new ProgressUpdateTask(this);
   public boolean paused = false;
   /**
    * Starts true, so the dialog counts as hidden until show runs.
    */
   public boolean dismissed = true;
   public String title;

   public OperationProgressDialog(Activity context) {
      super(context, false, false);
      this.setupViews();
   }

   /**
    * 8 is View.GONE and 0 View.VISIBLE. A collapsed section shows an arrow pointing right (left in
    * RTL) and an expanded one an arrow pointing down. The icon goes on the left in LTR layouts and
    * on the right in RTL ones.
    */
   public static void updateToggle(View dir_container, TextView txt_dir_toggle, boolean collapsed) {
      dir_container.setVisibility(collapsed ? 8 : 0);
      Drawable icon = ThemeUtils.getDrawable(
         collapsed ? (LocaleHelper.rtl ? IconRes.icon_arrow_left : IconRes.icon_arrow_right) : IconRes.icon_arrow_down, false, false
      );
      boolean rtl = LocaleHelper.rtl;
      txt_dir_toggle.setCompoundDrawablesWithIntrinsicBounds(rtl ? null : icon, null, !rtl ? null : icon, null);
   }

   /**
    * Example with byteFormat false: (5, 10, true) gives "5/10", but (12, 10, true) gives "12"
    * because a total below the done value is dropped; byteFormat true formats both numbers with
    * DisplayUtils.formatSize.
    */
   public static String formatProgress(long val1, long val2, boolean displaySizeInfo, boolean byteFormat) {
      if (byteFormat) {
         String size1str = DisplayUtils.formatSize(val1);
         return displaySizeInfo && val2 >= val1 ? StringUtils.builderWith(size1str, "/").append(DisplayUtils.formatSize(val2)).toString() : size1str;
      } else {
         String sVal1 = "" + val1;
         return displaySizeInfo && val2 >= val1 ? sVal1 + "/" + val2 : sVal1;
      }
   }

   public final void updateProgress(long done, long total) {
      if (this.isShowing()) {
         // Float division: done 25 and total 200 give 12.5%, an arc of round(360 × 12.5 / 100) =
         // 45 degrees and the text "12%". A total of zero yields Infinity or NaN instead of an
         // exception.
         float percent = done * 100.0F / total;
         MiCircleView view = this.loadingView;
         float angle = Math.round(360.0F * percent / 100.0F);
         CircleState arc = view.circleState;
         // The first determinate update leaves spinning mode and clears the sweep before setting
         // the new angle.
         if (arc.spinning) {
            arc.sweepAngle = 0.0F;
            arc.spinning = false;
         }
         arc.sweepAngle = angle;
         view.invalidate();
         this.loadingView.setText((int)percent + "%");
         this.loadingView.invalidate();
      }
   }

   public final void setPauseClickListener(DispatchClickListener listener) {
      this.playPauseView.setOnClickListener(listener);
   }

   public final void setPaused(boolean paused) {
      // Acting only on a change keeps repeated calls from replaying the play/pause animation.
      if (this.paused != paused) {
         this.paused = paused;
         this.progressBar.paused = paused;
         this.playPauseView.animatePlayPause(paused, true);
      }
   }

   @Override
   public final void setRunning(boolean running) {
      // The running flag is kept in the activity's stopped field, which isInputShown reads.
      this.activity.stopped = running;
   }

   public final void scheduleUpdate(long done, long total, float speed, String status, boolean allowUpdate) {
      // Removing the pending post first coalesces rapid calls: only the values of the last call
      // within the 10 ms delay are shown.
      this.handler.removeCallbacks(this.updateRunnable);
      this.updateRunnable.done = done;
      this.updateRunnable.total = total;
      this.updateRunnable.speed = speed;
      this.updateRunnable.status = status;
      this.updateRunnable.allowUpdate = allowUpdate;
      this.handler.postDelayed(this.updateRunnable, 10L);
   }

   @Override
   public final void dismiss() {
      // The dismissed guard makes repeated dismiss calls no-ops after the first.
      if (!this.dismissed) {
         this.dismissed = true;
         this.canceled = true;
         this.loadingView.hide();
         this.progressBar.indeterminate = true;
         this.progressBar.progress = 0;
         Activity ctx = this.activity;
         // The window is dismissed only while the activity is alive, checked with isDestroyed on
         // API 17 and later and with isFinishing before it.
         if (ctx != null && (DeviceInfo.atLeastJellyBeanMr1() ? !ctx.isDestroyed() : !ctx.isFinishing())) {
            super.dismiss();
         }
      }
   }

   @Override
   public final boolean isInputShown() {
      return !this.dismissed && this.activity.stopped;
   }

   @Override
   public final boolean isShowing() {
      return !this.dismissed && super.isShowing();
   }

   /**
    * true shows the progress box and footer and hides the circle view; false does the reverse and
    * starts the circle.
    */
   public final void showPage(boolean about) {
      this.progressBox.setVisibility(about ? 0 : 8);
      this.findViewById(R.id.dialog_footer).setVisibility(about ? 0 : 8);
      this.loadingView.setVisibility(about ? 8 : 0);
      if (about) {
         this.loadingView.hide();
      } else {
         this.loadingView.show();
      }
   }

   @Override
   public final void show() {
      // An already visible, running dialog is not reset unless forceShow is set.
      if (this.isInputShown() && !this.forceShow) {
         return;
      } else {
         this.canceled = false;
         this.showPage(false);
         this.progressBar.indeterminate = true;
         this.progressBar.progress = 0;
         this.loadingView.setText("");
         this.speedText.setText("");
         this.timeText.setText("");
         this.fromRow.setVisibility(8);
         this.toRow.setVisibility(8);
         this.fromText.setText("");
         this.toText.setText("");
         this.sourceUrl = "";
         this.targetUrl = "";
         this.dismissed = false;
         super.show();
      }
   }

   public final void setUrls(String fromUrl, String toUrl) {
      this.sourceUrl = fromUrl;
      this.targetUrl = toUrl;
   }

   public final void setMode(int mode) {
      this.selected = mode;
      // The destination row and text are visible only for modes where ActionNames.hasDestination
      // is true.
      boolean copy = ActionNames.hasDestination(this.selected);
      this.toRow.setVisibility(copy ? 0 : 8);
      this.toText.setVisibility(ActionNames.hasDestination(this.selected) ? 0 : 8);
   }

   /**
    * Every view field is bound here, so this must run before any other method touches them; the
    * constructor calls it first.
    */
   public final void setupViews() {
      this.setContentView(ResourceIds.dialog_operation);
      this.setTitleRes(R.string.file_operation);
      this.progressBox = (LinearLayout)this.findViewById(R.id.operation_progress_box);
      int textColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
      this.descrText = (TextView)this.findViewById(R.id.operation_descr);
      this.currentText = (TextView)this.findViewById(R.id.operation_current);
      this.progressBar = (MiProgressBar)this.findViewById(R.id.operation_progress_bar);
      this.progressBar
         .setDrawables(
            ThemeUtils.getDrawable(IconRes.progress_track, true, false), ThemeUtils.getDrawable(IconRes.progress_front, false, false)
         );
      this.progressText = (TextView)this.findViewById(R.id.operation_progress);
      this.progressText.setTextColor(textColor);
      this.speedText = (TextView)this.findViewById(R.id.operation_speed);
      this.speedText.setTextColor(textColor);
      this.timeText = (TextView)this.findViewById(R.id.operation_time);
      this.timeText.setTextColor(textColor);
      this.fromRow = this.progressBox.findViewById(R.id.from_row);
      this.fromRow.setVisibility(8);
      this.toRow = this.progressBox.findViewById(R.id.to_row);
      this.toRow.setVisibility(8);
      TextView txt_dir_toggle = (TextView)this.findViewById(R.id.options);
      View dir_container = this.findViewById(R.id.container);
      // The section starts collapsed unless storage holds "false" under "op_dlg_toggle".
      updateToggle(
         dir_container, txt_dir_toggle, Boolean.parseBoolean(AppImpl.storage.get("op_dlg_toggle", "true"))
      );
      txt_dir_toggle.setOnClickListener(new ClickHandler(this, dir_container, txt_dir_toggle));
      this.fromText = (TextView)this.findViewById(R.id.operation_from);
      this.fromText.setTextColor(textColor);
      this.toText = (TextView)this.findViewById(R.id.operation_to);
      this.toText.setTextColor(textColor);
      this.playPauseView = (MiPlayPauseView)this.findViewById(R.id.operation_pause);
      this.loadingView = (MiCircleView)this.findViewById(R.id.loading_progress);
      this.setTextOf("", R.id.operation_descr, true);
      this.setTextOf("", R.id.operation_current, false);
      this.setPlainTextOf(R.id.options, R.string.more);
      this.setBoldText(R.id.operation_from_text, R.string.from);
      this.setBoldText(R.id.operation_to_text, R.string.to);
      this.setOkText(LocaleHelper.getString(R.string.background));
      this.setCancelTextRes(R.string.abort);
   }
}
