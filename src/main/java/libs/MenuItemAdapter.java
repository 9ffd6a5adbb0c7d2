/*
 * Backs popup and dialog menu lists: getView inflates a row per position, keeps its child views in
 * a FileItemViewHolder set as the row's tag, and binds ListEntry items with title, subtitle with
 * progress, thumbnail, side icon, action button and check state. Settings held in public fields
 * and set through setAction are read while rows are built, and the action button is wired only on
 * newly inflated rows, so configuration should happen before the list is shown. Binding mostly
 * compares with the current value before setting it, so recycled rows change only where the entry
 * differs.
 */
package libs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiTextView;

import java.util.Arrays;
import java.util.List;

/**
 * Rows are either ListEntry items, fully bound, or any other object, shown as its string form.
 */
public final class MenuItemAdapter extends ArrayAdapter {
    public View.OnClickListener actionListener;
    public boolean checkable;
    /**
     * When set, the action button shows this for checked entries and defaultIcon for unchecked
     * ones.
     */
    public Drawable checkedIcon;
    public String contentDescription;
    public Drawable defaultIcon;
    /**
     * Pixel size from DisplayUtils.getDimen of the constructor's size argument; when positive it
     * fixes the row height and, for ListEntry rows, the action button's square size.
     */
    public int fixedWidth;
    /**
     * True when the constructor's size argument is positive; it is passed to each new
     * FileItemViewHolder.
     */
    public final boolean hasFixedWidth;
    /**
     * Only feeds the thumbnail's useShader flag in getView.
     */
    public boolean hasSubtitle;
    /**
     * Vertical margin around the thumbnail and, doubled, part of the row's minimum height.
     */
    public int iconPadding;
    public int iconSize;
    public final LayoutInflater inflater;
    /**
     * Only the List constructor keeps the list; the array constructor leaves this null, so
     * getItems returns null for those adapters.
     */
    public final List items;
    public final LongClickDispatcher longClickListener;
    /**
     * 2 selects the popup row layout; 1 widens the thumbnail's start margin; other values use the
     * dialog layout with default margins.
     */
    public int menuType;
    public final int progressBarColor;
    public final int progressTrackColor;
    /**
     * When false the info view is hidden and no progress is shown.
     */
    public boolean showSubtitle;

    public final boolean hasStableIds() {
        return true;
    }

    /**
     * i is a dimension resource used only when positive, and i2 is the menu type; the progress
     * colors come from the theme, falling back to the given defaults.
     */
    public MenuItemAdapter(Context context, List list, int i, int i2) {
        super(context, -1, list);
        boolean z = false;
        this.menuType = 0;
        this.showSubtitle = true;
        int baseSize = DisplayUtils.baseSize;
        this.progressTrackColor = ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#53bed7");
        this.progressBarColor = ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000");
        this.longClickListener = new LongClickDispatcher(this, (byte) 0);
        this.items = list;
        this.inflater = LayoutInflater.from(context);
        this.menuType = i2;
        if (i > 0) {
            z = true;
        }
        this.hasFixedWidth = z;
        if (this.hasFixedWidth) {
            this.fixedWidth = DisplayUtils.getDimen(i);
        }
    }

    /**
     * The array is wrapped with Arrays.asList, which is fixed-size, so rows cannot be added or
     * removed; items stays null and the menu type is 0.
     */
    public MenuItemAdapter(Context context, Object[] objArr, int i) {
        super(context, -1, Arrays.asList(objArr));
        boolean z = false;
        this.menuType = 0;
        this.showSubtitle = true;
        int baseSize = DisplayUtils.baseSize;
        this.progressTrackColor = ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#53bed7");
        this.progressBarColor = ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000");
        this.longClickListener = new LongClickDispatcher(this, (byte) 0);
        this.items = null;
        this.inflater = LayoutInflater.from(context);
        this.menuType = 0;
        if (i > 0) {
            z = true;
        }
        this.hasFixedWidth = z;
        if (this.hasFixedWidth) {
            this.fixedWidth = DisplayUtils.getDimen(i);
        }
    }

    public final List getItems() {
        return this.items;
    }

    /**
     * Sets the action button's listener, default icon and description, looked up from string
     * resource i. Rows already inflated keep what they had, since the button is only wired when a
     * row is created.
     */
    public final void setAction(View.OnClickListener onClickListener, Drawable drawable, int i) {
        this.defaultIcon = drawable;
        this.actionListener = onClickListener;
        this.contentDescription = LocaleHelper.getString(i);
    }

    /**
     * The id is the position itself.
     */
    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * Builds or recycles a row. A new view gets its holder, id, heights and action-button wiring
     * once, while a recycled view only has its layout direction and name layout reset; binding
     * then runs for both.
     */
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        Object item;
        try {
            item = getItem(i);
        } catch (Throwable th) {
            return this.inflater.inflate(this.menuType == 2 ? ResourceIds.menu_item_popup : ResourceIds.menu_item_dialog, viewGroup, false);
        }
        boolean z = item instanceof ListEntry;
        FileItemViewHolder fileItemViewHolder;
        if (view == null) {
            itemView = this.inflater.inflate(this.menuType == 2 ? ResourceIds.menu_item_popup : ResourceIds.menu_item_dialog, viewGroup, false);
            // Disabled ListEntry rows get no background, so they show no press feedback.
            ViewUtils.setBackground(itemView, (z && !((ListEntry) item).enabled) ? null : ThemeUtils.getPopupListItemBackground());
            fileItemViewHolder = new FileItemViewHolder(itemView, this.hasFixedWidth, this.iconSize, this.checkable);
            // ListEntry rows use the entry's itemId as the view id; other rows use the position.
            itemView.setId(z ? ((ListEntry) item).itemId : i);
            itemView.setTag(fileItemViewHolder);
            int minHeight;
            // Minimum height: fixedWidth if set, else icon size plus padding on both sides when
            // there is an icon, else nine small spacings. Example: iconSize 40 and iconPadding 6
            // give 40 + 12 = 52.
            if (this.fixedWidth > 0) {
                minHeight = this.fixedWidth;
            } else if (this.iconSize > 0 && (!z || ((ListEntry) item).getIcon() != null)) {
                minHeight = this.iconSize + (this.iconPadding * 2);
            } else {
                minHeight = DisplayUtils.smallSpacing * 9;
            }
            itemView.setMinimumHeight(minHeight);
            itemView.getLayoutParams().width = -1;
            // Width matches the parent (-1); height is fixedWidth when set, since minHeight equals
            // it then, otherwise wrap content (-2).
            itemView.getLayoutParams().height = this.fixedWidth > 0 ? Math.max(minHeight, this.fixedWidth) : -2;
            // Long clicks on the action button go to longClickListener and plain clicks to
            // actionListener; it is made non-focusable so the row itself can still take focus.
            if (this.actionListener != null) {
                fileItemViewHolder.getEditView().setOnClickListener(this.actionListener);
                fileItemViewHolder.getEditView().setOnLongClickListener(this.longClickListener);
                // ListEntry rows with a fixed width get a button of exactly that size; all others
                // use size45 on both sides.
                if (z && this.fixedWidth > 0) {
                    fileItemViewHolder.getEditView().getLayoutParams().width = this.fixedWidth;
                    fileItemViewHolder.getEditView().getLayoutParams().height = this.fixedWidth;
                } else {
                    fileItemViewHolder.getEditView().getLayoutParams().width = DisplayUtils.size45;
                    fileItemViewHolder.getEditView().getLayoutParams().height = DisplayUtils.size45;
                }
                fileItemViewHolder.getEditView().setFocusable(false);
                fileItemViewHolder.getEditView().setImageDrawable(this.defaultIcon);
                if (!StringUtils2.isEmpty(this.contentDescription)) {
                    fileItemViewHolder.getEditView().setContentDescription(this.contentDescription);
                }
            }
        } else {
            // A recycled row may have been laid out for the other direction, so it is reset to 1
            // for right-to-left and 0 otherwise.
            int layoutDirection = LocaleHelper.isRtlLayout() ? 1 : 0;
            if (AccessibilityUtils.getLayoutDirection(view) != layoutDirection) {
                AccessibilityUtils.setLayoutDirection(view, layoutDirection);
            }
            fileItemViewHolder = (FileItemViewHolder) view.getTag();
            // Outside popups the name view gets match-parent width and wrap-content height again
            // on reuse.
            if (this.menuType != 2) {
                fileItemViewHolder.getNameView().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            }
        }
        int padding = DisplayUtils.textPadding;
        // Non-ListEntry rows show their string form with symmetric padding and return early.
        if (!z) {
            fileItemViewHolder.getNameView().setText("" + item);
            fileItemViewHolder.getNameView().setPadding(padding, 0, padding, 0);
            return itemView;
        }
        int iconMargin = ((ListEntry) item).iconMargin;
        // Skipping when the stable id matches leaves a recycled row that already shows this entry
        // untouched; entries marked visible are always rebound.
        if (((ListEntry) item).visible || ((ListEntry) item).getStableId() != fileItemViewHolder.id) {
            fileItemViewHolder.id = ((ListEntry) item).getStableId();
            boolean isChecked = ((ListEntry) item).checked;
            if (this.actionListener != null && ((ListEntry) item).clickable) {
                fileItemViewHolder.getEditView().setTag(Integer.valueOf(i));
                // Entries with itemId 13657 keep the action button hidden even when they are
                // clickable.
                boolean hideEdit = ((ListEntry) item).itemId == 13657;
                if (!hideEdit && fileItemViewHolder.getEditView().getVisibility() != 0) {
                    fileItemViewHolder.getEditView().setVisibility(0);
                } else if (hideEdit && fileItemViewHolder.getEditView().getVisibility() != 8) {
                    fileItemViewHolder.getEditView().setVisibility(8);
                }
                // Without checkedIcon the button keeps the drawable it got when the row was
                // created.
                if (this.checkedIcon != null) {
                    if (isChecked) {
                        fileItemViewHolder.getEditView().setImageDrawable(this.checkedIcon);
                    } else {
                        fileItemViewHolder.getEditView().setImageDrawable(this.defaultIcon);
                    }
                }
            } else if (fileItemViewHolder.getEditView().getVisibility() != 8) {
                fileItemViewHolder.getEditView().setVisibility(8);
            }
            // A null title is shown as the text "null"; setText is skipped when the text is
            // unchanged.
            CharSequence title = ((ListEntry) item).getTitle() != null ? ((ListEntry) item).getTitle() : "null";
            if (!title.equals(fileItemViewHolder.getNameView().getText())) {
                fileItemViewHolder.getNameView().setText(title);
            }
            int gravity;
            // 17 is Gravity.CENTER; 21 and 19 are right and left (5 and 3), each ORed with
            // vertical centering (16).
            if (((ListEntry) item).centered) {
                gravity = 17;
            } else if (LocaleHelper.rtl) {
                gravity = 21;
            } else {
                gravity = 19;
            }
            if (fileItemViewHolder.getNameView().getGravity() != gravity) {
                fileItemViewHolder.getNameView().setGravity(gravity);
            }
            boolean hasIcon;
            // A row counts as having an icon when it has a drawable or its first data item is a
            // FileEntry7, which may get a thumbnail below.
            if (((ListEntry) item).getIcon() == null && !(((ListEntry) item).getDataAt(0) instanceof FileEntry7)) {
                hasIcon = false;
            } else {
                hasIcon = true;
            }
            // The name view shows the check mark only when there is no thumbnail; otherwise the
            // thumbnail carries it.
            if (((ListEntry) item).checkable && !hasIcon) {
                fileItemViewHolder.getNameView().setChecked(isChecked);
            }
            int topPadding;
            if (this.showSubtitle) {
                // A progress of 0 or more adds smallSpacing of top padding and shrinks the info
                // text to 90 percent; a negative progress keeps the normal size and no extra
                // padding.
                topPadding = ((ListEntry) item).progress >= 0.0f ? DisplayUtils.smallSpacing : 0;
                MiTextView infoView = fileItemViewHolder.getInfoView();
                float progress = ((ListEntry) item).progress;
                boolean rtl = LocaleHelper.rtl;
                infoView.progress = progress;
                infoView.rightToLeft = rtl;
                infoView.trackColor = this.progressTrackColor;
                infoView.progressColor = this.progressBarColor;
                if (progress >= 0.0f) {
                    fileItemViewHolder.getInfoView().setTextSize(0, DisplayUtils.secondaryTextSize * 0.9f);
                } else {
                    fileItemViewHolder.getInfoView().setTextSize(0, DisplayUtils.secondaryTextSize);
                }
                CharSequence subtitle = ((ListEntry) item).getSubtitle();
                // Text and gravity are set only when the subtitle is non-null and differs;
                // visibility is decided separately from StringUtils2.isEmpty.
                if (subtitle != null && !subtitle.equals(fileItemViewHolder.getInfoView().getText())) {
                    fileItemViewHolder.getInfoView().setText(subtitle);
                    int subtitleGravity = (LocaleHelper.rtl ? 5 : 3) | 16;
                    if (fileItemViewHolder.getInfoView().getGravity() != subtitleGravity) {
                        fileItemViewHolder.getInfoView().setGravity(subtitleGravity);
                    }
                }
                int visibility = StringUtils2.isEmpty(subtitle) ? 8 : 0;
                if (fileItemViewHolder.getInfoView().getVisibility() != visibility) {
                    fileItemViewHolder.getInfoView().setVisibility(visibility);
                }
            } else {
                if (fileItemViewHolder.getInfoView().getVisibility() != 8) {
                    fileItemViewHolder.getInfoView().setVisibility(8);
                }
                topPadding = 0;
            }
            if (hasIcon) {
                if (fileItemViewHolder.getThumbView().getVisibility() != 0) {
                    fileItemViewHolder.getThumbView().setVisibility(0);
                }
                // The round shader follows hasSubtitle and is cleared below once a thumbnail
                // request is accepted.
                fileItemViewHolder.getThumbView().useShader = this.hasSubtitle;
                fileItemViewHolder.getThumbView().setImageDrawable(((ListEntry) item).getIcon());
                fileItemViewHolder.getThumbView().setAdjustViewBounds(true);
                if (fileItemViewHolder.getThumbView().getLayoutParams() != null) {
                    // With no icon size the thumbnail wraps its drawable (-2) instead of using a
                    // fixed square.
                    if (this.iconSize > 0) {
                        fileItemViewHolder.getThumbView().getLayoutParams().width = this.iconSize;
                        fileItemViewHolder.getThumbView().getLayoutParams().height = this.iconSize;
                    } else {
                        fileItemViewHolder.getThumbView().getLayoutParams().width = -2;
                        fileItemViewHolder.getThumbView().getLayoutParams().height = -2;
                    }
                }
                if (((ListEntry) item).checkable) {
                    fileItemViewHolder.getThumbView().setChecked(isChecked);
                }
                Object dataAt = ((ListEntry) item).getDataAt(0);
                if (dataAt instanceof FileEntry7) {
                    FileEntry7 fileEntry = (FileEntry7) dataAt;
                    // Only non-directory entries of kind 16384 request a thumbnail, with the
                    // holder as the target.
                    if (!fileEntry.isDir && fileEntry.kind == 16384) {
                        if (((ThumbnailLoader) AppImpl.secondaryReporter.loader).requestThumbnailInternal(fileItemViewHolder, fileEntry.path, fileEntry, fileEntry.kind, null, fileEntry.isDir, false)) {
                            fileItemViewHolder.getThumbView().useShader = false;
                            fileItemViewHolder.getThumbView().invalidate();
                        }
                    }
                }
                // Start margin is textPadding except in menu type 1, which uses size10 plus size3;
                // the end side gets smallSpacing, and the two swap between left and right in
                // right-to-left layouts.
                int startMargin = this.menuType != 1 ? padding : DisplayUtils.size10 + DisplayUtils.size3;
                int spacing = DisplayUtils.smallSpacing;
                int verticalMargin = this.iconPadding;
                int leftMargin = LocaleHelper.isRtlLayout() ? spacing : startMargin;
                int rightMargin = !LocaleHelper.isRtlLayout() ? spacing : startMargin;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fileItemViewHolder.getThumbView().getLayoutParams();
                if (layoutParams.leftMargin != leftMargin || layoutParams.rightMargin != rightMargin || layoutParams.topMargin != verticalMargin
                        || layoutParams.bottomMargin != verticalMargin) {
                    layoutParams.setMargins(leftMargin, verticalMargin, rightMargin, verticalMargin);
                }
                // A positive per-entry iconMargin replaces the start-side margin, right in
                // right-to-left layouts and left otherwise.
                if (iconMargin > 0) {
                    if (LocaleHelper.isRtlLayout()) {
                        layoutParams.rightMargin = iconMargin;
                    } else if (layoutParams.leftMargin != iconMargin) {
                        layoutParams.leftMargin = iconMargin;
                    }
                }
                // Name and info views get smallSpacing next to the thumbnail and textPadding on
                // the far side.
                int paddingLeft = LocaleHelper.isRtlLayout() ? padding : DisplayUtils.smallSpacing;
                int paddingRight = LocaleHelper.isRtlLayout() ? DisplayUtils.smallSpacing : padding;
                if (fileItemViewHolder.getNameView().getPaddingLeft() != paddingLeft || fileItemViewHolder.getNameView().getPaddingRight() != paddingRight) {
                    fileItemViewHolder.getNameView().setPadding(paddingLeft, 0, paddingRight, 0);
                }
                if (fileItemViewHolder.getInfoView().getPaddingLeft() != paddingLeft || fileItemViewHolder.getInfoView().getPaddingRight() != paddingRight
                        || fileItemViewHolder.getInfoView().getPaddingTop() != topPadding) {
                    fileItemViewHolder.getInfoView().setPadding(paddingLeft, topPadding, paddingRight, 0);
                }
            } else {
                // Without a thumbnail both text views use textPadding on both sides, and the info
                // view keeps the progress top padding.
                if (fileItemViewHolder.getThumbView().getVisibility() != 8) {
                    fileItemViewHolder.getThumbView().setVisibility(8);
                }
                if (fileItemViewHolder.getNameView().getPaddingLeft() != padding || fileItemViewHolder.getNameView().getPaddingRight() != padding) {
                    fileItemViewHolder.getNameView().setPadding(padding, 0, padding, 0);
                }
                if (fileItemViewHolder.getInfoView().getPaddingLeft() != padding || fileItemViewHolder.getInfoView().getPaddingRight() != padding
                        || fileItemViewHolder.getInfoView().getPaddingTop() != topPadding) {
                    fileItemViewHolder.getInfoView().setPadding(padding, topPadding, padding, 0);
                }
            }
            Drawable[] compoundDrawables = fileItemViewHolder.getNameView().getCompoundDrawables();
            // The side icon goes at the right (index 2) when exactly one of right-to-left and
            // hidden holds, else at the left (index 0); with no side icon both slots are cleared.
            if (((ListEntry) item).sideIcon != null) {
                if (LocaleHelper.isRtlLayout() && !((ListEntry) item).hidden || !LocaleHelper.isRtlLayout() && ((ListEntry) item).hidden) {
                    if (compoundDrawables[0] != null || compoundDrawables[2] != ((ListEntry) item).sideIcon) {
                        fileItemViewHolder.getNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, ((ListEntry) item).sideIcon, null);
                    }
                } else if (compoundDrawables[0] != ((ListEntry) item).sideIcon || compoundDrawables[2] != null) {
                    fileItemViewHolder.getNameView().setCompoundDrawablesWithIntrinsicBounds(((ListEntry) item).sideIcon, null, null, null);
                }
            } else if (compoundDrawables[0] != null || compoundDrawables[2] != null) {
                fileItemViewHolder.getNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // position above 1 sets the name's maximum lines; getMaxLines exists only from Jelly
            // Bean on, so older versions always set it. Values of 1 or less leave the limit as it
            // was.
            if (((ListEntry) item).position > 1 && (!DeviceInfo.isJellyBeanOrLater() || fileItemViewHolder.getNameView().getMaxLines() != ((ListEntry) item).position)) {
                fileItemViewHolder.getNameView().setMaxLines(((ListEntry) item).position);
            }
        }
        return itemView;
    }
}
