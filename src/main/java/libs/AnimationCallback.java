/*
 * Routes the end, repeat and start events of view animations to one of three behaviours chosen by
 * mode, acting on a target that is an action bar controller for mode 0 and a sliding panel host
 * otherwise. When an animation ends, mode 0 animates the controller's two child groups, mode 1
 * either starts the panel animator at full alpha or resets the host, and any other mode chains a
 * new 150 ms panel animation onto the host's content.
 */
package libs;

import android.view.animation.Animation;

public final class AnimationCallback implements Animation.AnimationListener {
	public final byte mode;
	public final java.lang.Object target;

	private final void onPreDraw(final Animation animation) {
	}

	private final void onPostDraw(final Animation animation) {
	}

	private final void onLayoutChange(final Animation animation) {
	}

	private final void onDetach(final Animation animation) {
	}

	private final void onReset(final Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		// The cast of target depends on mode, so a target of the wrong class fails with
		// ClassCastException here.
		switch (mode) {
		case 0:
			final ActionBarController controller = (ActionBarController) target;
			controller.animateChildren(controller.bottomBarGroup, false);
			controller.animateChildren(controller.buttonsGroup, false);
			break;
		case 1:
			final SlidingPanelHost slidingPanelHost = (SlidingPanelHost) target;
			if (slidingPanelHost.animateIn) {
				final PanelAnimator panelAnimator = slidingPanelHost.animator;
				panelAnimator.state.alpha = 255;
				panelAnimator.start();
				slidingPanelHost.contentTop = slidingPanelHost.content.getTop();
			} else {
				slidingPanelHost.reset();
			}
			break;
		default:
			final SlidingPanelHost slidingPanel = (SlidingPanelHost) target;
			// The replacement animation is stored on the host before the content's listener and
			// current animation are cleared and it is started.
			slidingPanel.animation = new PanelAnimation(slidingPanel, (byte) 4);
			slidingPanel.animation.setDuration(150L);
			final PanelContentView slidingPanelView = slidingPanel.content;
			slidingPanelView.animationListener = null;
			slidingPanelView.clearAnimation();
			slidingPanel.content.startAnimation(slidingPanel.animation);
			break;
		}
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
		switch (mode) {
		case 0:
			break;
		}
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		switch (mode) {
		case 0:
			break;
		case 1:
			final SlidingPanelHost self = (SlidingPanelHost) target;
			// The host's listener runs only when notifyStart is set and a listener exists.
			if (self.notifyStart) {
				final Task2 onAnimationStartListener = self.listener;
				if (onAnimationStartListener != null) {
					onAnimationStartListener.execute();
				}
			}
			break;
		}
	}

	public AnimationCallback(final java.lang.Object self, final byte i) {
		super();
		mode = i;
		target = self;
		return;
	}
}
