/*
 * Implements several listener, factory and parser interfaces in one class, whose instance
 * behaviour is chosen by the byte kind, next to a set of static helpers. Editor helpers move the
 * cursor, selection, pages, indentation and scroll position of a CodeEditorView through
 * EditableText, EditorLayout and SelectionUtils, testing modifiers with normalizeMetaState,
 * hasModifiers and hasNoModifiers reached via KeyMetaHelper.impl. JSON helpers parse text with
 * parsePayload, hand the result to parseResponse, which builds response objects with parseVolume,
 * parseMediaInfo and parseCustomData, and write requests back out with toJson and toJsonObject.
 * Shared mutable state is static: the cached resetLockedMeta method and its availability flag.
 */
package libs;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MetaKeyKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EdgeEffect;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CastHelper implements EntryFrameListener, SelectionListener, FloatValueListener, CryptoProviderSource, FloatBlender, Marker16, OnSelectionListener, MatchReplacer, PemKeyPairParser {

    public static CastHelper defaultInstance;
    private final void onRangeChanged(Object obj, int i, int i2) {
    }

    private final void onCursorMove(Object obj) {
    }
    public void jumpToCurrentState(Drawable drawable) {
    }

    public void setHotspotBounds(Drawable drawable, int i, int i2, int i3, int i4) {
    }

    @Override
    public void onAction(ScannerDialog scannerDialog, ListEntry appEntry) {
    }

    @Override
    public void onItemMoved(ListEntry first, ListEntry second, ListEntry appEntry, int i, int i2) {
    }

    public void applyTheme(Drawable drawable, Resources.Theme theme) {
    }

    public void setAutoMirrored(Drawable drawable, boolean mirrored) {
    }

    /**
     * Only VectorDrawableHolder drawables receive the mode; any other drawable is left untouched.
     */
    public void applyTintMode(final Drawable drawable, final PorterDuff.Mode mode) {
        if (drawable instanceof VectorDrawableHolder ) {
            drawable.setTintMode(mode);
        }
    }
    /**
     * Kind 11 does nothing here; every other kind casts the argument to EdgeEffect, so a different
     * object throws ClassCastException.
     */
    public void finishEdge(Object edgeEffect) {
        switch (kind) {
            case 11:
                break;
            default:
                ((EdgeEffect) edgeEffect).finish();
                break;
        }
    }
    public int getOpacity(final Drawable paramDrawable) {
        return 0;
    }

    public boolean isAutoMirrored(Drawable drawable) {
        return false;
    }

    public float getAxisValue(final MotionEvent paramMotionEvent, final int paramInt) {
        return 0.0F;
    }

    public ColorFilter getColorFilter(Drawable drawable) {
        return null;
    }

    public int getDrawableType(final VectorDrawableHolder paramht) {
        return 0;
    }

    public boolean hasTint(final Drawable paramDrawable) {
        return false;
    }

    /**
     * Kind 11 reports false without touching the argument; other kinds pass only f to
     * EdgeEffect.onPull, ignore f2, and report true.
     */
    public boolean pull(Object edgeEffect, float f, float f2) {
        switch (kind) {
            case 11:
                return false;
            default:
                ((EdgeEffect) edgeEffect).onPull(f);
                return true;
        }
    }

    public void setHotspot(Drawable drawable, float f, float f2) {
    }

    /**
     * The theme argument is not passed on; the drawable inflates through the three-argument form.
     */
    public void inflate(final Drawable drawable, final Resources paramResources, final XmlPullParser paramXmlPullParser, final AttributeSet paramAttributeSet, final Resources.Theme paramTheme) throws IOException, XmlPullParserException {
        drawable.inflate(paramResources, paramXmlPullParser, paramAttributeSet);
    }


    @Override
    public void onValueChanged(final float paramFloat) {
        // Kind 5 writes the primaryValue slot and every other kind writes secondaryValue. Removing
        // applyTask before reposting it debounces input, so during a drag the task runs once, 300
        // ms after the last change, and reads whatever both slots hold then. The int cast
        // truncates toward zero: 2.9f stores 2 and -2.9f stores -2.
        switch (kind) {
            case 5:
                PendingValues.primaryValue = (int)paramFloat;
                PendingValues.handler.removeCallbacks(PendingValues.applyTask);
                PendingValues.handler.postDelayed(PendingValues.applyTask, 300L);
                return;
            default:
                PendingValues.secondaryValue = (int)paramFloat;
                PendingValues.handler.removeCallbacks(PendingValues.applyTask);
                PendingValues.handler.postDelayed(PendingValues.applyTask, 300L);
                return;
        }
    }

    public boolean onKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    /**
     * Other drawables are ignored; DrawableTint.setTint receives the color first and the drawable
     * second.
     */
    public void setTintForState(int i, Drawable drawable) {
        if (drawable instanceof VectorDrawableHolder) {
            DrawableTint.setTint(i, drawable);
        }
    }

    /**
     * The tint list reaches only VectorDrawableHolder drawables; any other drawable keeps its
     * tint.
     */
    public void setTintList(final Drawable paramDrawable, final ColorStateList paramColorStateList) {
        if (paramDrawable instanceof VectorDrawableHolder) {
            paramDrawable.setTintList(paramColorStateList);
        }
    }

    @Override
    public SecretKeyFactory getSecretKeyFactory() throws NoSuchAlgorithmException {
        // SecretKeyFactory.getInstance searches the installed providers for this name, returns a
        // new factory per call and throws NoSuchAlgorithmException when no provider offers it.
        return SecretKeyFactory.getInstance("PBKDF-OpenSSL");
    }


    /**
     * Starts true and is cleared after the first failed reflective call, so resetLockedMeta stops
     * retrying.
     */
    public static boolean resetLockedMetaAvailable = true;
    /**
     * Reflected handle filled on the first successful lookup in resetLockedMeta and reused
     * afterwards.
     */
    public static Method resetLockedMetaMethod;
    /**
     * Picks per-instance behaviour in the switch-based methods: 11 turns the edge-effect calls
     * into no-ops, 5 targets primaryValue, 14 blends floats, 0 restores EmptySavedState and 28
     * parses DSA keys.
     */
    public final byte kind;


    /**
     * Moves the cursor, or the moving end of a selection, one boundary left; the result tells
     * whether the key was consumed.
     */
    public static boolean moveLeft(final CodeEditorView codeEditorView, final EditableText editableText) {
        final EditorLayout layout = codeEditorView.getLayout();
        // While selecting, the selection grows or shrinks instead of collapsing, and the key
        // counts as handled even when nothing moves.
        if (isSelecting(editableText)) {
            final int spanStart = editableText.getSpanStart(Selection.SELECTION_START);
            final int spanStart2 = editableText.getSpanStart(Selection.SELECTION_END);
            // The end is the moving side when the anchor sits elsewhere and the range is
            // non-empty; it steps back to the boundary offsetBoundary reports for end minus 1.
            if (SelectionUtils.selectionAnchor != spanStart && spanStart != spanStart2) {
                final int m = EditorLayout.offsetBoundary(layout.text, spanStart2 - 1, false);
                if (m != spanStart2) {
                    SelectionUtils.extendSelection(editableText, m);
                }
            } else {
                // Otherwise the start steps back, so a selection anchored at its start extends
                // leftward from there.
                final int m2 = EditorLayout.offsetBoundary(layout.text, spanStart - 1, false);
                if (m2 != spanStart) {
                    SelectionUtils.extendSelectionStart(editableText, m2);
                }
            }
            return true;
        }
        final int spanStart3 = editableText.getSpanStart(Selection.SELECTION_START);
        final int spanStart4 = editableText.getSpanStart(Selection.SELECTION_END);
        // A range with no selection mode collapses to the edge selectionEdge picks for direction
        // -1 instead of stepping.
        if (spanStart3 != spanStart4) {
            final int e = SelectionUtils.selectionEdge(layout, -1, spanStart3, spanStart4);
            SelectionUtils.setSelection(editableText, e, e);
            return true;
        }
        // A bare cursor steps one boundary left; if offsetBoundary returns the same offset, as at
        // the start of the text, nothing moves and false is returned.
        final int m3 = EditorLayout.offsetBoundary(layout.text, spanStart4 - 1, false);
        if (m3 != spanStart4) {
            SelectionUtils.setSelection(editableText, m3, m3);
            return true;
        }
        return false;
    }

    public static EventPayload parsePayload(final String s) throws JSONException {
        // Empty input gives null rather than a parse error.
        if (StringUtils2.isEmpty(s)) {
            return null;
        }
        final String trim = s.trim();
        // Only a leading brace chooses JSONObject; all other text goes to the JSONArray
        // constructor, which throws JSONException unless it is an array. Example: " [1,2] " trims
        // to "[1,2]" and becomes a JSONArray, while "abc" throws.
        if (trim.startsWith("{")) {
            return new EventPayload(new JSONObject(trim), (byte) 0);
        }
        return new EventPayload(new JSONArray(trim), (byte) 0);
    }

    public static boolean isSelecting(final EditableText editable) {
        // getMetaState(text, 1) returns 1 while meta bit 1 is active, as opposed to 2 when locked,
        // so that state alone counts as selecting even with an empty range.
        if (MetaKeyKeyListener.getMetaState(editable, 1) == 1) {
            return true;
        }
        final int spanStart = editable.getSpanStart(Selection.SELECTION_START);
        final int spanStart2 = editable.getSpanStart(Selection.SELECTION_END);
        // Otherwise only a forward range inside the text counts: start 3, end 7 is selecting,
        // while start 7, end 3 or start 5, end 5 is not.
        return spanStart >= 0 && spanStart2 <= editable.length() && spanStart2 > spanStart;
    }

    public static int clearMetaBits(int a, final int n, final int n2, final int n3, final int n4) {
        // When n shares any bit with n2, bits n3 and n4 are cleared from a; otherwise a comes back
        // unchanged. Example: a 0x41, n 1, n2 1, n3 64, n4 128 gives 0x41 & ~0xC0 = 0x01.
        if ((n & n2) != 0x0) {
            a &= ~(n3 | n4);
        }
        return a;
    }

    public static FieldElement parseResponse(final EventPayload eventPayload, final Class<?> clazz) throws IOException {
        // A null payload, which parsePayload returns for empty text, gives null.
        if (eventPayload == null) {
            return null;
        }
        final Object payload = eventPayload.payload;
        if (payload instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject)payload;
            // A responseType present in the JSON wins; the class walk below runs only when that
            // key is absent.
            String optString = jsonObject.optString("responseType", (String)null);
            if (optString == null) {
                final Class<?> clazz2 = clazz;
                Class<?> clazz3;
                // Walks from clazz up its superclass chain, stopping below Object, and takes the
                // first listed response type the current class is assignable to; on one level the
                // earlier check wins. A null clazz skips the walk and ends in the warning.
                for (clazz3 = clazz2; clazz3 != null && clazz3 != Object.class; clazz3 = clazz3.getSuperclass()) {
                    if (LaunchErrorResponse.class.isAssignableFrom(clazz3)) {
                        optString = "LAUNCH_ERROR";
                        break;
                    }
                    if (OrderedTable.class.isAssignableFrom(clazz3)) {
                        optString = "GET_APP_AVAILABILITY";
                        break;
                    }
                    if (ChiWrapper.class.isAssignableFrom(clazz3)) {
                        optString = "RECEIVER_STATUS";
                        break;
                    }
                    if (MediaStatusResponse.class.isAssignableFrom(clazz3)) {
                        optString = "MEDIA_STATUS";
                        break;
                    }
                    if (LoadFailedResponse.class.isAssignableFrom(clazz3)) {
                        optString = "LOAD_FAILED";
                        break;
                    }
                    if (CloseResponse.class.isAssignableFrom(clazz3)) {
                        optString = "CLOSE";
                        break;
                    }
                    if (MultizoneStatusResponse.class.isAssignableFrom(clazz3)) {
                        optString = "MULTIZONE_STATUS";
                        break;
                    }
                    if (DeviceAddedResponse.class.isAssignableFrom(clazz3)) {
                        optString = "DEVICE_ADDED";
                        break;
                    }
                    if (DeviceRemovedResponse.class.isAssignableFrom(clazz3)) {
                        optString = "DEVICE_REMOVED";
                        break;
                    }
                    if (DeviceUpdatedResponse.class.isAssignableFrom(clazz3)) {
                        optString = "DEVICE_UPDATED";
                        break;
                    }
                    if (LoadCancelledResponse.class.isAssignableFrom(clazz3)) {
                        optString = "LOAD_CANCELLED";
                        break;
                    }
                }
                // Neither the JSON nor the requested class supplied a type, so the payload is
                // dropped with a warning.
                if (optString == null) {
                    ErrorThrower.warn("Missing responseType");
                    return null;
                }
            }
            // INVALID_REQUEST and LAUNCH_STATUS are reached only when the JSON itself names them,
            // because the class walk never yields those strings.
            switch (optString) {
                case "LOAD_CANCELLED": {
                    jsonObject.optString("responseType");
                    jsonObject.optInt("itemId");
                    return new LoadCancelledResponse();
                }
                case "DEVICE_UPDATED": {
                    jsonObject.optString("responseType");
                    parseVolume(jsonObject);
                    parseDevice(jsonObject);
                    return new DeviceUpdatedResponse();
                }
                case "DEVICE_ADDED": {
                    jsonObject.optString("responseType");
                    parseVolume(jsonObject);
                    parseDevice(jsonObject);
                    return new DeviceAddedResponse();
                }
                case "DEVICE_REMOVED": {
                    jsonObject.optString("responseType");
                    jsonObject.optString("deviceId");
                    return new DeviceRemovedResponse();
                }
                case "INVALID_REQUEST": {
                    jsonObject.optString("responseType");
                    final String optString2 = jsonObject.optString("reason");
                    return new InvalidRequestResponse(optString2);
                }
                case "MULTIZONE_STATUS": {
                    jsonObject.optString("responseType");
                    final ArrayList<EmptyMarker2> list = new ArrayList<EmptyMarker2>();
                    final JSONArray optJSONArray = jsonObject.optJSONArray("devices");
                    // Entries of devices that are not objects are skipped.
                    for (int i = 0; i < optJSONArray.length(); ++i) {
                        final JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            parseVolume(optJSONObject);
                            list.add(parseDevice(optJSONObject));
                        }
                    }
                    final EmptyMarker2[] array = list.toArray(new EmptyMarker2[0]);
                    jsonObject.optBoolean("isMultichannel");
                    return new MultizoneStatusResponse();
                }
                case "MEDIA_STATUS": {
                    // A missing or non-array status gives a response holding an empty array
                    // instead of null.
                    final JSONArray optJSONArray2 = jsonObject.optJSONArray("status");
                    if (optJSONArray2 == null) {
                        return new MediaStatusResponse(new MediaStatus[0]);
                    }
                    final ArrayList<MediaStatus> list2 = new ArrayList<MediaStatus>();
                    for (int j = 0; j < optJSONArray2.length(); ++j) {
                        final JSONObject optJSONObject2 = optJSONArray2.optJSONObject(j);
                        if (optJSONObject2 != null) {
                            final ArrayList<Integer> list3 = new ArrayList<Integer>();
                            final JSONArray optJSONArray3 = optJSONObject2.optJSONArray("activeTrackIds");
                            if (optJSONArray3 != null) {
                                for (int k = 0; k < optJSONArray3.length(); ++k) {
                                    // Non-numeric track ids become 0 through optInt's fallback.
                                    list3.add(optJSONArray3.optInt(k, 0));
                                }
                            }
                            // Missing keys default to session id 0, playback rate 1 and player
                            // state IDLE; a present playerState must be a name PlayerState.valueOf
                            // accepts.
                            final long optLong = optJSONObject2.optLong("mediaSessionId", 0L);
                            final int optInt = optJSONObject2.optInt("playbackRate", 1);
                            final PlayerState value = PlayerState.valueOf(optJSONObject2.optString("playerState", "IDLE"));
                            Integer value2;
                            // has() separates an absent id from a present one, but absent and
                            // present-but-non-numeric both end as 0.
                            if (optJSONObject2.has("currentItemId")) {
                                value2 = optJSONObject2.optInt("currentItemId");
                            } else {
                                value2 = 0;
                            }
                            // Current time defaults to 0.0 seconds when absent or non-numeric.
                            final double optDouble = optJSONObject2.optDouble("currentTime", 0.0);
                            final LinkedHashMap<String, Object> customData = parseCustomData(optJSONObject2);
                            Integer value3;
                            if (optJSONObject2.has("loadingItemId")) {
                                value3 = optJSONObject2.optInt("loadingItemId", 0);
                            } else {
                                value3 = 0;
                            }
                            final ArrayList<QueueItem> list4 = new ArrayList<QueueItem>();
                            // Queue items are read only when the key exists; each object entry
                            // becomes a QueueItem with autoplay default false, item id default 0
                            // and its own media, which parseMediaInfo returns as null when absent.
                            if (optJSONObject2.has("items")) {
                                final JSONArray optJSONArray4 = optJSONObject2.optJSONArray("items");
                                for (int l = 0; l < optJSONArray4.length(); ++l) {
                                    final JSONObject optJSONObject3 = optJSONArray4.optJSONObject(l);
                                    if (optJSONObject3 != null) {
                                        final boolean optBoolean = optJSONObject3.optBoolean("autoplay", false);
                                        final LinkedHashMap<String, Object> customData2 = parseCustomData(optJSONObject3);
                                        final long optLong2 = optJSONObject3.optLong("itemId", 0L);
                                        final Media2 media = parseMediaInfo(optJSONObject3);
                                        list4.add(new QueueItem(optBoolean, customData2, optLong2, media));
                                    }
                                }
                            }
                            Integer value4;
                            if (optJSONObject2.has("preloadedItemId")) {
                                value4 = optJSONObject2.optInt("preloadedItemId", 0);
                            } else {
                                value4 = 0;
                            }
                            final int optInt2 = optJSONObject2.optInt("supportedMediaCommands", 0);
                            final VolumeState volume = parseVolume(optJSONObject2);
                            final Media2 media2 = parseMediaInfo(optJSONObject2);
                            // Repeat mode falls back to REPEAT_OFF, while idleReason stays null
                            // when absent instead of taking a default.
                            final RepeatMode value5 = RepeatMode.valueOf(optJSONObject2.optString("repeatMode", "REPEAT_OFF"));
                            IdleReason value6;
                            if (optJSONObject2.has("idleReason")) {
                                value6 = IdleReason.valueOf(optJSONObject2.optString("idleReason"));
                            } else {
                                value6 = null;
                            }
                            // The constructor takes fifteen values in fixed order, so moving an
                            // argument here moves a JSON key into another field.
                            list2.add(new MediaStatus(list3, optLong, optInt, value, value2, optDouble, customData, value3, list4, value4, optInt2, volume, media2, value5, value6));
                        }
                    }
                    jsonObject.optString("responseType");
                    final MediaStatus[] array2 = list2.toArray(new MediaStatus[0]);
                    final MediaStatusResponse response = new MediaStatusResponse(array2);
                    jsonObject.optLong("requestId");
                    return response;
                }
                case "LAUNCH_ERROR": {
                    jsonObject.optString("responseType");
                    final String optString3 = jsonObject.optString("reason");
                    return new LaunchErrorResponse(optString3);
                }
                case "LOAD_FAILED": {
                    jsonObject.optString("responseType");
                    return new LoadFailedResponse();
                }
                case "CLOSE": {
                    jsonObject.optString("responseType");
                    return new CloseResponse();
                }
                case "GET_APP_AVAILABILITY": {
                    final OrderedTable orderedTable = new OrderedTable();
                    final LinkedHashMap availability = new LinkedHashMap();
                    // Values go through optString, so numbers or booleans arrive as their string
                    // form; the LinkedHashMap keeps keys in the order keys() returns them.
                    final JSONObject optJSONObject4 = jsonObject.optJSONObject("availability");
                    if (optJSONObject4 != null) {
                        final Iterator<String> keys = optJSONObject4.keys();
                        while (keys.hasNext()) {
                            final String s = keys.next();
                            availability.put(s, optJSONObject4.optString(s));
                        }
                    }
                    orderedTable.entries = availability;
                    jsonObject.optLong("requestId");
                    return orderedTable;
                }
                case "LAUNCH_STATUS": {
                    jsonObject.optString("responseType");
                    jsonObject.optString("status");
                    return new DeviceAddedResponse();
                }
                case "RECEIVER_STATUS": {
                    jsonObject.optString("responseType");
                    // Volume and the application list come from the nested status object, not from
                    // the top level.
                    final JSONObject optJSONObject5 = jsonObject.optJSONObject("status");
                    final VolumeState volume2 = parseVolume(optJSONObject5);
                    final ArrayList<ReceiverApp> list5 = new ArrayList<ReceiverApp>();
                    final JSONArray optJSONArray5 = optJSONObject5.optJSONArray("applications");
                    if (optJSONArray5 != null) {
                        for (int n = 0; n < optJSONArray5.length(); ++n) {
                            final JSONObject optJSONObject6 = optJSONArray5.optJSONObject(n);
                            if (optJSONObject6 != null) {
                                final String optString4 = optJSONObject6.optString("appId");
                                final String optString5 = optJSONObject6.optString("appType");
                                optJSONObject6.optString("universalAppId");
                                optJSONObject6.optString("iconUrl");
                                final String optString6 = optJSONObject6.optString("displayName");
                                final String optString7 = optJSONObject6.optString("sessionId");
                                final String optString8 = optJSONObject6.optString("statusText");
                                final boolean optBoolean2 = optJSONObject6.optBoolean("senderConnected");
                                final boolean optBoolean3 = optJSONObject6.optBoolean("isIdleScreen");
                                final boolean optBoolean4 = optJSONObject6.optBoolean("launchedFromCloud");
                                final String optString9 = optJSONObject6.optString("transportId");
                                final ArrayList<SshKeyParser> list6 = new ArrayList<SshKeyParser>();
                                final JSONArray optJSONArray6 = optJSONObject6.optJSONArray("namespaces");
                                if (optJSONArray6 != null) {
                                    for (int n2 = 0; n2 < optJSONArray6.length(); ++n2) {
                                        final JSONObject optJSONObject7 = optJSONArray6.optJSONObject(n2);
                                        if (optJSONObject7 != null) {
                                            final String optString10 = optJSONObject7.optString("name");
                                            // Each namespace object contributes only its name,
                                            // wrapped together with the byte 2.
                                            list6.add(new SshKeyParser((byte)2, optString10));
                                        }
                                    }
                                }
                                list5.add(new ReceiverApp(optString4, optString5, optString6, optString7, optString8, optBoolean2, optBoolean3, optBoolean4, optString9, list6));
                            }
                        }
                    }
                    final boolean optBoolean5 = optJSONObject5.optBoolean("isActiveInput");
                    final boolean optBoolean6 = optJSONObject5.optBoolean("isStandBy");
                    // The active-input and standby flags default to false when absent, through
                    // optBoolean.
                    final Media3 receiverStatus = new Media3(volume2, list5, optBoolean5, optBoolean6);
                    return new ChiWrapper(receiverStatus);
                }
                default: {
                    ErrorThrower.warn("Unsupported responseType: ".concat(optString));
                    return null;
                }
            }
        }
        else {
            // A payload that is not a JSON object goes to Dispatcher.throwIoWithValue. If that call
            // returns, the result is null.
            Dispatcher.throwIoWithValue(clazz, "");
            return null;
        }
    }

    public static Object toJson(final Object o) throws JSONException {
        // JSONObject.NULL is used for Java null so the key survives in the parent object or array.
        if (o == null) {
            return JSONObject.NULL;
        }
        // Strings, numbers and booleans pass through unchanged because org.json stores them
        // directly.
        if (!(o instanceof String) && !(o instanceof Number)) {
            if (o instanceof Boolean) {
                return o;
            }
            // String[] is handled before the general array case and converted through
            // Arrays.asList.
            if (o instanceof String[]) {
                return new JSONArray(Arrays.asList((String[])o));
            }
            if (o instanceof Map) {
                final JSONObject jsonObject = new JSONObject();
                // Keys pass through String.valueOf, so the Integer key 1 becomes "1"; values
                // convert recursively. A value that toJsonObject rejects comes back null, and
                // JSONObject.put with a null value removes that key.
                for (final Map.Entry<?, ?> entry : ((Map<?, ?>)o).entrySet()) {
                    String key = String.valueOf(entry.getKey());
                    jsonObject.put(key, toJson(entry.getValue()));
                }
                return jsonObject;
            }
            if (o instanceof Iterable) {
                final JSONArray jsonArray = new JSONArray();
                for (final Object next : (Iterable)o) {
                    jsonArray.put(toJson(next));
                }
                return jsonArray;
            }
            // Other arrays, primitive ones included, are read through java.lang.reflect.Array; for
            // example int[]{1, 2} becomes [1,2].
            if (o.getClass().isArray()) {
                final JSONArray jsonArray2 = new JSONArray();
                for (int length = Array.getLength(o), i = 0; i < length; ++i) {
                    jsonArray2.put(toJson(Array.get(o, i)));
                }
                return jsonArray2;
            }
            // Anything else has to be one of the message types toJsonObject maps.
            return toJsonObject(o);
        }
        else {
            return o;
        }
    }

    /**
     * Dispatches one key code n with meta state n2 to cursor, paging, line-edge, word and indent
     * handling; a true result means the key was consumed, and a break out of the arrow cases ends
     * in the true at the bottom.
     */
    public static boolean handleKey(final CodeEditorView codeEditorView, final EditableText editableText, final int n, final int n2, final KeyEvent keyEvent) {
        // DPAD_CENTER on the first key-down with no modifiers opens the context menu when a
        // forward selection exists, using the range test of isSelecting without its meta check.
        // Otherwise DPAD_CENTER falls through to the switch default and returns false.
        if (n == KeyEvent.KEYCODE_DPAD_CENTER && KeyMetaHelper.impl.hasNoModifiers(n2) && keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
            final int spanStart = editableText.getSpanStart(Selection.SELECTION_START);
            final int spanStart2 = editableText.getSpanStart(Selection.SELECTION_END);
            if (spanStart >= 0 && spanStart2 <= editableText.length() && spanStart2 > spanStart) {
                return codeEditorView.showContextMenu();
            }
        }
        // n3 records whether a page loop moved the cursor at least once; it decides the result
        // when the cursor stops before a full page.
        int n3 = 0;
        if (n != KeyEvent.KEYCODE_TAB) {
            if (n == KeyEvent.KEYCODE_PAGE_UP) {
                if (KeyMetaHelper.impl.hasNoModifiers(n2)) {
                    final EditorLayout layout = codeEditorView.getLayout();
                    final boolean context = isSelecting(editableText);
                    final float j = layout.getLineTop(layout.getLineForOffset(editableText.getSpanStart(Selection.SELECTION_END)));
                    final Rect rect = new Rect();
                    // The target is one visible height above the cursor line's top; when
                    // getGlobalVisibleRect reports false the height counts as 0 and the first move
                    // that succeeds ends the loop. Example: line top 900 and visible height 400
                    // give a target of 500.
                    float n4 = j - (codeEditorView.getGlobalVisibleRect(rect) ? rect.height() : 0);
                    // Move line by line until the cursor has travelled one visible page or stops moving.
                    while (true) {
                        final int before = editableText.getSpanStart(Selection.SELECTION_END);
                        if (context) {
                            SelectionUtils.extendUp(editableText, layout);
                        }
                        else {
                            SelectionUtils.moveUp(editableText, layout);
                        }
                        // The cursor did not move, so the top of the text was reached; true only
                        // if earlier steps moved it.
                        if (editableText.getSpanStart(Selection.SELECTION_END) == before) {
                            return n3 != 0;
                        }
                        // Stops once the cursor line's top is at or above the target.
                        if (layout.getLineTop(layout.getLineForOffset(editableText.getSpanStart(Selection.SELECTION_END))) <= n4) {
                            return true;
                        }
                        n3 = 1;
                    }
                }
                // With modifier 2 as hasModifiers tests it, page up jumps to offset 0, extending
                // the selection when selecting.
                if (KeyMetaHelper.impl.hasModifiers(n2, 2)) {
                    if (isSelecting(editableText)) {
                        SelectionUtils.extendSelection(editableText, 0);
                    }
                    else {
                        SelectionUtils.setSelection(editableText, 0, 0);
                    }
                    return true;
                }
                return false;
            }
            else if (n == KeyEvent.KEYCODE_PAGE_DOWN) {
                if (KeyMetaHelper.impl.hasNoModifiers(n2)) {
                    final EditorLayout layout2 = codeEditorView.getLayout();
                    final boolean context2 = isSelecting(editableText);
                    final float j2 = layout2.getLineTop(layout2.getLineForOffset(editableText.getSpanStart(Selection.SELECTION_END)));
                    final Rect rect2 = new Rect();
                    // Mirrors page up: the target lies one visible height below the cursor line
                    // and is reached when a line top is at or beyond it.
                    float n6 = j2 + (codeEditorView.getGlobalVisibleRect(rect2) ? rect2.height() : 0);
                    while (true) {
                        final int before = editableText.getSpanStart(Selection.SELECTION_END);
                        if (context2) {
                            SelectionUtils.extendDown(editableText, layout2);
                        }
                        else {
                            SelectionUtils.moveDown(editableText, layout2);
                        }
                        if (editableText.getSpanStart(Selection.SELECTION_END) == before) {
                            return n3 != 0;
                        }
                        if (layout2.getLineTop(layout2.getLineForOffset(editableText.getSpanStart(Selection.SELECTION_END))) >= n6) {
                            return true;
                        }
                        n3 = 1;
                    }
                }
                // With modifier 2, page down goes to the end of the text through moveToEnd.
                if (KeyMetaHelper.impl.hasModifiers(n2, 2)) {
                    moveToEnd(editableText);
                    return true;
                }
                return false;
            }
            else if (n == KeyEvent.KEYCODE_MOVE_HOME) {
                // Without modifiers, Home goes to the offset lineOffsetAfter gives for direction
                // -1, extending when selecting and collapsing otherwise.
                if (KeyMetaHelper.impl.hasNoModifiers(n2)) {
                    final EditorLayout layout3 = codeEditorView.getLayout();
                    if (isSelecting(editableText)) {
                        SelectionUtils.extendSelection(editableText, SelectionUtils.lineOffsetAfter(editableText, layout3, -1));
                    }
                    else {
                        final int w = SelectionUtils.lineOffsetAfter(editableText, layout3, -1);
                        SelectionUtils.setSelection(editableText, w, w);
                    }
                    return true;
                }
                // The 4096 variant targets offset 0 instead of the line edge.
                if (KeyMetaHelper.impl.hasModifiers(n2, 4096)) {
                    if (isSelecting(editableText)) {
                        SelectionUtils.extendSelection(editableText, 0);
                    }
                    else {
                        SelectionUtils.setSelection(editableText, 0, 0);
                    }
                    return true;
                }
                return false;
            }
            else if (n == KeyEvent.KEYCODE_MOVE_END) {
                // Without modifiers, End uses lineOffsetAfter with direction 1, the mirror of
                // Home.
                if (KeyMetaHelper.impl.hasNoModifiers(n2)) {
                    final EditorLayout layout4 = codeEditorView.getLayout();
                    if (isSelecting(editableText)) {
                        SelectionUtils.extendSelection(editableText, SelectionUtils.lineOffsetAfter(editableText, layout4, 1));
                    }
                    else {
                        final int w2 = SelectionUtils.lineOffsetAfter(editableText, layout4, 1);
                        SelectionUtils.setSelection(editableText, w2, w2);
                    }
                    return true;
                }
                if (KeyMetaHelper.impl.hasModifiers(n2, 4096)) {
                    moveToEnd(editableText);
                    return true;
                }
                return false;
            }
            else {
                switch (n) {
                    default: {
                        return false;
                    }
                    // No modifiers and modifier 1 behave the same: extend upward while selecting,
                    // otherwise return what moveUp reports.
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        final CastHelper impl = KeyMetaHelper.impl;
                        if (impl.hasNoModifiers(n2)) {
                            final EditorLayout layout5 = codeEditorView.getLayout();
                            if (isSelecting(editableText)) {
                                SelectionUtils.extendUp(editableText, layout5);
                            }
                            else {
                                return SelectionUtils.moveUp(editableText, layout5);
                            }
                            return true;
                        }
                        else if (impl.hasModifiers(n2, 2)) {
                            if (isSelecting(editableText)) {
                                SelectionUtils.extendSelection(editableText, 0);
                            }
                            else {
                                SelectionUtils.setSelection(editableText, 0, 0);
                            }
                            return true;
                        }
                        else if (impl.hasModifiers(n2, 1)) {
                            final EditorLayout layout6 = codeEditorView.getLayout();
                            if (isSelecting(editableText)) {
                                SelectionUtils.extendUp(editableText, layout6);
                                return true;
                            }
                            return SelectionUtils.moveUp(editableText, layout6);
                        }
                        else {
                            // The 4096 variant scrolls the view one line and leaves the cursor
                            // where it is.
                            if (impl.hasModifiers(n2, 4096)) {
                                return scrollUp(codeEditorView, 1);
                            }
                            return false;
                        }
                    }
                    // Mirrors the up key, with moveToEnd for modifier 2 and scrollDown for 4096.
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        final CastHelper impl5 = KeyMetaHelper.impl;
                        if (impl5.hasNoModifiers(n2)) {
                            final EditorLayout layout11 = codeEditorView.getLayout();
                            if (isSelecting(editableText)) {
                                SelectionUtils.extendDown(editableText, layout11);
                                return true;
                            }
                            return SelectionUtils.moveDown(editableText, layout11);
                        }
                        if (impl5.hasModifiers(n2, 2)) {
                            moveToEnd(editableText);
                            return true;
                        }
                        if (impl5.hasModifiers(n2, 1)) {
                            final EditorLayout layout12 = codeEditorView.getLayout();
                            if (isSelecting(editableText)) {
                                SelectionUtils.extendDown(editableText, layout12);
                                return true;
                            }
                            return SelectionUtils.moveDown(editableText, layout12);
                        }
                        if (impl5.hasModifiers(n2, 4096)) {
                            return scrollDown(codeEditorView, 1);
                        }
                        return false;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        final CastHelper impl2 = KeyMetaHelper.impl;
                        if (impl2.hasNoModifiers(n2)) {
                            return moveLeft(codeEditorView, editableText);
                        }
                        // Word-wise move: the iterator is prepared around the selection end, then
                        // preceding() supplies the previous word boundary or -1.
                        if (impl2.hasModifiers(n2, 4096)) {
                            final int selectionEnd = codeEditorView.getSelectionEnd();
                            codeEditorView.getWordIterator().prepare(editableText, selectionEnd, selectionEnd);
                            final WordBoundaryFinder wordIterator = codeEditorView.getWordIterator();
                            final boolean context3 = isSelecting(editableText);
                            final int spanStart3 = editableText.getSpanStart(Selection.SELECTION_START);
                            final int spanStart4 = editableText.getSpanStart(Selection.SELECTION_END);
                            // If the anchor is not at the start and the range is non-empty, the
                            // end is the moving side and steps back; otherwise the start steps
                            // back.
                            if (SelectionUtils.selectionAnchor != spanStart3 && spanStart3 != spanStart4) {
                                final int b = wordIterator.preceding(spanStart4);
                                if (b != -1) {
                                    if (context3) {
                                        SelectionUtils.extendSelection(editableText, b);
                                    }
                                    else {
                                        SelectionUtils.setSelection(editableText, b, b);
                                    }
                                    return true;
                                }
                                // No earlier boundary: break leaves the switch, and the method
                                // still returns true at the bottom with the selection unchanged.
                                break;
                            }
                            final int b2 = wordIterator.preceding(spanStart3);
                            if (b2 != -1) {
                                if (context3) {
                                    SelectionUtils.extendSelectionStart(editableText, b2);
                                }
                                else {
                                    SelectionUtils.setSelection(editableText, b2, b2);
                                }
                                return true;
                            }
                            break;
                        }
                        if (impl2.hasModifiers(n2, 1)) {
                            return moveLeft(codeEditorView, editableText);
                        }
                        // Modifier 2 moves to the line edge lineOffsetAfter gives for -1, the same
                        // target as Home.
                        if (impl2.hasModifiers(n2, 2)) {
                            final EditorLayout layout7 = codeEditorView.getLayout();
                            if (isSelecting(editableText)) {
                                SelectionUtils.extendSelection(editableText, SelectionUtils.lineOffsetAfter(editableText, layout7, -1));
                            }
                            else {
                                final int w3 = SelectionUtils.lineOffsetAfter(editableText, layout7, -1);
                                SelectionUtils.setSelection(editableText, w3, w3);
                            }
                            return true;
                        }
                        return false;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        final CastHelper impl3 = KeyMetaHelper.impl;
                        if (impl3.hasNoModifiers(n2)) {
                            return moveRight(codeEditorView, editableText);
                        }
                        if (impl3.hasModifiers(n2, 4096)) {
                            final int selectionEnd2 = codeEditorView.getSelectionEnd();
                            codeEditorView.getWordIterator().prepare(editableText, selectionEnd2, selectionEnd2);
                            final WordBoundaryFinder wordIterator2 = codeEditorView.getWordIterator();
                            final boolean context4 = isSelecting(editableText);
                            final int spanStart5 = editableText.getSpanStart(Selection.SELECTION_START);
                            final int spanStart6 = editableText.getSpanStart(Selection.SELECTION_END);
                            // Here the anchor is compared with the end: if it sits elsewhere on a
                            // non-empty range the start steps forward, otherwise the end does.
                            if (SelectionUtils.selectionAnchor != spanStart6 && spanStart5 != spanStart6) {
                                final int a = wordIterator2.following(spanStart5);
                                if (a != -1) {
                                    if (context4) {
                                        SelectionUtils.extendSelectionStart(editableText, a);
                                    }
                                    else {
                                        SelectionUtils.setSelection(editableText, a, a);
                                    }
                                    return true;
                                }
                                // As on the left side, a missing boundary still ends in true.
                                break;
                            }
                            final int a2 = wordIterator2.following(spanStart6);
                            if (a2 != -1) {
                                if (context4) {
                                    SelectionUtils.extendSelection(editableText, a2);
                                }
                                else {
                                    SelectionUtils.setSelection(editableText, a2, a2);
                                }
                                return true;
                            }
                            break;
                        }
                        if (impl3.hasModifiers(n2, 1)) {
                            return moveRight(codeEditorView, editableText);
                        }
                        // Modifier 2 moves to the line edge lineOffsetAfter gives for 1, the same
                        // target as End.
                        if (impl3.hasModifiers(n2, 2)) {
                            final EditorLayout layout8 = codeEditorView.getLayout();
                            if (isSelecting(editableText)) {
                                SelectionUtils.extendSelection(editableText, SelectionUtils.lineOffsetAfter(editableText, layout8, 1));
                            }
                            else {
                                final int w4 = SelectionUtils.lineOffsetAfter(editableText, layout8, 1);
                                SelectionUtils.setSelection(editableText, w4, w4);
                            }
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        else {
            final CastHelper impl4 = KeyMetaHelper.impl;
            if (impl4.hasNoModifiers(n2)) {
                final EditorLayout layout9 = codeEditorView.getLayout();
                if (isSelecting(editableText)) {
                    final int spanStart7 = editableText.getSpanStart(Selection.SELECTION_START);
                    final int spanStart8 = editableText.getSpanStart(Selection.SELECTION_END);
                    // An empty range, possible when the meta state alone made isSelecting true,
                    // just inserts a tab.
                    if (spanStart7 == spanStart8) {
                        SelectionUtils.insertTab(editableText, layout9);
                        return true;
                    }
                    // Indent every line touched by the selection.
                    final int min = Math.min(spanStart7, spanStart8);
                    final int max = Math.max(spanStart7, spanStart8);
                    int i = layout9.getLineForOffset(min);
                    final String indent = layout9.indent;
                    // The rewrite spans from the start of the first touched line to max, so text
                    // after max on the last line is untouched.
                    final int i2 = layout9.getLineStart(i);
                    final int j2 = layout9.getLineForOffset(max);
                    final Editable editable = Editable.Factory.getInstance().newEditable(editableText.subText(i2, max));
                    int n8 = 0;
                    while (i <= j2) {
                        // Each insert shifts later line starts right by one indent, so n8 adds the
                        // running total to map layout offsets into the copy. Example: indent
                        // length 4, i2 10, next line start 20: inserts go at 0, then at 20 - 10 +
                        // 4 = 14.
                        editable.insert(layout9.getLineStart(i) - i2 + n8, indent);
                        n8 += indent.length();
                        ++i;
                    }
                    // The whole span is swapped in one replaceRange call.
                    editableText.replaceRange(i2, max, 0, editable.length(), editable, false);
                    // Continuing the example with min 12 and max 25, the copy grows from 15 to 23
                    // chars and the selection becomes 16 to 33, so it still covers the same lines.
                    SelectionUtils.setSelection(editableText, min + indent.length(), i2 + editable.length());
                    return true;
                }
                // With no selection, Tab inserts at the cursor through insertTab.
                SelectionUtils.insertTab(editableText, layout9);
                return true;
            }
            else {
                // Any other modifier combination leaves Tab unhandled.
                if (!impl4.hasModifiers(n2, 1)) {
                    return false;
                }
                // Shift+Tab: remove one indent level from every line touched by the selection.
                final EditorLayout layout10 = codeEditorView.getLayout();
                final int spanStart9 = editableText.getSpanStart(Selection.SELECTION_START);
                final int spanStart10 = editableText.getSpanStart(Selection.SELECTION_END);
                final int min2 = Math.min(spanStart9, spanStart10);
                final int max2 = Math.max(spanStart9, spanStart10);
                // The range is used whether or not isSelecting holds, so with a bare cursor only
                // that cursor's line is dedented.
                int k = layout10.getLineForOffset(min2);
                final int i3 = layout10.getLineStart(k);
                final int l = layout10.getLineForOffset(max2);
                final Editable editable2 = Editable.Factory.getInstance().newEditable(new TextBuffer(editableText, i3, max2));
                final int length2 = layout10.indent.length();
                int n9 = 0;
                int n10 = 0;
                int firstLineDone = 0;
                while (k <= l) {
                    // n9 counts characters already removed, and each removal pulls later lines
                    // left in the copy, so subtracting it maps the layout's line start into the
                    // copy.
                    final int n11 = layout10.getLineStart(k) - i3 - n9;
                    // At most one indent width of characters is examined, clamped to the copy's
                    // length.
                    final int min3 = Math.min(n11 + length2, editable2.length());
                    for (int i4 = n11; i4 < min3; ++i4) {
                        // The char is always read at n11 because each delete shifts the next one
                        // into that slot; i4 only bounds the count.
                        final char char1 = editable2.charAt(n11);
                        // A character that is not blank ends the stripping for this line.
                        if (char1 != '\t' && char1 != ' ') {
                            break;
                        }
                        editable2.delete(n11, n11 + 1);
                        ++n9;
                        // n10 counts removals on the first line only, since those alone are
                        // subtracted from the selection start below.
                        if (firstLineDone == 0) {
                            ++n10;
                        }
                        // A tab is deleted and then stops the loop, while spaces continue up to
                        // the indent width. With width 4: six leading spaces lose four, a leading
                        // tab is removed alone, and space then tab loses both.
                        if (char1 != ' ') {
                            break;
                        }
                    }
                    ++k;
                    firstLineDone = 1;
                }
                // Text is rewritten only when something was removed; either way the key counts as
                // handled.
                if (n9 > 0) {
                    editableText.replaceRange(i3, max2, 0, editable2.length(), editable2, false);
                    // Example: min2 12 on a first line that lost two spaces gives a start of 10,
                    // and the end lands at the end of the rewritten span.
                    SelectionUtils.setSelection(editableText, (n10 > 0) ? (min2 - n10) : min2, i3 + editable2.length());
                }
            }
        }
        return true;
    }

    /**
     * Builds the wire object for one message, with a type field naming it and each field converted
     * through toJson.
     */
    public static JSONObject toJsonObject(final Object o) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // An AbstractEntry matching none of the request types below falls through and returns the
        // empty object {}.
        if (o instanceof AbstractEntry) {
            if (o instanceof GetStatusRequest) {
                final AbstractEntry entry = (GetStatusRequest)o;
                jsonObject.put("type", toJson("GET_STATUS"));
                jsonObject.put("requestId", toJson(entry.requestId));
                return jsonObject;
            }
            if (o instanceof VarargStrings) {
                final VarargStrings request = (VarargStrings)o;
                jsonObject.put("type", toJson("GET_APP_AVAILABILITY"));
                jsonObject.put("requestId", toJson(request.requestId));
                jsonObject.put("appId", toJson(request.values));
                return jsonObject;
            }
            if (o instanceof LaunchRequest) {
                final AbstractEntry entry = (LaunchRequest)o;
                jsonObject.put("type", toJson("LAUNCH"));
                jsonObject.put("requestId", toJson(entry.requestId));
                // LAUNCH sends this fixed appId no matter what the request holds.
                jsonObject.put("appId", toJson("CC1AD845"));
                return jsonObject;
            }
            if (o instanceof MediaLoadRequest) {
                final MediaLoadRequest request = (MediaLoadRequest)o;
                jsonObject.put("type", toJson("LOAD"));
                // LOAD always asks for autoplay from time 0.0, with customData sent as JSON null.
                jsonObject.put("autoplay", toJson(true));
                jsonObject.put("currentTime", toJson(0.0));
                jsonObject.put("customData", toJson(null));
                jsonObject.put("media", toJson(request.media));
                jsonObject.put("sessionId", toJson(request.sessionId));
                jsonObject.put("requestId", toJson(request.requestId));
                return jsonObject;
            }
            if (o instanceof PlayRequest) {
                final PlayRequest request = (PlayRequest)o;
                jsonObject.put("type", toJson("PLAY"));
                jsonObject.put("mediaSessionId", toJson(request.mediaSessionId));
                jsonObject.put("sessionId", toJson(request.sessionId));
                jsonObject.put("requestId", toJson(request.requestId));
                return jsonObject;
            }
            if (o instanceof PauseRequest) {
                final PauseRequest request = (PauseRequest)o;
                jsonObject.put("type", toJson("PAUSE"));
                jsonObject.put("mediaSessionId", toJson(request.mediaSessionId));
                jsonObject.put("sessionId", toJson(request.sessionId));
                jsonObject.put("requestId", toJson(request.requestId));
                return jsonObject;
            }
            if (o instanceof SeekRequest) {
                final SeekRequest request = (SeekRequest)o;
                jsonObject.put("type", toJson("SEEK"));
                jsonObject.put("currentTime", toJson(request.currentTime));
                jsonObject.put("mediaSessionId", toJson(request.mediaSessionId));
                jsonObject.put("sessionId", toJson(request.sessionId));
                jsonObject.put("requestId", toJson(request.requestId));
                return jsonObject;
            }
        }
        else {
            // Outside the request types, a non-ConnectionMessage becomes ORIGIN, SET_VOLUME or
            // MEDIA; any other object is reported and yields null, which toJson passes back to its
            // caller.
            if (!(o instanceof ConnectionMessage)) {
                if (o instanceof OriginMessage) {
                    jsonObject.put("type", toJson("ORIGIN"));
                    return jsonObject;
                }
                if (!(o instanceof VolumeState)) {
                    if (!(o instanceof Media2)) {
                        ErrorThrower.report("unkown!");
                        return null;
                    }
                    final Media2 media = (Media2)o;
                    jsonObject.put("type", toJson("MEDIA"));
                    jsonObject.put("contentType", toJson(media.contentType));
                    // Wire names differ from field names here: streamType comes from info,
                    // contentId from url, customData from extras and metadata from headers.
                    jsonObject.put("streamType", toJson(media.info));
                    jsonObject.put("contentId", toJson(media.url));
                    jsonObject.put("customData", toJson(media.extras));
                    jsonObject.put("duration", toJson(media.duration));
                    jsonObject.put("metadata", toJson(media.headers));
                    return jsonObject;
                }
                else {
                    final VolumeState volume = (VolumeState)o;
                    jsonObject.put("type", toJson("SET_VOLUME"));
                    jsonObject.put("level", toJson(volume.level));
                    jsonObject.put("increment", toJson(volume.increment));
                    jsonObject.put("controlType", toJson(volume.controlType));
                    jsonObject.put("muted", toJson(volume.muted));
                    jsonObject.put("stepInterval", toJson(volume.stepInterval));
                    return jsonObject;
                }
            }
            // ConnectionMessage subtypes become PING, PONG or CONNECT; any other subtype returns
            // {}.
            if (o instanceof CastMessage) {
                jsonObject.put("type", toJson("PING"));
                return jsonObject;
            }
            if (o instanceof PongMessage) {
                jsonObject.put("type", toJson("PONG"));
                return jsonObject;
            }
            if (o instanceof ConnectMessage) {
                final ConnectMessage message = (ConnectMessage)o;
                jsonObject.put("type", toJson("CONNECT"));
                jsonObject.put("origin", toJson(message.origin));
            }
        }
        return jsonObject;
    }

    public static int getMetaState(final EditableText editableText, final KeyEvent keyEvent) {
        // When DeviceInfo.supportsEventMetaState() holds, the editor and event states are combined
        // by MetaKeyKeyListener; otherwise they are ORed by hand. Both paths clear bits 0x200 and
        // 0x400 before normalizing, so 0x641 becomes 0x41 and normalizes to 0x41.
        if (DeviceInfo.supportsEventMetaState()) {
            return KeyMetaHelper.impl.normalizeMetaState(MetaKeyKeyListener.getMetaState(editableText, keyEvent) & 0xFFFFF9FF);
        }
        return KeyMetaHelper.impl.normalizeMetaState((MetaKeyKeyListener.getMetaState(editableText) | keyEvent.getMetaState()) & 0xFFFFF9FF);
    }

    public static boolean scrollUp(final CodeEditorView codeEditorView, final int n) {
        final EditorLayout layout = codeEditorView.getLayout();
        final int scrollY = codeEditorView.getScrollY();
        int e = layout.getLineForVertical(scrollY);
        if (layout.getLineTop(e) == scrollY) {
            --e;
        }
        // At the very top e is -1, nothing scrolls and false is returned.
        if (e >= 0) {
            final int max = Math.max(e - n + 1, 0);
            final int scrollX = codeEditorView.getScrollX();
            int n2 = (int)layout.getLineTop(max);
            codeEditorView.getPaddingLeft();
            codeEditorView.getPaddingRight();
            codeEditorView.getWidth();
            layout.getLineForVertical(n2);
            // The x value max(min(scrollX, 0), 0) is 0 for any scrollX, so the view also returns
            // to the left edge.
            codeEditorView.scrollTo(Math.max(Math.min(scrollX, 0), 0), n2);
            return true;
        }
        return false;
    }

    public static LinkedHashMap readMap(final String s, final JSONObject jsonObject) {
        // Copies the nested object under key s into a LinkedHashMap in the order keys() returns,
        // with raw values from opt, so nested objects stay JSONObject. A missing key or a
        // non-object value gives an empty map, not null.
        final LinkedHashMap map = new LinkedHashMap();
        if (jsonObject.has(s)) {
            final JSONObject optJSONObject = jsonObject.optJSONObject(s);
            if (optJSONObject != null) {
                final Iterator<String> keys = optJSONObject.keys();
                while (keys.hasNext()) {
                    final String s2 = keys.next();
                    map.put(s2, optJSONObject.opt(s2));
                }
            }
        }
        return map;
    }

    public static void resetLockedMeta(final EditableText editableText) {
        // Reflection is attempted only while the flag still holds.
        if (CastHelper.resetLockedMetaAvailable) {
            try {
                // The declared method is looked up once and made accessible with setAccessible;
                // later calls reuse the cached handle.
                if (CastHelper.resetLockedMetaMethod == null) {
                    (CastHelper.resetLockedMetaMethod = MetaKeyKeyListener.class.getDeclaredMethod("resetLockedMeta", Spannable.class)).setAccessible(true);
                }
                // A null receiver makes this a static invocation.
                CastHelper.resetLockedMetaMethod.invoke(null, editableText);
                CastHelper.resetLockedMetaAvailable = true;
            }
            catch (Throwable t) {
                // Any failure, from the lookup or the invoke, disables the attempt for all later
                // calls.
                CastHelper.resetLockedMetaAvailable = false;
            }
        }
    }

    public static boolean handleScroll(final CodeEditorView codeEditorView, final MotionEvent motionEvent) {
        // Only events whose source has bit 0x2 and whose action is 8 are handled; without source
        // support the source counts as 0, so every event is rejected.
        if ((((DeviceInfo.supportsSource() ? motionEvent.getSource() : 0) & 0x2) == 0x0) || motionEvent.getAction() != 8) {
            return false;
        }
        float n3;
        float n2;
        // With meta bit 0x1 set, axis 9 drives horizontal scrolling and vertical stays 0;
        // otherwise axis 9, negated, drives vertical and axis 10 drives horizontal.
        if ((motionEvent.getMetaState() & 0x1) != 0x0) {
            n3 = MotionActions.impl.getAxisValue(motionEvent, 9);
            n2 = 0.0f;
        }
        else {
            n2 = -MotionActions.impl.getAxisValue(motionEvent, 9);
            n3 = MotionActions.impl.getAxisValue(motionEvent, 10);
        }
        boolean b = false;
        if (n3 < 0.0f) {
            // Axis values round up to whole steps, so 0.3 moves one step.
            final int n4 = (int)Math.ceil(-n3);
            final EditorLayout layout = codeEditorView.getLayout();
            final int e = codeEditorView.getLayout().getLineForVertical(codeEditorView.getScrollY());
            final EditorLayout layout2 = codeEditorView.getLayout();
            final int scrollY = codeEditorView.getScrollY();
            final int e2 = layout2.getLineForVertical(codeEditorView.getHeight() - codeEditorView.getPaddingTop() - codeEditorView.getPaddingBottom() + scrollY);
            int n5;
            // n5 is the left limit: 0 when the visible line range is empty, otherwise the minimum
            // of floor(0.0) over the visible lines, which is also 0.
            if (e > e2) {
                n5 = 0;
            }
            else {
                n5 = Integer.MAX_VALUE;
                for (int i = e; i <= e2; ++i) {
                    final int n6 = (int)Math.floor(0.0);
                    if (n6 < n5) {
                        n5 = n6;
                    }
                }
            }
            final int scrollX = codeEditorView.getScrollX();
            if (scrollX > n5) {
                // Each step moves one font spacing rounded up, clamped at the left limit. Example:
                // spacing 20.4 rounds to 21, two steps move 42, so scrollX 30 lands at 0.
                codeEditorView.scrollTo(Math.max(scrollX - (int)Math.ceil(codeEditorView.getLayout().paint.getFontSpacing()) * n4, n5), codeEditorView.getScrollY());
                b = true;
            }
        }
        else if (n3 > 0.0f) {
            final int n7 = (int)Math.ceil(n3);
            final EditorLayout layout3 = codeEditorView.getLayout();
            final int e3 = codeEditorView.getLayout().getLineForVertical(codeEditorView.getScrollY());
            final EditorLayout layout4 = codeEditorView.getLayout();
            final int scrollY2 = codeEditorView.getScrollY();
            final int e4 = layout4.getLineForVertical(codeEditorView.getHeight() - codeEditorView.getPaddingTop() - codeEditorView.getPaddingBottom() + scrollY2);
            int n8;
            if (e3 > e4) {
                n8 = 0;
            }
            else {
                n8 = Integer.MIN_VALUE;
                for (int j = e3; j <= e4; ++j) {
                    // Every visible line yields the same width: fixedWidth when widthFixed is set,
                    // otherwise the maximum width plus extraWidth, rounded up.
                    final int n9 = (int)Math.ceil(layout3.widthFixed ? layout3.fixedWidth : (layout3.getMaxWidth() + 0.0f + layout3.extraWidth));
                    if (n9 > n8) {
                        n8 = n9;
                    }
                }
            }
            // The right limit is content width minus the width between paddings; content 1000 in a
            // 600-wide view with 20 padding per side gives 440.
            final int n10 = n8 - (codeEditorView.getWidth() - codeEditorView.getPaddingLeft() - codeEditorView.getPaddingRight());
            final int scrollX2 = codeEditorView.getScrollX();
            if (scrollX2 < n10) {
                codeEditorView.scrollTo(Math.min((int)Math.ceil(codeEditorView.getLayout().paint.getFontSpacing()) * n7 + scrollX2, n10), codeEditorView.getScrollY());
                b = true;
            }
        }
        if (n2 < 0.0f) {
            // A positive axis 9 value turns into a negative n2 and scrolls up by its rounded-up
            // size in lines; the vertical result is ORed with the horizontal one, so either
            // movement marks the event handled.
            return scrollUp(codeEditorView, (int)Math.ceil(-n2)) | b;
        }
        if (n2 > 0.0f) {
            return scrollDown(codeEditorView, (int)Math.ceil(n2)) | b;
        }
        return b;
    }

    public static VolumeState parseVolume(final JSONObject jsonObject) {
        // No volume object gives a default VolumeState; otherwise missing fields fall back to
        // level 0, not muted, increment 0, step interval 0 and an empty control type, with level
        // and increment narrowed to float.
        final JSONObject optJSONObject = jsonObject.optJSONObject("volume");
        if (optJSONObject == null) {
            return new VolumeState();
        }
        return new VolumeState(Float.valueOf((float) optJSONObject.optDouble("level", 0.0)), optJSONObject.optBoolean("muted", false), Float.valueOf((float) optJSONObject.optDouble("increment", 0.0)), Double.valueOf(optJSONObject.optDouble("stepInterval", 0.0)), optJSONObject.optString("controlType", ""));
    }

    public static boolean moveRight(final CodeEditorView codeEditorView, final EditableText editableText) {
        final EditorLayout layout = codeEditorView.getLayout();
        // Mirror of moveLeft: while selecting, the key counts as handled even when nothing moves.
        if (isSelecting(editableText)) {
            final int spanStart = editableText.getSpanStart(Selection.SELECTION_START);
            final int spanStart2 = editableText.getSpanStart(Selection.SELECTION_END);
            // Here the anchor is compared with the end: if it sits elsewhere on a non-empty range
            // the start moves right, otherwise the end extends right.
            if (SelectionUtils.selectionAnchor != spanStart2 && spanStart != spanStart2) {
                final int m = EditorLayout.offsetBoundary(layout.text, spanStart + 1, true);
                if (m != spanStart) {
                    SelectionUtils.extendSelectionStart(editableText, m);
                }
            } else {
                final int m2 = EditorLayout.offsetBoundary(layout.text, spanStart2 + 1, true);
                if (m2 != spanStart2) {
                    SelectionUtils.extendSelection(editableText, m2);
                }
            }
            return true;
        }
        final int spanStart3 = editableText.getSpanStart(Selection.SELECTION_START);
        final int spanStart4 = editableText.getSpanStart(Selection.SELECTION_END);
        // A range with no selection mode collapses to the edge selectionEdge picks for direction 1
        // instead of stepping.
        if (spanStart3 != spanStart4) {
            final int e = SelectionUtils.selectionEdge(layout, 1, spanStart3, spanStart4);
            SelectionUtils.setSelection(editableText, e, e);
            return true;
        }
        // A bare cursor steps one boundary right; false means offsetBoundary returned the same
        // offset, so nothing moved.
        final int m3 = EditorLayout.offsetBoundary(layout.text, spanStart4 + 1, true);
        if (m3 != spanStart4) {
            SelectionUtils.setSelection(editableText, m3, m3);
            return true;
        }
        return false;
    }

    public static boolean scrollDown(final CodeEditorView codeEditorView, final int n) {
        final EditorLayout layout = codeEditorView.getLayout();
        // n2 is the height between paddings, and n3 is the content y at the bottom edge.
        final int n2 = codeEditorView.getHeight() - codeEditorView.getPaddingTop() - codeEditorView.getPaddingBottom();
        final int n3 = codeEditorView.getScrollY() + n2;
        int e = layout.getLineForVertical(n3);
        if (layout.getLineTop(e + 1) < n3 + 1) {
            ++e;
        }
        final int n4 = layout.getLineCount() - 1;
        // Past the last line there is nothing below to show, so false.
        if (e <= n4) {
            final int min = Math.min(e + n - 1, n4);
            final int scrollX = codeEditorView.getScrollX();
            // Aligns the target line's bottom, the next line's top, with the bottom edge; the
            // example with n 1 gives 420 - 400 = 20. x resets to 0 as in scrollUp.
            int n5 = (int)layout.getLineTop(min + 1) - n2;
            codeEditorView.getPaddingLeft();
            codeEditorView.getPaddingRight();
            codeEditorView.getWidth();
            layout.getLineForVertical(n5);
            codeEditorView.scrollTo(Math.max(Math.min(scrollX, 0), 0), n5);
            return true;
        }
        return false;
    }

    public static void moveToEnd(final EditableText editable) {
        // While selecting, the selection extends to the text length; otherwise the cursor
        // collapses there.
        if (isSelecting(editable)) {
            SelectionUtils.extendSelection(editable, editable.length());
        }
        else {
            final int length = editable.length();
            SelectionUtils.setSelection(editable, length, length);
        }
    }

    public static LinkedHashMap parseCustomData(final JSONObject jsonObject) {
        // Does what readMap does for the key customData and gives an empty map, not null, when it
        // is absent.
        final LinkedHashMap map = new LinkedHashMap();
        if (jsonObject.has("customData")) {
            final JSONObject optJSONObject = jsonObject.optJSONObject("customData");
            if (optJSONObject != null) {
                final Iterator<String> keys = optJSONObject.keys();
                while (keys.hasNext()) {
                    final String s = keys.next();
                    map.put(s, optJSONObject.opt(s));
                }
            }
        }
        return map;
    }

    public static EmptyMarker2 parseDevice(final JSONObject jsonObject) {
        // Any object gives a new EmptyMarker2; a null argument throws NullPointerException at the
        // first read.
        jsonObject.optString("name");
        jsonObject.optInt("capabilities");
        jsonObject.optString("deviceId");
        return new EmptyMarker2();
    }

    /**
     * Reads the nested object under the key media and returns null when it is absent.
     * The defaults are duration 0, stream type BUFFERED, and track type VIDEO for each track.
     * Unknown enum names throw IllegalArgumentException.
     */
    public static Media2 parseMediaInfo(final JSONObject jsonObject) {
        final JSONObject optJSONObject = jsonObject.optJSONObject("media");
        if (optJSONObject == null) {
            return null;
        }
        // contentId and contentType default to empty strings.
        final String optString = optJSONObject.optString("contentId", "");
        final String optString2 = optJSONObject.optString("contentType", "");
        Double value;
        // A present but non-numeric duration becomes NaN, which optDouble returns on failure; only
        // a missing key gives 0.0.
        if (optJSONObject.has("duration")) {
            value = optJSONObject.optDouble("duration");
        }
        else {
            value = 0.0;
        }
        StreamType value2;
        if (optJSONObject.has("streamType")) {
            value2 = StreamType.valueOf(optJSONObject.optString("streamType"));
        }
        else {
            value2 = StreamType.BUFFERED;
        }
        final LinkedHashMap<String, Object> customData = parseCustomData(optJSONObject);
        // metadata and textTrackStyle come through readMap, so each is an empty map when missing.
        final LinkedHashMap<String, Object> result = readMap("metadata", optJSONObject);
        final LinkedHashMap<String, Object> result2 = readMap("textTrackStyle", optJSONObject);
        final ArrayList<MediaTrack> list = new ArrayList<MediaTrack>();
        if (optJSONObject.has("tracks")) {
            final JSONArray optJSONArray = optJSONObject.optJSONArray("tracks");
            for (int i = 0; i < optJSONArray.length(); ++i) {
                final JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                // Non-object entries in tracks are skipped; each track keeps its id, default 0,
                // and its type, built together with the byte 2.
                if (optJSONObject2 != null) {
                    final long optLong = optJSONObject2.optLong("trackId", 0L);
                    TrackType value3;
                    if (optJSONObject2.has("trackType")) {
                        value3 = TrackType.valueOf(optJSONObject2.optString("trackType"));
                    }
                    else {
                        value3 = TrackType.VIDEO;
                    }
                    list.add(new MediaTrack((byte)2, optLong, value3));
                }
            }
        }
        return new Media2(optString, optString2, value, value2, customData, result, result2, list);
    }

    public boolean hasModifiers(final int n, final int n2) {
        // After normalizing, bits 64 and 128 are cleared when n2 has bit 1, and bits 16 and 32
        // when n2 has bit 2; what remains must equal n2. Example: n 0x12 with n2 2 becomes 0x2 and
        // matches, while 0x13 leaves 0x3 and fails.
        return clearMetaBits(clearMetaBits(normalizeMetaState(n) & 0xF7, n2, 1, 64, 128), n2, 2, 16, 32) == n2;
    }

    public int normalizeMetaState(int n) {
        // Either bit of 0xC0 adds 0x1, either bit of 0x30 adds 0x2, and the 0xF7 mask keeps the
        // low byte without 0x8. Example: 0x80 becomes 0x81, and 0x1020 becomes 0x22 because 0x1000
        // lies outside the mask.
        if ((n & 0xC0) != 0x0) {
            n |= 0x1;
        }
        return ((n & 0x30) != 0x0 ? n | 0x2 : n) & 0xF7;
    }

    public boolean hasNoModifiers(final int n) {
        // True when nothing survives normalization, so a state holding only 0x8 or only bits above
        // 0xFF counts as no modifiers.
        return (normalizeMetaState(n) & 0xF7) == 0x0;
    }

    /**
     * The meta state of the last key event the editor sent itself (CodeEditorView.sendKeyEvent).
     */
    public int metaState;

    public void setMetaState(final int metaState) {
        this.metaState = metaState;
    }

    /**
     * The base meta state keeps no Ctrl bit, so Ctrl never counts as pressed here.
     */
    public boolean isCtrlPressed(final KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onOpen(final ScannerDialog scannerDialog) {
        // The dialog shows the text of R.string.operation_finished as its message.
        scannerDialog.setMessage(ResourceStrings.get(R.string.operation_finished));
    }

    public CastHelper(final Object o, byte kind) {
        // The first argument is not stored; only kind is kept.
        this(kind);
    }

    public CastHelper(final byte kind) {
        this.kind = kind;
    }
    public void setColor(final int i, final Object value) {
        // Both branches make the same StringUtils2.setEdgeColor call with the same arguments.
        switch (kind){
            case 11:
                StringUtils2.setEdgeColor(i, value);
                return;
            default:
                StringUtils2.setEdgeColor(i, value);
                return;
        }
    }

    /**
     * Same rules as pull, with the arguments in the other order.
     */
    public boolean onPull(final float n, final Object o) {
        switch (kind){
            case 11:
                return false;
            default:
                ((EdgeEffect) o).onPull(n);
                return true;
        }
    }

    @Override
    public Object createFromParcel(final Parcel parcel, final ClassLoader classLoader) {
        // For kind 0, the stored super state must be null, and the shared
        // EmptySavedState.EMPTY_STATE instance is returned. If ErrorThrower.fail returns, the
        // result is null.
        switch (kind){
            case 0: {
                AbsSavedState create;
                if (parcel.readParcelable(classLoader) == null) {
                    create = EmptySavedState.EMPTY_STATE;
                }
                else {
                    ErrorThrower.fail("superState must be null");
                    create = null;
                }
                return create;
            }
            default: {
                return new ViewSavedState(parcel, classLoader);
            }
        }
    }

    @Override
    public Object[] newArray(final int n) {
        // The array type follows kind as createFromParcel does: EmptySavedState for kind 0 and
        // ViewSavedState otherwise, n slots all null.
        switch (kind){
            case 0: {
                return new EmptySavedState[n];
            }
            default: {
                return new ViewSavedState[n];
            }
        }
    }

    @Override
    public Cipher getCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Each JCA lookup here searches the installed providers and returns a new object per call;
        // an unknown name throws NoSuchAlgorithmException, and for Cipher an unsupported padding
        // throws NoSuchPaddingException.
        return Cipher.getInstance(transformation);
    }

    @Override
    public Signature getSignature(String algorithm) throws NoSuchAlgorithmException {
        return Signature.getInstance(algorithm);
    }

    @Override
    public MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    @Override
    public KeyFactory getKeyFactory(final String s) throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(s);
    }

    @Override
    public void onRename(final ScannerDialog scannerDialog, final String s) {
        scannerDialog.setMessage(s);
    }

    @Override
    public KeyPairHolder create(byte[] array) {
        try {
            // Kind 28 reads a DSA private key; every other kind reads an EC private key.
            if (kind == 28) {
                try {
                    final Param sequence = Param.fromDer(array);
                    // The DSA form is a six-element sequence: element 0 is not read, elements 1 to
                    // 3 are the domain parameters p, q and g, element 4 is the public value y and
                    // element 5 the private value x.
                    if (sequence.size() != 6) {
                        throw new PemKeyException("malformed sequence in DSA private key");
                    }
                    final Asn1Integer p = Asn1Integer.getInstance(sequence.getObjectAt(1));
                    final Asn1Integer q = Asn1Integer.getInstance(sequence.getObjectAt(2));
                    final Asn1Integer g = Asn1Integer.getInstance(sequence.getObjectAt(3));
                    final Asn1Integer y = Asn1Integer.getInstance(sequence.getObjectAt(4));
                    final Asn1Integer x = Asn1Integer.getInstance(sequence.getObjectAt(5));
                    Asn1ObjectIdentifier app;
                    // Public and private infos share the DSA algorithm id and parameters; the
                    // public side carries the encoding of y, the private side x.
                    return new KeyPairHolder(new PairSequence(new AlgorithmId2(app = NumberConstants.idDsa, new DsaParameters(p.getValue(), q.getValue(), g.getValue())), new Validity(y).getBytes()),
                            new PrivateKeyInfo(new AlgorithmId2(app, new DsaParameters(p.getValue(), q.getValue(), g.getValue())), x));
                }
                catch (IOException e) {
                    // IOExceptions pass through unchanged; any other exception is wrapped with a
                    // message naming the key type.
                    throw e;
                }
                catch (Exception ex) {
                    throw new PemKeyException(StringUtils.appendMessage(ex, new StringBuilder("problem creating DSA private key: ")), ex);
                }
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                // The EC structure supplies the curve parameters from tagged field 0 and the
                // public key bytes from tagged field 1, while the private info wraps the whole
                // structure.
                final EcPrivateKeyStructure privateKey = EcPrivateKeyStructure.getInstance(Param.fromDer(array));
                final AlgorithmId2 algorithm = new AlgorithmId2(NumberConstants.ecPublicKey, privateKey.getObjectInTag(0));
                final PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(algorithm, privateKey);
                final PairSequence publicKeyInfo = new PairSequence(algorithm, ((Validity) privateKey.getObjectInTag(1)).getBytes());
                return new KeyPairHolder(publicKeyInfo, privateKeyInfo);
            }
            catch (IOException e) {
                throw e;
            }
            catch (Exception ex) {
                throw new PemKeyException(StringUtils.appendMessage(ex, new StringBuilder("problem creating EC private key: ")), ex);
            }
        }
        catch (Throwable thrown) {
            // Checked exceptions from either path reach the caller as they are, even though create does
            // not declare them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object blend(final float n, final Object o, final Object o2) {
        // Kind 14 interpolates floats as start + (end - start) * n, so n 0.25 from 10 to 20 gives
        // 12.5. Other kinds take Integer inputs and truncate toward zero: 0.25 from 10 to 20 gives
        // 12, and 0.5 from 0 to -3 gives -1.
        switch (kind){
            case 14: {
                final float floatValue = ((Number)o).floatValue();
                return (((Number)o2).floatValue() - floatValue) * n + floatValue;
            }
            default: {
                final int intValue = (Integer)o;
                return (int)(n * (((Integer)o2).intValue() - intValue) + intValue);
            }
        }
    }

    @Override
    public String replace(final Matcher matcher) {
        // Rewrites one matched block, capture group 1, into an HTML pre element.
        final String group = matcher.group(1);
        final TextBuffer2 text = new TextBuffer2(group);
        // Removes one leading tab or one to four leading spaces matched by the anchored pattern.
        text.replaceRegex("^(\\t|[ ]{1,4})", "");
        // Encoding runs after unindenting and before tab handling; DocxValueConverter with byte 5
        // rewrites each run that ends in a tab.
        CodeBlockEncoder.encode(text);
        text.replaceWith(Pattern.compile("(.*?)\\t"), new DocxValueConverter((byte)5)::replace);
        // Leading newlines and trailing whitespace are dropped, so the first line below is the
        // first line after any leading newlines.
        text.replaceRegex("\\A\\n+", "");
        text.removeRegex("\\s+\\z");
        final String string = text.buffer.toString();
        final String s = string.split("\\n")[0];
        String trim;
        // A first line starting with lang: names a language; its trimmed remainder becomes the
        // class and the line leaves the body. Example: "lang: java\nint x;" gives class java and
        // body "int x;".
        if (s != null && s.startsWith("lang:")) {
            trim = s.replaceFirst("lang:", "").trim();
        }
        else {
            trim = "";
        }
        if (trim.length() > 0) {
            return StringBuilders.concat("\n\n<pre class=\"", s.replaceFirst("lang:", "").trim(), "\">\n", string.replaceFirst(Pattern.quote(s + "\n"), ""), "\n</pre>\n\n");
        }
        // Without a usable language, including a bare lang: line, the block is wrapped in pre and
        // code with its first line kept.
        return StringUtils.concat("\n\n<pre><code>", string, "\n</code></pre>\n\n");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
