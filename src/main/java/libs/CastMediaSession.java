/*
 * Drives a Cast receiver through one CastSession2 channel to address and port, which it opens
 * lazily and shares across calls. Requests go to "receiver-0" on the receiver namespace (status,
 * availability, launch) or to the running app on the media namespace (load, play, pause, seek).
 * open must run first: it checks that app CC1AD845 is available, launches it when it is not the
 * first running application, and clears reconnectable. Each playback call then reads receiver
 * status, takes the first application's transportId (or its sessionId when that is null) as
 * destination, connects to it and sends one request. Channel events reach channelListener and
 * mediaListener through eventBus, and release detaches both.
 */
package libs;

import com.fenbemex.beta.R;
import exceptions.NotSupportedException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

public final class CastMediaSession implements DlnaController {
    /**
     * Host handed to every new CastSession2 built by openChannel.
     */
    public final String address;
    /**
     * Set true by resume and false by pause, each only after its request returns without throwing;
     * isPlaying reports it.
     */
    public boolean playing;
    /**
     * Registry passed into each new channel, so every channel built here feeds the same two
     * listeners.
     */
    public final ListenerRegistry eventBus = new ListenerRegistry();
    public final int port;
    /**
     * While true, each getChannel call runs openChannel, so a missing or closed channel is
     * rebuilt. open sets it false, and from then on getChannel returns the channel as it is.
     */
    public boolean reconnectable = true;
    public ChromeCallback statusCallback;
    public double volume;
    /**
     * Null before the first open and after release; replaced only inside synchronized openChannel
     * and cleared only under the lock in release.
     */
    public CastSession2 channel;
    public final ChromeEventHandler channelListener = new ChromeEventHandler(this);
    public final MediaListener mediaListener = new MediaListener();

    /**
     * A non-null features value that is not a plain integer makes Integer.parseInt throw
     * NumberFormatException, so construction fails.
     */
    public CastMediaSession(String address, String capabilities, int port, String features) {
        this.address = address;
        this.port = port;
        ArrayList arrayList = new ArrayList();
        int flags;
        if (features != null) {
            flags = Integer.parseInt(features);
            if ((flags & 1) != 0) {
                arrayList.add("HDMI-CEC");
            }
            if ((flags & 2) != 0) {
                arrayList.add("Remote volume control");
            }
            if ((flags & 4) != 0) {
                arrayList.add("Guest mode");
            }
            if ((flags & 8) != 0) {
                arrayList.add("Notifications");
            }
        }
        arrayList = new ArrayList();
        if (capabilities != null) {
            flags = AppUtils4.parseIntOr(0, capabilities);
            if ((flags & 1) != 0) {
                arrayList.add("Audio");
            }
            if ((flags & 2) != 0) {
                arrayList.add("Video");
            }
            if ((flags & 4) != 0) {
                arrayList.add("VideoOut/Display");
            }
            if ((flags & 8) != 0) {
                arrayList.add("Multizone/Group");
            }
        }
        // The channel hands its events and connection changes to these two.
        this.eventBus.eventListeners.add(this.channelListener);
        this.eventBus.resultListeners.add(this.mediaListener);
    }

    /**
     * Synchronized with openChannel, so two callers cannot both build a channel. After open has
     * cleared reconnectable, the result may be closed or null, because nothing here reopens it. A
     * GeneralSecurityException is rethrown wrapped in IOException.
     */
    public final synchronized CastSession2 getChannel() throws IOException {
        if (this.reconnectable) {
            try {
                // keeps the security exception handler reachable
                if (false) {
                    throw (GeneralSecurityException) null;
                }
                openChannel();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return this.channel;
    }

    /**
     * Does nothing while a live channel exists. Otherwise it builds a new channel on eventBus and
     * connects it only if the new channel reports closed. A new channel that already reports open
     * makes it throw StorageErrorException.
     */
    public final synchronized void openChannel() throws StorageErrorException {
        if (this.channel == null || this.channel.closed) {
            this.channel = new CastSession2(this.address, this.port, this.eventBus);
            if (this.channel.closed) {
                this.channel.connect();
                return;
            }
            throw new StorageErrorException("Channel already opened.");
        }
    }

    /**
     * Any failure while closing is swallowed, so the listeners are always detached afterwards.
     * After release, a channel opened later on eventBus would no longer reach channelListener or
     * mediaListener, because only the constructor adds them.
     */
    @Override
    public final void release() {
        try {
            boolean connected = this.channel != null && !this.channel.closed;
            if (connected) {
                // The null check is repeated under the lock because another thread may clear
                // channel between the unlocked test and this block.
                synchronized (this) {
                    if (this.channel != null) {
                        this.channel.close();
                        this.channel = null;
                    }
                }
            }
        } catch (Exception e) {
        }
        ListenerRegistry listenerRegistry = this.eventBus;
        ChromeEventHandler chromeEventHandler = this.channelListener;
        if (chromeEventHandler != null) {
            listenerRegistry.eventListeners.remove(chromeEventHandler);
        }
        listenerRegistry = this.eventBus;
        MediaListener mediaListener = this.mediaListener;
        if (mediaListener != null) {
            listenerRegistry.resultListeners.remove(mediaListener);
        }
    }

    /**
     * The labelled block ends either in one of the returns or in a break, and every break leads to
     * the "Couldn't connect!" error at the end.
     */
    @Override
    public final void open(String str) throws IOException {
        connect: {
            try {
                // Cleared before connecting, so the getChannel calls below keep this channel
                // instead of reopening it.
                this.reconnectable = false;
                boolean connected = this.channel != null && !this.channel.closed;
                if (!connected) {
                    openChannel();
                }
                if (this.channel == null || this.channel.closed) {
                    break connect;
                }
            } catch (Exception e) {
                break connect;
            }
            CastSession2 channel = getChannel();
            // Asks the receiver about CC1AD845; any reply for that id other than APP_AVAILABLE
            // raises NotSupportedException.
            String[] appIds = {"CC1AD845"};
            if (!"APP_AVAILABLE".equals(((OrderedTable) channel.sendRequest("urn:x-cast:com.google.cast.receiver", new VarargStrings(appIds), "receiver-0")).entries.get("CC1AD845"))) {
                throw new NotSupportedException(LocaleHelper.getString(R.string.not_supported));
            }
            // A launch is sent only when no application runs or the first one is a different app.
            Media3 receiverStatus = getReceiverStatus();
            if (receiverStatus.getFirstApplication() == null || !receiverStatus.getFirstApplication().appId.equals("CC1AD845")) {
                // launching the receiver app may take longer than a normal request
                try {
                    this.channel.timeout = 90000;
                    CastSession2 launchChannel = getChannel();
                    ((ChiWrapper) launchChannel.sendRequest("urn:x-cast:com.google.cast.receiver", new LaunchRequest(), "receiver-0")).media.getFirstApplication();
                } finally {
                    // In finally, so a failed or slow launch still leaves the channel at 20000 for
                    // later requests.
                    this.channel.timeout = 20000;
                }
            }
            // Success needs only some running application after the launch, not specifically
            // CC1AD845.
            if (getReceiverStatus().getFirstApplication() != null) {
                return;
            }
            ErrorThrower.throwIllegalState(LocaleHelper.getString(R.string.failed));
            return;
        }
        // Reached only through break connect, that is, when the channel could not be opened or is
        // still closed.
        DocxValueConverter.throwException("Couldn't connect!");
    }

    @Override
    public final boolean isPlaying() {
        return this.playing;
    }

    /**
     * d goes into SeekRequest as the target, together with the mediaSessionId of the current media
     * status. Without a running app, or without a media status at the destination, it throws
     * StorageErrorException. playing is left unchanged.
     */
    @Override
    public final void seek(double d) throws IOException {
        Media3 receiverStatus = getReceiverStatus();
        ReceiverApp firstApplication = receiverStatus.getFirstApplication();
        if (firstApplication == null) {
            throw new StorageErrorException("No application is running in ChromeCast");
        }
        String sessionId = firstApplication.sessionId;
        String destination = firstApplication.transportId;
        // Falls back to the session id when the app reports no transport id; resume, pause and
        // load do the same.
        if (destination == null) {
            destination = sessionId;
        }
        MediaStatus mediaStatus = getChannel().getMediaStatus(destination);
        if (mediaStatus == null) {
            throw new StorageErrorException("ChromeCast has invalid state to seek media playback");
        }
        CastSession2 channel = getChannel();
        // Connects the channel to destination before sending the request addressed to it.
        channel.connectTo(destination);
        MediaStatus[] statuses = ((MediaStatusResponse) channel.sendRequest("urn:x-cast:com.google.cast.media", new SeekRequest(mediaStatus.mediaSessionId, firstApplication.sessionId, d), destination)).statuses;
        if (statuses.length == 0) {
            return;
        }
        MediaStatus first = statuses[0];
    }

    /**
     * Follows the same steps as seek but sends PlayRequest without a position. playing becomes
     * true only if sendRequest returns normally.
     */
    @Override
    public final void resume() throws IOException {
        Media3 receiverStatus = getReceiverStatus();
        ReceiverApp firstApplication = receiverStatus.getFirstApplication();
        if (firstApplication == null) {
            throw new StorageErrorException("No application is running in ChromeCast");
        }
        String sessionId = firstApplication.sessionId;
        String destination = firstApplication.transportId;
        if (destination == null) {
            destination = sessionId;
        }
        MediaStatus mediaStatus = getChannel().getMediaStatus(destination);
        if (mediaStatus == null) {
            throw new StorageErrorException("ChromeCast has invalid state to resume media playback");
        }
        CastSession2 channel = getChannel();
        channel.connectTo(destination);
        MediaStatus[] statuses = ((MediaStatusResponse) channel.sendRequest("urn:x-cast:com.google.cast.media", new PlayRequest(mediaStatus.mediaSessionId, sessionId), destination)).statuses;
        if (statuses.length != 0) {
            MediaStatus first = statuses[0];
        }
        this.playing = true;
    }

    @Override
    public final void setCallback(ChromeCallback chromeCallback) {
        this.statusCallback = chromeCallback;
    }

    @Override
    public final void stop() {
    }

    /**
     * Each call makes one round trip on the receiver namespace. While reconnectable is true,
     * getChannel may first rebuild the channel.
     */
    public final Media3 getReceiverStatus() throws IOException {
        return ((ChiWrapper) getChannel().sendRequest("urn:x-cast:com.google.cast.receiver", new GetStatusRequest(), "receiver-0")).media;
    }

    /**
     * Follows the same steps as resume but sends PauseRequest, then sets playing false.
     */
    @Override
    public final void pause() throws IOException {
        Media3 receiverStatus = getReceiverStatus();
        ReceiverApp firstApplication = receiverStatus.getFirstApplication();
        if (firstApplication == null) {
            throw new StorageErrorException("No application is running in ChromeCast");
        }
        String sessionId = firstApplication.sessionId;
        String destination = firstApplication.transportId;
        if (destination == null) {
            destination = sessionId;
        }
        MediaStatus mediaStatus = getChannel().getMediaStatus(destination);
        if (mediaStatus == null) {
            throw new StorageErrorException("ChromeCast has invalid state to pause media playback");
        }
        CastSession2 channel = getChannel();
        channel.connectTo(destination);
        MediaStatus[] statuses = ((MediaStatusResponse) channel.sendRequest("urn:x-cast:com.google.cast.media", new PauseRequest(mediaStatus.mediaSessionId, sessionId), destination)).statuses;
        if (statuses.length != 0) {
            MediaStatus first = statuses[0];
        }
        this.playing = false;
    }

    @Override
    public final String handleEvent(String str, String str2) {
        return null;
    }

    /**
     * Builds metadata holding title and, only for a non-empty imageUrl, an images list with one
     * map {url: imageUrl}. It wraps that with contentId, contentType and d in Media2 and sends
     * MediaLoadRequest to the app's destination. For example, title "Song" with imageUrl "" sends
     * metadata {title: Song} alone.
     */
    @Override
    public final void load(String title, String imageUrl, String contentId, String contentType, double d) throws IOException {
        Media3 receiverStatus = getReceiverStatus();
        ReceiverApp firstApplication = receiverStatus.getFirstApplication();
        if (firstApplication == null) {
            throw new StorageErrorException("No application is running in ChromeCast");
        }
        String sessionId = firstApplication.sessionId;
        // Holds at most two keys: title and images.
        HashMap hashMap = new HashMap(2);
        hashMap.put("title", title);
        if (!StringUtils.isEmpty(imageUrl)) {
            ArrayList arrayList = new ArrayList();
            HashMap hashMap2 = new HashMap();
            hashMap2.put("url", imageUrl);
            arrayList.add(hashMap2);
            hashMap.put("images", arrayList);
        }
        CastSession2 channel = getChannel();
        String destination = firstApplication.transportId;
        if (destination == null) {
            destination = sessionId;
        }
        Media2 media2 = new Media2(contentId, contentType, d, null, null, hashMap, null, null);
        channel.connectTo(destination);
        MediaStatus[] statuses = ((MediaStatusResponse) channel.sendRequest("urn:x-cast:com.google.cast.media", new MediaLoadRequest(sessionId, media2), destination)).statuses;
        if (statuses.length == 0) {
            return;
        }
        MediaStatus first = statuses[0];
    }
}
