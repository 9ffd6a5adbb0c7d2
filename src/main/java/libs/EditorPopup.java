/*
 * Builds the toolbar shown over an EditorView selection. It is a horizontally scrolling row of
 * text buttons for cut, copy, paste, share, select all, read aloud and search. On Android M and
 * later, it is followed by one icon button for each activity that handles PROCESS_TEXT. Every
 * button sends clicks to onClick, which dispatches on the view id: fixed buttons use their string
 * resource id, and app buttons use their index into intents. Actions go through callback, whose
 * target is cast to EditorView to read the selection. Cut, copy, paste and a started share then
 * ask callback to dismiss the popup.
 */
package libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class EditorPopup extends PopupWindow implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Intents of the text-processing apps in button order; each app button's id is its index here.
     */
    public final ArrayList intents;
    public final ArrayList intentButtons;
    public final View cutButton;
    public final View copyButton;
    public final View pasteButton;
    public final View shareButton;
    public final View searchButton;
    public final EditorView editor;
    /**
     * Receiver of all actions; while it is null, clicks do nothing and the popup is not dismissed.
     */
    public Init callback;
    public boolean dismissed;
    /** Set while the popup is shown from the floating button; the selection handles are hidden then. */
    public boolean floatingMode;
    public final View readAloudButton;

    /**
     * ctx is cast to Activity when a text-processing handler declares a permission.
     */
    public EditorPopup(Context ctx, EditorView editor) {
        super(ctx, null, 0);
        ArrayList resolved = new ArrayList();
        this.intents = new ArrayList();
        this.intentButtons = new ArrayList();
        this.editor = editor;
        // -2 is WRAP_CONTENT, so the popup sizes itself to the button row.
        setWidth(-2);
        setHeight(-2);
        setClippingEnabled(true);
        setBackgroundDrawable(ThemeUtils.getDrawable(IconRes.bg_popup_shadow, false, false));
        // 2 is INPUT_METHOD_NOT_NEEDED; together with setFocusable(false), the popup does not take
        // focus away from the editor.
        setInputMethodMode(2);
        setFocusable(false);
        HorizontalScrollView scroll = new HorizontalScrollView(ctx);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout row = new LinearLayout(ctx);
        // Gravity 16 centers the buttons vertically, and orientation 0 lays them out horizontally.
        row.setGravity(16);
        row.setOrientation(0);
        ViewUtils.setBackground(row, ThemeUtils.getDrawable(IconRes.bg_popup, false, false));
        scroll.addView(row, new ViewGroup.LayoutParams(-2, -2));
        int pad = DisplayUtils.size10;
        // Only the first and last buttons get an extra size5 of padding on their outer edge,
        // giving the row end margins.
        this.cutButton = createButton(ctx, row, null, R.string.cut, pad + DisplayUtils.size5, pad, -1);
        this.copyButton = createButton(ctx, row, null, R.string.copy, pad, pad, -1);
        this.pasteButton = createButton(ctx, row, null, R.string.paste, pad, pad, -1);
        this.shareButton = createButton(ctx, row, null, R.string.share, pad, pad, -1);
        // Select all is not kept in a field because onClick recognises it by its id alone.
        createButton(ctx, row, null, R.string.select_all, pad, pad, -1);
        this.readAloudButton = createButton(ctx, row, null, R.string.read_aloud, pad, pad, -1);
        this.searchButton = createButton(ctx, row, null, R.string.search, pad, pad + DisplayUtils.size5, -1);
        // The PROCESS_TEXT action is only available from Android M on, so older devices show only
        // the fixed buttons.
        if (DeviceInfo.isAtLeastM()) {
            resolved.clear();
            try {
                Intent query = new Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain");
                List list = PackageHelper.queryActivities(query, DeviceInfo.isAtLeastM() ? PackageManager.MATCH_ALL : 0, true);
                for (Object entry : list) {
                    ResolveInfo ri = (ResolveInfo) entry;
                    // Activities of other apps must be exported and their permission, if any, granted
                    if (ctx.getPackageName().equals(ri.activityInfo.packageName) || (ri.activityInfo.exported && (!DeviceInfo.isAtLeastM() || ri.activityInfo.permission == null || ((Activity) ctx).checkSelfPermission(ri.activityInfo.permission) == PackageManager.PERMISSION_GRANTED))) {
                        resolved.add(ri);
                    }
                }
            } catch (Throwable th) {
            }
            for (int i = 0; i < resolved.size(); i++) {
                ResolveInfo ri2 = (ResolveInfo) resolved.get(i);
                Drawable icon = null;
                try {
                    icon = ri2.loadIcon(AppUtils4.appContext.getPackageManager());
                } catch (Throwable th2) {
                }
                // Entries without a loadable icon get neither an intent nor a button, so intent
                // indexes and button ids stay aligned.
                if (icon != null) {
                    CharSequence label = "";
                    try {
                        label = ri2.loadLabel(AppUtils4.appContext.getPackageManager());
                    } catch (Throwable th3) {
                    }
                    // If loadLabel fails, the label stays empty; uppercasing matches the text
                    // buttons.
                    String labelText = (label + "").toUpperCase(Locale.ROOT);
                    // The read-only extra is true unless the editor is both editable and enabled.
                    // setClassName pins the intent to that single activity.
                    this.intents.add(new Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain").putExtra("android.intent.extra.PROCESS_TEXT_READONLY", !(editor.editable && editor.editor.isEnabled())).setClassName(ri2.activityInfo.packageName, ri2.activityInfo.name));
                    // Because the intent was just added, size minus one is its index, and it
                    // becomes the button's id.
                    this.intentButtons.add(createButton(ctx, row, icon, labelText, pad, pad, this.intents.size() - 1));
                }
            }
        }
        setContentView(scroll);
    }

    /**
     * Creates one button, adds it to parent and returns it. It is an ImageView when icon is given,
     * otherwise a single-line TextView. textOrRes is either a string resource id, resolved through
     * LocaleHelper, or literal text. A negative id makes the resource id the view id, so a String
     * textOrRes needs a non-negative id. For example, cut passes -1 and gets id R.string.cut.
     */
    public final View createButton(Context ctx, LinearLayout parent, Drawable icon, Object textOrRes, int padLeft, int padRight, int id) {
        View button;
        String text = (textOrRes instanceof Integer ? LocaleHelper.getString(((Integer) textOrRes).intValue()) : (String) textOrRes).toUpperCase(Locale.ROOT);
        int height = DisplayUtils.size5 * 8;
        if (icon != null) {
            ImageView button2 = new ImageView(ctx);
            button = button2;
            if (id < 0) {
                id = ((Integer) textOrRes).intValue();
            }
            button.setId(id);
            button.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.size5 * 11, height));
            // Only icon buttons listen for long presses, and only they get a content description
            // for onLongClick to show.
            button.setOnLongClickListener(this);
            button.setContentDescription(text);
            button2.setImageDrawable(icon);
            // Icon buttons get an extra size3 on each side on top of the padding passed in.
            padLeft += DisplayUtils.size3;
            padRight += DisplayUtils.size3;
        } else {
            TextView button3 = new TextView(ctx);
            button = button3;
            if (id < 0) {
                id = ((Integer) textOrRes).intValue();
            }
            button.setId(id);
            button.setLayoutParams(new ViewGroup.LayoutParams(-2, height));
            button.setMinimumWidth(DisplayUtils.size5 * 9);
            button3.setGravity(17);
            button3.setMaxLines(1);
            button3.setText(text);
            // Unit 0 is pixels, so mediumTextSize is used as a raw pixel size.
            button3.setTextSize(0, DisplayUtils.mediumTextSize);
            button3.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
        }
        ViewUtils.setBackground(button, ThemeUtils.getPopupListItemBackground());
        button.setPadding(padLeft, 0, padRight, 0);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    @Override
    public final void onClick(View v) {
        if (this.callback != null) {
            int id = v.getId();
            if (id == R.string.cut) {
                this.callback.cut();
            } else if (id == R.string.copy) {
                this.callback.copySelection();
            } else if (id == R.string.paste) {
                this.callback.paste();
            } else if (id == R.string.share) {
                Init fab = this.callback;
                fab.getClass();
                try {
                    // The selection is read from the callback's EditorView target; nothing is
                    // shared when it is empty.
                    String selection2 = ((EditorView) fab.target).editor.getText().getSelectedText();
                    if (StringUtils.isEmpty(selection2)) {
                        return;
                    }
                    Intent share = new Intent("android.intent.action.SEND");
                    share.setType("text/plain");
                    share.putExtra("android.intent.extra.TEXT", selection2);
                    // The send intent is dispatched from a new thread. Control then falls through
                    // to dismiss the popup.
                    new InterruptibleThread(new DispatchRunnable2(fab, share, AppUtils4.mainHandler() ,(byte) 14)).start();
                } catch (Throwable ex) {
                    AppLogger.errorTagged("Keys", StringUtils.describe(ex));
                    return;
                }
            } else if (id == R.string.select_all) {
                EditableText text = ((EditorView) this.callback.target).editor.getText();
                text.getClass();
                try {
                    // The whole text is selected from 0 to length. The method returns without
                    // dismissing, so the toolbar stays up for a following cut or copy.
                    text.select(0, text.length(), false);
                    return;
                } catch (Throwable th) {
                    return;
                }
            } else if (id == R.string.read_aloud) {
                EditorView editor = (EditorView) this.callback.target;
                String text2 = editor.editor.getText().getSelectedText();
                if (StringUtils.isEmpty(text2)) {
                    return;
                }
                Context ctx = editor.getContext();
                try {
                    // When read aloud is switched off, the tap is ignored silently.
                    if (!EditorView.readAloudEnabled) {
                        return;
                    }
                    // The engine is created lazily and kept in the static EditorView.tts, so later
                    // taps reuse it. The selection is handed to the init listener.
                    if (EditorView.tts == null) {
                        EditorView.tts = new TextToSpeech(ctx, new SpeechInitListener(text2));
                    }
                    // A tap during speech stops it, so the button toggles between speaking and
                    // silence.
                    if (EditorView.tts.isSpeaking()) {
                        EditorView.tts.stop();
                        return;
                    }
                    EditorView.speak(text2);
                    return;
                } catch (Throwable ex2) {
                    AppLogger.errorTagged("Keys", StringUtils.describe(ex2));
                    return;
                }
            } else if (id == R.string.search) {
                EditorView editor2 = (EditorView) this.callback.target;
                String text3 = editor2.editor.getText().getSelectedText();
                if (StringUtils.isEmpty(text3)) {
                    return;
                }
                try {
                    // The query URL, with the selection appended, is encoded as a whole before
                    // being parsed into a VIEW intent.
                    ViewUtils.startActivity(editor2.getContext(), new Intent("android.intent.action.VIEW", IoUtils.parseUri(IoUtils.encodeUrl("https://www.google.com/search?q=" + text3),false)), null);
                    return;
                } catch (Throwable ex22) {
                    AppLogger.errorTagged("Keys", StringUtils.describe(ex22));
                    return;
                }
            } else {
                // Buttons of text-processing apps carry their index in the intent list as id
                Intent intent = (Intent) this.intents.get(v.getId());
                if (intent == null) {
                    return;
                }
                EditorView editor3 = (EditorView) this.callback.target;
                String selection3 = editor3.editor.getText().getSelectedText();
                if (StringUtils.isEmpty(selection3)) {
                    return;
                }
                try {
                    // The same stored intent is reused on every tap, so putExtra replaces the
                    // previous selection.
                    intent.setAction("android.intent.action.PROCESS_TEXT");
                    intent.putExtra("android.intent.extra.PROCESS_TEXT", selection3);
                    ViewUtils.startActivity(editor3.getContext(), intent, null);
                    return;
                } catch (Throwable th3) {
                    return;
                }
            }
            // Reached only after cut, copy, paste or a share with a non-empty selection; every
            // other branch returns first.
            this.callback.dismissPopup(false);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // Text buttons have no content description, so only icon buttons produce a toast, showing
        // the app label.
        CharSequence description = v.getContentDescription();
        if (StringUtils.isEmpty(description)) {
            return false;
        }
        // The view's context is cast to Activity for the toast.
        ToastUtils.show((Activity) v.getContext(), description, 0, false);
        return true;
    }

    @Override  // android.widget.PopupWindow
    public final void showAsDropDown(View anchor, int xoff, int yoff) {
        // Any exception from showing the popup is swallowed, and the popup just stays hidden.
        try {
            super.showAsDropDown(anchor, xoff, yoff);
        } catch (Throwable th) {
        }
    }
}
