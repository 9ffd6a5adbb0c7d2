/*
 * Connects a Codecs media engine to a VideoPlayer by turning engine callbacks into changes to the
 * player's state fields and calls on its playbackListener. The same class also serves as a pool of
 * equal-sized ByteBuffers. What target holds depends on the constructor: the callbacks cast it to
 * VideoPlayer, while the pool methods cast it to ArrayList, so each group of methods only works on
 * instances built by the matching constructor.
 */
package libs;

import com.fenbemex.addons.Codecs;

import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.addons.Codecs$MediaListener;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;

public final class MediaEventListener implements Codecs$MediaListener {
    /**
     * Holds a PlayerActivity, VideoPlayer, SecureRandom, ByteBuffer or ArrayList, depending on
     * which constructor ran.
     */
    public final Object target;
    /**
     * In the player role this holds the last reported video height; in the pool role it counts the
     * buffers allocated so far.
     */
    public int allocatedCount;
    /**
     * In the player role this holds the last reported video width; in the pool role it is the
     * capacity of every pooled buffer.
     */
    public int bufferSize;

    public MediaEventListener(PlayerActivity activity) {
        target = activity;
        this.bufferSize = DisplayUtils.size10 * 2;
        this.allocatedCount = activity.getDisplaySize().y / 6;
    }

    /**
     * Width and height start at 0, so the first size report with nonzero dimensions is always
     * forwarded.
     */
    public MediaEventListener(VideoPlayer player) {
        target = player;
    }

    @Override
    public void onBufferingEnd() {
        VideoPlayer player = (VideoPlayer) this.target;
        if (player.duration < 0) {
            player.updateDuration();
            if (player.duration < 0) {
                player.duration = 0;
            }
            player.playbackListener.onPrepared();
            long pos = player.savedPosition;
            if (player.duration > 0 && pos > 0) {
                player.seekTo(pos);
            }
            player.savedPosition = 0;
            if (player.duration > 0 && pos > 0) {
                return;
            }
        }
        ((VideoPlayer) this.target).playbackListener.onBufferingEnd();
    }

    @Override
    public void onBufferingStart() {
        ((VideoPlayer) this.target).playbackListener.onBufferingStart();
    }

    @Override
    public void onCompletion() {
        if (((VideoPlayer) this.target).duration < 0) {
            onError("UNKNOWN");
            return;
        }
        if (((VideoPlayer) this.target).errorReported) {
            return;
        }
        ((VideoPlayer) this.target).state = 5;
        ((VideoPlayer) this.target).pendingState = 5;
        ((VideoPlayer) this.target).playing = false;
        ((VideoPlayer) this.target).playbackListener.onPlaybackComplete(false);
        ((VideoPlayer) this.target).duration = -1;
    }

    @Override
    public void onError(String str) {
        boolean playing;
        if (((VideoPlayer) this.target).errorReported) {
            return;
        }
        ((VideoPlayer) this.target).errorReported = true;
        playing = false;
        if (((VideoPlayer) this.target).hasPlayer()) {
            if (((VideoPlayer) this.target).reflectivePlayer != null) {
                try {
                    playing = ((Boolean) ((VideoPlayer) this.target).reflectivePlayer.invoke("isPlaying", null, null)).booleanValue();
                } catch (Throwable th) {
                }
            } else if (((VideoPlayer) this.target).mediaPlayer != null) {
                try {
                    playing = ((VideoPlayer) this.target).mediaPlayer.isPlaying();
                } catch (Throwable th2) {
                }
            }
        }
        ((VideoPlayer) this.target).playing = playing;

        if ("NO_DURATION".equalsIgnoreCase(str)) {
            ((VideoPlayer) this.target).duration = 0;
            return;
        }
        ((VideoPlayer) this.target).state = -1;
        ((VideoPlayer) this.target).pendingState = -1;
        ((VideoPlayer) this.target).playbackListener.onError(str);
    }

    @Override
    public void onEvent(int i, long j, long j2, float f, String str) {
        // For event code 269, a nonzero first long enables seeking and zero disables it.
        if (i == 269) {
            ((VideoPlayer) this.target).seekEnabled = j != 0;
        }
        ((VideoPlayer) this.target).playbackListener.getClass();
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onPrepared() {
        ((VideoPlayer) this.target).state = 2;
        if (((VideoPlayer) this.target).reflectivePlayer != null) {
            try {
                ((VideoPlayer) this.target).reflectivePlayer.invoke("resume", null, null);
            } catch (Throwable th) {
            }
        } else if (((VideoPlayer) this.target).mediaPlayer != null) {
            ((VideoPlayer) this.target).mediaPlayer.start();
        } else {
            return;
        }
        ((VideoPlayer) this.target).playing = true;
        ((VideoPlayer) this.target).updateDuration();
        if (((VideoPlayer) this.target).duration > 0) {
            ((VideoPlayer) this.target).playbackListener.onPrepared();
            long j = ((VideoPlayer) this.target).savedPosition;
            if (j > 0) {
                ((VideoPlayer) this.target).savedPosition = 0;
                ((VideoPlayer) this.target).seekTo(j);
                return;
            }
            ((VideoPlayer) this.target).seekTo(1);
            return;
        }
        if (((VideoPlayer) this.target).seekEnabled && ((VideoPlayer) this.target).mediaPlayer == null) {
            ((VideoPlayer) this.target).seekTo(1);
            return;
        }
        ((VideoPlayer) this.target).seekEnabled = false;
        ((VideoPlayer) this.target).duration = 0;
        ((VideoPlayer) this.target).savedPosition = 0;
        ((VideoPlayer) this.target).playbackListener.onPrepared();
        ((VideoPlayer) this.target).playbackListener.onBufferingStart();
        ((VideoPlayer) this.target).playbackListener.onBufferingEnd();
    }

    @Override
    public void onRenderingStarted() {
        ((VideoPlayer) this.target).playbackListener.getClass();
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        VideoPlayer player = (VideoPlayer) this.target;
        if (this.bufferSize != width || this.allocatedCount != height) {
            this.bufferSize = width;
            this.allocatedCount = height;
            player.playbackListener.onVideoSizeChanged(width, height);
        }
        if (((player.mediaPlayer != null) || (player.reflectivePlayer != null)) && player.pendingState == 3) {
            long pos = player.savedPosition;
            if (pos > 0) {
                player.seekTo(pos);
                player.resume();
            }
        }
    }

    public MediaEventListener(int size, int count, SecureRandom random) {
        bufferSize = size;
        allocatedCount = count;
        target = random;
    }

    /**
     * Null buffers and buffers whose capacity differs from bufferSize are dropped. Matching
     * buffers are cleared and pooled. This method is synchronized together with obtainBuffer
     * because both change the same list.
     */
    public synchronized void releaseBuffer(ByteBuffer buffer) {
        if (buffer != null) {
            if (buffer.capacity() == bufferSize) {
                buffer.clear();
                ((ArrayList) this.target).add(buffer);
            }
        }
    }

    /**
     * Reuses the most recently released buffer, or allocates a new one when the pool is empty.
     * Example with a pool of size 4096: two obtains allocate two buffers and the count is 2; after
     * one is released, the next obtain returns that same buffer and the count stays at 2.
     */
    public synchronized ByteBuffer obtainBuffer() {
        if (((ArrayList) target).isEmpty()) {
            allocatedCount++;
            return ByteBuffer.allocate(bufferSize);
        }
        ByteBuffer buffer = (ByteBuffer) ((ArrayList) target).remove(((ArrayList) target).size() - 1);
        buffer.clear();
        return buffer;
    }

    public MediaEventListener(ByteBuffer buffer, int bufferSize, int allocatedCount) {
        this.bufferSize = bufferSize;
        target = buffer;
        this.allocatedCount = allocatedCount;
    }

    /**
     * Pool constructor: an empty list, no allocations yet and a fixed buffer size.
     */
    public MediaEventListener(int size) {
        target = new ArrayList();
        allocatedCount = 0;
        this.bufferSize = size;
    }
}
