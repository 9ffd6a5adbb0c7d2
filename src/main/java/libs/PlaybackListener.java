package libs;

/**
 * Playback callbacks. getEntry supplies the entry for a target index.
 */
public interface PlaybackListener {
	
	FileEntry7 getEntry(long targetIndex);
	
	void onItemChanged(BaseFileModel file, FileEntry7 entry);
	
	void onPrepared();
	
	void onStart();
	
	void onStop();

	void onPause();

	void onSpeedChanged(double speed);

}
