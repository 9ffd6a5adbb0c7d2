/*
 * Keeps a CastMediaSession's playing flag and volume in step with cast-device events, and forwards
 * the changes to the session's status callback. onEvent branches on the payload's runtime type.
 * MediaStatus drives the play-state and volume logic, VolumeState and Media3 forward a raw level,
 * and Media2 is ignored. Each callback gets an Object array whose first element is a code from 0
 * to 4; codes 3 and 4 add a volume as the second element. Exceptions are logged under the CHROME
 * tag rather than propagated.
 */
package libs;

public final class ChromeEventHandler implements ChromeListener {
    public final CastMediaSession state;

    public ChromeEventHandler(CastMediaSession castMediaSession) {
        this.state = castMediaSession;
    }

    @Override
    public final void onEvent(EventPayload eventPayload) {
        java.lang.Object obj = eventPayload.payload;
        CastMediaSession castMediaSession = this.state;
        try {
            if (obj instanceof MediaStatus) {
                MediaStatus chromecastStatus = (MediaStatus) obj;
                double volume = chromecastStatus.volume.level;
                IdleReason appId = chromecastStatus.idleReason;
                // A non-null idle reason takes precedence over player state. Only ordinal 2 acts:
                // it clears playing and sends code 0, and any other reason ends handling. The
                // checks compare enum ordinals, so reordering those enum constants changes
                // behavior.
                if (appId != null) {
                    if (appId.ordinal() != 2) {
                        return;
                    }
                    castMediaSession.playing = false;
                    ChromeCallback statusChanged = castMediaSession.statusCallback;
                    if (statusChanged != null) {
                        statusChanged.test(new java.lang.Object[]{0});
                    }
                } else if (volume > 0.0d && chromecastStatus.playerState != null) {
                    int ordinal = chromecastStatus.playerState.ordinal();
                    // Ordinal 0 clears playing, ordinal 3 sends code 1 and clears playing, and
                    // ordinal 2 handles play and volume changes. Any other ordinal does nothing.
                    if (ordinal != 0) {
                        if (ordinal != 2) {
                            if (ordinal == 3) {
                                ChromeCallback statusChanged2 = castMediaSession.statusCallback;
                                if (statusChanged2 != null) {
                                    statusChanged2.test(new java.lang.Object[]{1});
                                }
                                castMediaSession.playing = false;
                            }
                        } else if (!castMediaSession.playing) {
                            // The flag is set before the callback, so a repeated playing status
                            // does not resend code 2. The volume check follows so that the first
                            // playing status also reports its level.
                            castMediaSession.playing = true;
                            ChromeCallback statusChanged3 = castMediaSession.statusCallback;
                            if (statusChanged3 != null) {
                                statusChanged3.test(new java.lang.Object[]{2});
                            }
                            if (castMediaSession.volume != volume) {
                                castMediaSession.volume = volume;
                                ChromeCallback statusChanged4 = castMediaSession.statusCallback;
                                if (statusChanged4 != null) {
                                    // The callback gets the level times 1000, so 0.35 is sent as
                                    // 350.0, while the stored field keeps 0.35.
                                    statusChanged4.test(new java.lang.Object[]{3, castMediaSession.volume * 1000.0d});
                                }
                            }
                        } else if (castMediaSession.volume != volume) {
                            castMediaSession.volume = volume;
                            ChromeCallback statusChanged5 = castMediaSession.statusCallback;
                            if (statusChanged5 != null) {
                                statusChanged5.test(new java.lang.Object[]{3, castMediaSession.volume * 1000.0d});
                            }
                        }
                    } else {
                        castMediaSession.playing = false;
                    }
                }
            } else if (obj instanceof Media2) {
            } else {
                // Standalone volume reports go out as code 4 with the unscaled level and do not
                // change the session's stored volume or playing flag.
                if (obj instanceof VolumeState) {
                    VolumeState volumeStatus = (VolumeState) obj;
                    ChromeCallback statusChanged6 = castMediaSession.statusCallback;
                    if (statusChanged6 != null) {
                        statusChanged6.test(new java.lang.Object[]{4, volumeStatus.level});
                    }
                } else if (obj instanceof Media3) {
                    Media3 chromecastStatus2 = (Media3) obj;
                    VolumeState volumeStatus2 = chromecastStatus2.volume;
                    ChromeCallback statusChanged7 = castMediaSession.statusCallback;
                    if (statusChanged7 != null) {
                        statusChanged7.test(new java.lang.Object[]{4, volumeStatus2.level});
                    }
                }
            }
        } catch (Throwable th) {
            AppLogger.warnTagged("CHROME", StringUtils2.throwableToString(th));
        }
    }
}
