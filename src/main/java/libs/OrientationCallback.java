package libs;

import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.ImageViewerActivity;

/**
 * Orientation hooks of the viewers. Kind 3 marks the sensor tracker of a ToolbarActivity (the
 * target), which turns the screen with the device. Kinds 7, 15 and 18 follow the "orientation by"
 * choice made from the menu of the HTML viewer, the e-book reader and the image viewer (target:
 * their MenuClickListener) and keep it in that viewer's settings.
 */
public final class OrientationCallback implements MenuCallback {
    public final Object target;
    public final byte kind;

    public OrientationCallback(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onSelected() {
        switch (kind) {
            case 7:
                ((ContentViewerActivity) ((MenuClickListener) target).activity).savePrefs();
                break;
            case 15:
                ((EBookReaderActivity) ((MenuClickListener) target).activity).saveSettings();
                break;
            case 18:
                ((ImageViewerActivity) ((MenuClickListener) target).activity).saveSettings();
                break;
            default:
                break;
        }
    }
}
