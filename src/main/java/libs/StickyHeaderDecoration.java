/*
 * Draws a header above each list row whose position has a section. getItemOffsets builds a
 * RelativeLayout for that position from the adapter's styles: a title, an optional description
 * line holding the section label, and an item count. It measures the layout, stores it in
 * headerViews and reserves its height as the row's top offset. drawDecoration later fetches the
 * stored view by position and draws it in that gap above the child, so it depends on
 * getItemOffsets having run for every visible position.
 */
package libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

public final class StickyHeaderDecoration extends ItemDecorationBase {

    /**
     * Supplies getSection for a position and the list that owns the adapter.
     */
    public final GridViewCallback cache;
    /**
     * Header view per adapter position; entries are dropped when a position has no section.
     */
    public final SparseArray headerViews;

    public StickyHeaderDecoration(GridViewCallback cache) {
        this.cache = cache;
        headerViews = new SparseArray<>();
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, ParentView parent) {
        RelativeLayout vv;

        ViewHolder child = ParentView.getChildViewHolder(view);
        // -1 when the view has no holder; the entry for that position is then removed.
        int position = child != null ? child.getLayoutPosition() : -1;

        final SparseArray views = headerViews;

        if (position != -1) {
            final GridViewCallback _this = this.cache;

            // header
            final String sec = _this.getSection(position);
            if (sec != null) {

                final BaseFileModel adapter = _this.list.getIAdapter();
                if (adapter != null) {
                    final RelativeLayout.LayoutParams countParams = adapter.centerParams;
                    final SparseArray sections = adapter.sectionStarts;
                    final int textColor = adapter.primaryTextColor;
                    final RelativeLayout.LayoutParams descrParams = adapter.wrapParams;
                    final int padding = DisplayUtils.padding;
                    final RelativeLayout.LayoutParams headerParams = adapter.fullParams;
                    final View listView = adapter.holder;
                    final BrowseActivity activity = (BrowseActivity) listView.getContext();
                    // Detailed mode, with a two-line header, is chosen only for this exact
                    // filterFlags value.
                    final boolean detailed = adapter.filterFlags == 68719476738L;
                    final int textSize = adapter.getStyle().depth;
                    // Static and shared with other code: the title size is the style size divided
                    // by 1.1, truncated, e.g. 22 becomes 20.
                    BaseFileModel.defaultTextSize = (int) ((float) textSize / 1.1F);
                    vv = new RelativeLayout(activity);
                    headerParams.width = listView.getWidth();
                    int height;
                    if (detailed) {
                        // Detailed height fits title, description and title size again, e.g. 20 +
                        // 22 + 20 = 62; otherwise it is twice the title size, 40.
                        height = BaseFileModel.defaultTextSize + textSize + BaseFileModel.defaultTextSize;
                        headerParams.height = height;
                    } else {
                        height = BaseFileModel.defaultTextSize * 2;
                        headerParams.height = height;
                    }
                    final int paddingSmall = Dimens.size2;
                    // The final height is computed by Arithmetic.sum over size4, the two small
                    // paddings and the base height, and overwrites the value set just above.
                    headerParams.height = Arithmetic.sum(Dimens.size4, paddingSmall, paddingSmall, height);
                    headerParams.leftMargin = listView.getPaddingLeft();
                    headerParams.rightMargin = listView.getPaddingRight();
                    vv.setLayoutParams(headerParams);
                    // Only positions that start a section get visible content; others get a GONE
                    // header but still take part in measuring.
                    if (adapter.hasSections() && sections.indexOfKey(position) >= 0) {
                        vv.setBackgroundColor(627467878);
                        final int sidePadding = DisplayUtils.sidePadding;
                        vv.setPadding(headerParams.leftMargin + sidePadding, paddingSmall,
                                headerParams.rightMargin + sidePadding, paddingSmall);
                        // Right padding keeps the title and description clear of the counter: its
                        // width plus four paddings.
                        final int rightPadding = padding * 4 + countParams.width;
                        final TextView title = new TextView(listView.getContext());
                        title.setId(R.id.title);
                        title.setLines(1);
                        title.setGravity(16);
                        title.setTextColor(textColor);
                        title.setTypeface(ThemeUtils.defaultTypeface);
                        title.setTextSize(0, BaseFileModel.defaultTextSize);
                        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        // A fresh params object per header stops rules from an earlier header
                        // carrying over.
                        adapter.callParams = new RelativeLayout.LayoutParams(-1, -2);

                        // number of items in this section
                        int count;
                        try {
                            if (adapter.hasSections()) {
                                int index = sections.indexOfKey(position);
                                if (index >= 0) {
                                    index++;
                                    // Count runs to the next section start or to the end of the
                                    // list. With starts 0, 5, 12 and 20 items: position 5 gives 12
                                    // - 5 = 7, and position 12 has no next start, so it gives 20 -
                                    // 12 = 8. Any failure yields -1.
                                    count = (sections.size() <= index ? adapter.getItemCount() : sections.keyAt(index)) - position;
                                } else {
                                    count = -1;
                                }
                            } else {
                                count = -1;
                            }
                        } catch (Throwable e) {
                            count = -1;
                        }

                        final String titleText = TextFormat.formatTitle(adapter.getItem(position));
                        if (detailed) {
                            final TextView descr = new TextView(listView.getContext());
                            descr.setId(R.id.descr);
                            descr.setLines(1);
                            descr.setGravity(16);
                            descr.setPadding(padding, Dimens.sizeTiny, rightPadding, 0);
                            descr.setTextColor(adapter.secondaryTextColor);
                            descr.setTypeface(ThemeUtils.defaultTypeface);
                            descr.setTextSize(0, (float) textSize);
                            descr.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                            // The first 5 characters, spaces around the arrow, get the text colour
                            // and a tinted background; the section label follows.
                            final SpannableStringBuilder builder = new SpannableStringBuilder("  \u21d5   ".concat(sec));
                            builder.setSpan(new ForegroundColorSpan(textColor), 0, 5, 33);
                            builder.setSpan(new BackgroundColorSpan(268435456), 0, 5, 33);
                            descr.setText(builder);
                            // Rule 10 aligns the description to the parent top and rule 2 places
                            // it above the title.
                            descrParams.addRule(10);
                            descrParams.addRule(2, title.getId());
                            descr.setLayoutParams(descrParams);
                            vv.addView(descr);
                            title.setPadding(padding, 0, rightPadding, Dimens.sizeTiny);
                            if (FeatureFlags2.useFullTitle()) {
                                title.setText(titleText);
                            } else {
                                // Width left for the name: the header width minus both paddings of
                                // the header and title, minus count times the title size.
                                final int available = headerParams.width - vv.getPaddingLeft() - vv.getPaddingRight()
                                        - title.getPaddingLeft() - title.getPaddingRight()
                                        - count * BaseFileModel.defaultTextSize;
                                // Without a colon, index -1 gives an empty prefix and the whole
                                // text as name, and maxWidth grows by one char width.
                                final int colon = titleText.indexOf(":");
                                final String prefix = titleText.substring(0, colon + 1);
                                String name = titleText.substring(colon + 1);
                                final int charWidth = BaseFileModel.defaultTextSize;
                                final int maxWidth = available - colon * charWidth;

                                // cut the start of the name so that it fits
                                try {
                                    if (!StringUtils.isEmpty(name)) {
                                        final Paint paint = StringUtils.measurePaint;
                                        paint.setTextSize(charWidth);
                                        final float measured = paint.measureText(name);
                                        final float max = maxWidth;
                                        if (measured > max) {
                                            // Drops leading characters in proportion to the
                                            // overflow: a 40-char name measuring 400 against a max
                                            // of 300 loses 40 * 100 / 400 = 10 characters.
                                            final String tail = name.substring(Math.max(0,
                                                    (int) (name.length() * ((measured - max) / measured))));
                                            // The ellipsis is added only when at least two
                                            // characters were dropped, so it doesn't replace just
                                            // one.
                                            if (tail.length() < name.length() - 1) {
                                                name = "\u2026".concat(tail);
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                }
                                title.setText(prefix.concat(name));
                            }
                            // Rule 12 pins the title to the parent bottom, under the description.
                            adapter.callParams.addRule(12);
                        } else {
                            title.setText(titleText);
                            title.setGravity(16);
                            title.setPadding(padding, 0, rightPadding, 0);
                            // Rules 9 and 15: left-aligned and vertically centred in the
                            // single-line layout.
                            adapter.callParams.addRule(9);
                            adapter.callParams.addRule(15);
                        }
                        title.setLayoutParams(adapter.callParams);
                        vv.addView(title);
                        if (!adapter.hideCounts) {
                            final TextView counter = new TextView(listView.getContext());
                            final int counterPadding = Dimens.size2;
                            counter.setPadding(padding, counterPadding, padding, counterPadding);
                            counter.setBackgroundColor(268435456);
                            counter.setTextColor(textColor);
                            counter.setTypeface(ThemeUtils.defaultTypeface);
                            counter.setTextSize(0, BaseFileModel.defaultTextSize);
                            counter.setGravity(17);
                            // A count of -1 from the failure path is passed on to formatCount as
                            // is.
                            counter.setText(TextFormat.formatCount(count));
                            descrParams.addRule(0, counter.getId());
                            adapter.callParams.addRule(0, counter.getId());
                            counter.setLayoutParams(countParams);
                            vv.addView(counter);
                        }
                    } else {
                        vv.setVisibility(8);
                    }
                } else {
                    vv = new RelativeLayout(parent.getContext());
                    vv.setVisibility(8);
                }
                // Stored even when hidden, so drawDecoration always finds a view for a sectioned
                // position.
                views.put(position, vv);

                // default params
                if (vv.getLayoutParams() == null) {
                    vv.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                }

                final Context context = parent.getContext();
                final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                // Exact specs sized to the screen stand in for the parent, and getChildMeasureSpec
                // resolves the header's own width and height against them minus the parent
                // padding.
                final int width = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
                final int height = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY);

                final int childWidth = ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(), vv.getLayoutParams().width);
                final int childHeight = ViewGroup.getChildMeasureSpec(height, parent.getPaddingTop() + parent.getPaddingBottom(), vv.getLayoutParams().height);

                vv.measure(childWidth, childHeight);
                // Laid out at the origin so that getHeight is valid here and in drawDecoration.
                vv.layout(0, 0, vv.getMeasuredWidth(), vv.getMeasuredHeight());

                // Reserves the header's height above the row; drawDecoration paints into that gap.
                outRect.top = vv.getHeight();
            } else {
                views.remove(position);
            }

        } else views.remove(position);
    }

    @Override
    public final void drawDecoration(Canvas c, ParentView parent) {

        View child;
        for (int i = 0; i < parent.getChildCount(); i++) {
            child = parent.getChildAt(i);

            // Only attached children are visited, so just headers of visible rows are drawn.
            final int position = ParentView.getChildPosition(child);
            if (position != -1) {

                final String sec = cache.getSection(position);
                if (sec != null) {
                    c.save();

                    final View view = (View) headerViews.get(position);

                    final float x = 0f;
                    // Places the header directly above the child, using translated Y when
                    // supported so it follows animations.
                    final float y = (FeatureFlags2.supportsTranslation() ? child.getY() : child.getTop()) - view.getHeight();

                    c.translate(x, y);

                    // Clips out the header's top and bottom padding.
                    c.clipRect(view.getLeft(), view.getTop() + view.getPaddingTop(), view.getRight(), (view.getBottom() - view.getPaddingBottom()));

                    view.draw(c);

                    c.restore();

                }
            }

        }

    }
}
