package libs;

import java.util.List;
import java.util.Map;

/**
 * One entry of a Cast MEDIA_STATUS message: the state of a media session on the receiver.
 * idleReason is null unless the receiver gave one.
 */
public final class MediaStatus {
    public final List<Integer> activeTrackIds;
    public final long mediaSessionId;
    public final int playbackRate;
    public final PlayerState playerState;
    public final Integer currentItemId;
    public final double currentTime;
    public final Map customData;
    public final Integer loadingItemId;
    public final List<QueueItem> items;
    public final Integer preloadedItemId;
    public final int supportedMediaCommands;
    public final VolumeState volume;
    public final Media2 media;
    public final RepeatMode repeatMode;
    public final IdleReason idleReason;

    public MediaStatus(List<Integer> activeTrackIds, long mediaSessionId, int playbackRate, PlayerState playerState, Integer currentItemId, double currentTime, Map customData, Integer loadingItemId, List<QueueItem> items, Integer preloadedItemId, int supportedMediaCommands, VolumeState volume, Media2 media, RepeatMode repeatMode, IdleReason idleReason) {
        this.activeTrackIds = activeTrackIds;
        this.mediaSessionId = mediaSessionId;
        this.playbackRate = playbackRate;
        this.playerState = playerState;
        this.currentItemId = currentItemId;
        this.currentTime = currentTime;
        this.customData = customData;
        this.loadingItemId = loadingItemId;
        this.items = items;
        this.preloadedItemId = preloadedItemId;
        this.supportedMediaCommands = supportedMediaCommands;
        this.volume = volume;
        this.media = media;
        this.repeatMode = repeatMode;
        this.idleReason = idleReason;
    }
}
