/*
 * Callbacks a player uses to fetch entries by index and to report item, state, speed, buffering,
 * error, completion and video size changes.
 */
package libs;

public interface PlaybackListener {
	
	FileEntry7 getEntry(long targetIndex);
	
	void onItemChanged(BaseFileModel file, FileEntry7 entry);
	
	void onPrepared();
	
	void onStart();
	
	void onStop();

	void onPause();

	void onSpeedChanged(double speed);

	void onBufferingStart();

	void onBufferingEnd();

	void onError(String error);

	void onPlaybackComplete(boolean z);

	void onVideoSizeChanged(int width, int height);

}
