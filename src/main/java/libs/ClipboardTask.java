/*
 * A Runnable with two modes that share the payload, extra and result fields. Mode 0 runs for
 * ClipboardActivity: from the incoming action (payload) and intent (extra) it works out shared
 * text, trying paths, then the first clip item, then the data URI, and for a short content URI of
 * a text type reads the content itself. It then posts ErrorPoster(this, 5) to the main handler.
 * Mode 1 builds a color palette from the player's artwork (payload) into result and posts
 * LayoutRunnable(this, 4) to PlayerActivity's handler, which applies the colors.
 */
package libs;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.fenbemex.activities.ClipboardActivity;
import com.fenbemex.activities.PlayerActivity;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ClipboardTask implements Runnable {
    /**
     * 0 from the clipboard constructor, 1 from the palette constructor; run treats any value but 0
     * as the palette case.
     */
    public final byte mode;
    public final Object payload;
    /**
     * Output of run, read by the runnable posted afterwards: text for mode 0, the generated
     * palette for mode 1.
     */
    public Object result;
    public final Object extra;

    public ClipboardTask(ClipboardActivity clipboardActivity, String str, Intent intent) {
        this.mode = (byte) 0;
        this.result = "";
        this.payload = str;
        this.extra = intent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        InputStream inputStream = null;
        switch (this.mode) {
            case 0:
                try {
                    HashSet paths = new HashSet<>();
                    // For actions other than SEND and SEND_MULTIPLE only EXTRA_TEXT is used: text
                    // starting with "content" in any case is kept as a URI, anything else goes
                    // through normalizePath. SEND and SEND_MULTIPLE collect paths through
                    // ShareUtils.getPaths.
                    if (!"android.intent.action.SEND_MULTIPLE".equals((String) this.payload)
                            && !"android.intent.action.SEND".equals((String) this.payload)) {
                        CharSequence sharedText = ((Intent) this.extra).getCharSequenceExtra("android.intent.extra.TEXT");
                        if (!StringUtils2.isEmpty(sharedText)) {
                            if (sharedText.toString().toLowerCase(Locale.US).startsWith("content")) {
                                paths.add(sharedText.toString());
                            } else {
                                String str = sharedText.toString();
                                paths.add(StringUtils2.isEmpty(str) || str.length() == 0 ? "" : AppUtils2.normalizePath(str));
                            }
                        }
                    } else {
                        paths = ShareUtils.getPaths((Intent) this.extra, false);
                    }
                    String uriText = ClipboardActivity.toUriText(paths);
                    this.result = uriText;
                    // When no paths turned into text, falls back to the first clip item's text on
                    // devices that support clip data; otherwise result becomes null.
                    if (StringUtils2.isEmpty(uriText)) {
                        Intent intent = (Intent) this.extra;
                        Pattern pattern = ShareUtils.PATTERN;
                        CharSequence clipText;
                        ClipData clipData;
                        ClipData.Item item;
                        if (DeviceInfo.supportsClipData() && (clipData = IntentHelper.getClipData(intent)) != null
                                && (item = clipData.getItemCount() > 0 ? clipData.getItemAt(0) : null) != null) {
                            clipText = item.getText();
                        } else {
                            clipText = null;
                        }
                        this.result = clipText;
                    }
                    // Last fallback: the intent's data URI as a string.
                    if (StringUtils2.isEmpty((CharSequence) this.result)) {
                        Uri dataUri = IntentHelper.getDataUri((Intent) this.extra);
                        if (dataUri != null) {
                            this.result = dataUri.toString();
                        }
                    }
                    if (!StringUtils2.isEmpty((CharSequence) this.result) && ((CharSequence) this.result).length() < 500) {
                        String charSequence = ((CharSequence) this.result).toString();
                        if (charSequence.startsWith("content://") && charSequence.indexOf(10) < 0
                                && MimeTypes.isText(MimeTypes.getExtension("" + ((Intent) this.extra).getType()))) {
                            try {
                                inputStream = PathUtils.openInputStream(0L, charSequence);
                                if (inputStream != null) {
                                    String readAll = ThreadUtils.readAll(inputStream);
                                    if (!StringUtils2.isEmpty(readAll)) {
                                        this.result = readAll;
                                    }
                                }
                            } catch (Throwable unused) {
                            }
                            // Closed outside the try so the stream is released even after a failed
                            // read.
                            IoUtils.closeQuietly(inputStream);
                        }
                    }
                    // Delayed by 100 ms on the main handler; if anything above throws, the error
                    // is logged under CLIP and nothing is posted.
                    AppUtils4.mainHandler().postDelayed(new ErrorPoster(this, (byte) 5), 100L);
                    return;
                } catch (Throwable th) {
                    AppLogger.errorTagged("CLIP", StringUtils2.stackTraceOf(th));
                    return;
                }
            default:
                // Captured before the palette work so the check below sees whether this worker was
                // interrupted meanwhile.
                Thread currentThread = Thread.currentThread();
                Bitmap bitmap = ((BitmapDrawable) this.payload).getBitmap();
                ColorPalette extractor;
                try {
                    extractor = new ColorPalette(bitmap);
                } catch (Throwable th2) {
                    AppLogger.errorTagged("Palette", th2.getMessage());
                    extractor = null;
                }
                Object palette = null;
                if (extractor != null) {
                    palette = extractor.generate();
                }
                this.result = palette;
                // Colors are posted only when a palette exists and the worker was not interrupted,
                // so a cancelled extraction leaves the player unchanged; a failed ColorPalette is
                // logged and leaves result null.
                if (palette != null && !ThreadUtils.isInterruptedSafely(currentThread)) {
                    ((PlayerActivity) this.extra).handler.post(new LayoutRunnable(this, (byte) 4));
                    return;
                }
                return;
        }
    }

    /**
     * result starts null and is filled by run.
     */
    public ClipboardTask(PlayerActivity playerActivity, BitmapDrawable bitmapDrawable, PlayerState playerState) {
        this.mode = (byte) 1;
        this.extra = playerActivity;
        this.payload = bitmapDrawable;
    }
}
