/*
 * Forwards media playback commands to the codecs add-on's Commands class through AddonBase.invoke,
 * passing a method name, parameter types and arguments. Each call catches Exception and falls back
 * to a neutral result: null for the track maps, 0 for duration and position, false for isPlaying
 * and nothing for commands. Callers must treat those values as possibly meaning that the add-on
 * failed. Only setSpuTrack logs its failure, under logTag.
 */
package com.fenbemex.addons;

import android.net.Uri;
import android.view.View;

import java.util.Map;

import libs.Addons;
import libs.Addon;
import libs.AddonBase;
import libs.AppUtils4;
import libs.Logger;

public class Codecs extends AddonBase {

    /**
     * Public and mutable; setSpuTrack uses it as its log tag.
     */
    public static String logTag = "CODECS";

    private final boolean enabled = false;

    // The context handed to the add-on's init: the app's own, as for the other add-ons it loads.
    public final Object host = AppUtils4.appContext;

    @Override
    public final Addon getInfo() {
        return Addons.codecs;
    }

    @Override
    public final String getClassName() {
        return Addons.codecs.packageName + ".Commands";
    }

    public final void setRate(float rate) {
        try {
            invoke("setRate", new Class[] {
                    float.class }, new Object[] { rate });
        } catch (Exception e) {
        }
    }

    public final void setSpuTrack(int index) {
        try {
            invoke("setSpuTrack", new Class[] {
                    int.class }, new Object[] { index });
        } catch (Exception e) {
            Logger.warn(logTag, "setSpuTrack", e);
        }
    }

    public final Map<Integer, String> getSpuTracks() {
        try {
            // The unchecked cast only sets the static type; a map holding other types is not
            // caught here.
            return (Map<Integer, String>) invoke("getSpuTracks", null, null);
        } catch (Exception e) {
        }
        return null;
    }

    public final void setAudioTrack(int index) {
        try {
            invoke("setAudioTrack", new Class[] {
                    int.class }, new Object[] { index });
        } catch (Exception e) {
        }
    }

    public final Map<Integer, String> getAudioTracks() {
        try {
            return (Map<Integer, String>) invoke("getAudioTracks", null, null);
        } catch (Exception e) {
        }
        return null;
    }

    public final long getDuration() {
        try {
            // A null result fails the unboxing with a NullPointerException, which the catch turns
            // into 0 like any other failure; getCurrentPosition behaves the same way.
            return (Long) invoke("getDuration", null, null);
        } catch (Exception e) {
        }
        return 0;
    }

    public final long getCurrentPosition() {
        try {
            return (Long) invoke("getCurrentPosition", null, null);
        } catch (Exception e) {
        }
        return 0;
    }

    public final boolean isPlaying() {
        try {
            // As with getDuration, a null or failed result reads as false.
            return (Boolean) invoke("isPlaying", null, null);
        } catch (Exception e) {
        }
        return false;
    }

    public final void seekTo(long pos) {
        try {
            invoke("seekTo", new Class[] {
                    long.class }, new Object[] { pos });
        } catch (Exception e) {
        }
    }

    public final void play(Uri uri, Uri uriSub, boolean hasExt) {
        try {
            // The add-on's play takes a fourth int, which is always passed as 0 here.
            invoke("play", new Class[] {
                    Uri.class, Uri.class, boolean.class, int.class }, new Object[] {
                    uri, uriSub, hasExt, 0 });
        } catch (Exception e) {
        }
    }

    public final void pause() {
        try {
            invoke("pause", null, null);
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            invoke("stop", null, null);
        } catch (Exception e) {
        }
    }

    public final void resume() {
        try {
            invoke("resume", null, null);
        } catch (Exception e) {
        }
    }

    public final void release() {
        try {
            invoke("release", null, null);
        } catch (Exception e) {
        }
    }

    public final void setVideoView(View view, Object obj) {
        try {
            invoke("setVideoView", new Class[] {
                    View.class, Object.class }, new Object[] { view, obj });
        } catch (Exception e) {
        }
    }
}
