/*
 * Cancel handler that tidies up after an animation on one of three targets chosen by mode: an
 * image viewer's root layout, a plain view, or a player's controls. Each target gets its layer
 * type reset. The target is set to GONE only when hideOnEnd is false, and focus then moves
 * depending on the mode.
 */
package libs;

import android.view.KeyEvent;
import android.view.View;

import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.PlayerActivity;

public final class ViewHideTask extends EmptyListener {
  public final byte mode;
  public final KeyEvent.Callback target;
  public final boolean hideOnEnd;

  public ViewHideTask(KeyEvent.Callback target, boolean hideOnEnd, byte mode) {
    this.mode = mode;
    this.target = target;
    this.hideOnEnd = hideOnEnd;
  }

  @Override
  public void onCancel(ActionContext context) {
    byte mode = this.mode;
    boolean hideOnEnd = this.hideOnEnd;
    KeyEvent.Callback target = this.target;
    switch(mode) {
      case 0:
        ImageViewerActivity imageViewer = (ImageViewerActivity)target;
        AccessibilityUtils.resetLayerType(imageViewer.rootLayout);
        // 8 is View.GONE. Here any state other than GONE, including INVISIBLE, is changed, whereas
        // the other modes act only on VISIBLE (0).
        if (!hideOnEnd && imageViewer.rootLayout.getVisibility() != 8) {
          imageViewer.rootLayout.setVisibility(8);
        }

        if (!hideOnEnd) {
          // Focus moves to the slider whenever hideOnEnd is false, even if the layout was already
          // gone.
          imageViewer.slider.requestFocus();
        }

        return;
      case 1:
        View view = (View)target;
        view.clearAnimation();
        view.setAnimation(null);
        AccessibilityUtils.resetLayerType(view);
        if (!hideOnEnd && view.getVisibility() == 0) {
          view.setVisibility(8);
        }

        return;
      default:
        PlayerActivity player = (PlayerActivity)target;
        player.controlsView.clearAnimation();
        player.controlsView.setAnimation(null);
        AccessibilityUtils.resetLayerType(player.controlsView);
        if (!hideOnEnd && player.controlsView.getVisibility() == 0) {
          player.controlsView.setVisibility(8);
        } else if (hideOnEnd) {
          player.focusView.requestFocus();
        }

        return;
    }
  }
}
