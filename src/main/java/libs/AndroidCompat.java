/*
 * Static wrappers that call Android framework methods with fixed arguments, so callers need not
 * pass flag values themselves; each method is a single call and keeps no state.
 */
package libs;

import android.app.Service;
import android.content.ClipData;
import android.content.pm.ApplicationInfo;
import android.os.storage.StorageVolume;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.android.apksig.internal.asn1.Asn1Field;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class AndroidCompat {
    public static java.lang.String spannedToHtml(SpannableString spannable) {
        // Flag 0 asks Html.toHtml to wrap consecutive lines inside one paragraph element.
        return Html.toHtml(spannable, 0);
    }

    public static Spanned htmlToSpanned(java.lang.String html) {
        // Flag 0 is the legacy parse mode; htmlToSpanned and parseHtml produce the same result for
        // the same input.
        return Html.fromHtml(html, 0);
    }

    public static Spanned parseHtml(java.lang.String html) {
        return Html.fromHtml(html, 0);
    }

    public static void stopForegroundService(ManagedService managedService) {
        // Argument 1 removes the foreground notification as well as leaving the foreground state.
        managedService.stopForeground(1);
    }

    public static void stopForegroundQuiet(ManagedService managedService) {
        managedService.stopForeground(1);
    }

    public static void stopServiceForeground(Service service) {
        service.stopForeground(1);
    }

    public static boolean startDrag(TabView tabView, ClipData clipData, android.view.View.DragShadowBuilder dragShadowBuilder, TabView localState) {
        // Flags 0 keep the drag local to this app's windows; localState is handed back to the drag
        // listeners.
        return tabView.startDragAndDrop(clipData, dragShadowBuilder, localState, 0);
    }

    public static void setMinSdkVersion(ApplicationInfo applicationInfo, int i) {
        applicationInfo.minSdkVersion = i;
    }

    public static android.content.Intent volumeAccessIntent(StorageVolume storageVolume) {
        // A null directory name asks for access to the whole volume.
        return storageVolume.createAccessIntent(null);
    }

    public static Annotation findClassAnnotation(Class cls) {
        // getDeclaredAnnotation ignores inherited annotations and returns null when the annotation
        // is absent.
        return cls.getDeclaredAnnotation(RuntimeTag.class);
    }

    public static Annotation findFieldAnnotation(Field field) {
        return field.getDeclaredAnnotation(Asn1Field.class);
    }
}
