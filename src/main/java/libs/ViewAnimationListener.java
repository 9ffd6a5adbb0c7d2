/*
 * Animation listener for a grid item. On prepare it strips any view animation and resets the layer
 * type; on cancel it starts the owning AnimatorGroup. The helper argument is not kept.
 */
package libs;

import android.view.View;

public final class ViewAnimationListener extends EmptyListener {
  public final AnimatorGroup host;
  public final GridItemView view;

  public ViewAnimationListener(StaggeredFadeHelper helper, AnimatorGroup host, GridItemView view) {
    this.host = host;
    this.view = view;
  }

  @Override
  public void onPrepare(ActionContext context) {
    View view = this.view;
    view.clearAnimation();
    view.setAnimation(null);
    AccessibilityUtils.setLayerType(view, 0, null);
  }

  @Override
  public void onCancel(ActionContext context) {
    AnimatorGroup holder = this.host;
    holder.start();
  }
}
