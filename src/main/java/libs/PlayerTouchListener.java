/*
 * Handles touches on the player in two forms chosen by kind. Kind 0 passes every event to a
 * gesture handler. When a finger lifts, it first restores the playback rate after a speed boost,
 * or otherwise ends an active seek. Kind 1 wraps a kind-0 listener and falls back to pinch zoom
 * when that listener leaves an event unconsumed.
 */
package libs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

public final class PlayerTouchListener implements View.OnTouchListener {
	public final Object host;
	public final Object delegate;
	public final byte kind;

	public PlayerTouchListener(Context context, MediaEventListener mediaEventListener) {
		this.kind = (byte) 0;
		this.host = mediaEventListener;
		this.delegate = new Init(context, new GestureHandler(this));
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		boolean onPinchZoomTouch = false;
		switch (this.kind) {
			case (byte) 0:
				// Action 1 is ACTION_UP. The boost check comes first, so a lift during a speed
				// boost never ends a seek.
				if (motionEvent.getAction() == 1 && this.host != null) {
					PlayerActivity playerActivity = (PlayerActivity) ((MediaEventListener) this.host).target;
					PermissionHelper videoFilterHelper = AppImpl.permissionHelper;
					if (videoFilterHelper != null) {
						if (playerActivity.speedBoosted) {
							videoFilterHelper.setPlaybackSpeed(videoFilterHelper.playbackRate);
						} else if (playerActivity.seeking) {
							playerActivity.seekBarListener.onStopTrackingTouch(playerActivity.seekBar);
							playerActivity.seeking = false;
						}
					}
				}
				// The lift event still reaches the gesture handler, and the handler's result
				// decides whether the event was consumed.
				return ((TouchListener) ((Init) this.delegate).target).onTouch(motionEvent);
			default:
				if (((PlayerTouchListener) this.delegate).onTouch(view, motionEvent)) {
					onPinchZoomTouch = true;
				} else if (PlayerActivity.pinchZoomEnabled) {
					View zoomView = ((PlayerActivity) this.host).zoomView;
					if (zoomView != null) {
						onPinchZoomTouch = ((PinchZoomTextureView) zoomView).handleTouch(motionEvent);
					}
				}
				return onPinchZoomTouch;
		}
	}

	public PlayerTouchListener(PlayerActivity playerActivity) {
		this.kind = (byte) 1;
		this.host = playerActivity;
		// The inner kind-0 listener is built from the activity's media listener.
		this.delegate = new PlayerTouchListener(playerActivity, playerActivity.mediaEventListener);
	}
}
