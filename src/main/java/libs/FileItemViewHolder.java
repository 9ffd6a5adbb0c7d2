/*
 * Holds one file list row and creates its thumbnail, name, info and edit views lazily, styling
 * each from theme colors, typefaces and dimensions on first access. It also acts as the request
 * context for thumbnail loading: a delivered bitmap is handed to the thumbnail view's thread,
 * while the callbacks for background, stream, loading and setting the tag do nothing. The size,
 * compact and inverse flags fixed at construction decide view dimensions, line limits and the name
 * typeface.
 */
package libs;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCircleImageView;
import com.fenbemex.widgets.MiImageView;
import com.fenbemex.widgets.MiTextView;

import java.io.InputStream;

public final class FileItemViewHolder implements RequestContext {
	public final android.view.View itemView;
	public MiCircleImageView thumbView;
	public MiTextView nameView;
	public final boolean compact;
	public MiTextView infoView;
	public final int size;
	public final boolean inverse;

	public MiImageView editView;
	public final int padding;
	public long id;

	@Override
	public final void setBitmap(final boolean self,
	                            final Bitmap bitmap, final boolean self2,
	                            final boolean animation, final boolean sync) {
		// Posting to the view runs the update on its UI thread, so the caller's thread does not
		// matter; the boolean arguments are ignored.
		getThumbView().post(new UiTask2(this, bitmap, (byte) 1));
	}

	@Override
	public final void setBackgroundThumb(final Drawable icon, final boolean animation) {
	}

	@Override
	public final float getThumbM() {
		return 1.0f;
	}

	@Override
	public final void setStream(final InputStream inputStream) {
	}

	@Override
	public final void refresh(final boolean uithread) {
		if (uithread) {
			getThumbView().postInvalidate();
		} else {
			getThumbView().invalidate();
		}
	}

	@Override
	public final android.view.View getView() {
		return itemView;
	}

	public final MiTextView getInfoView() {
		if (infoView == null) {
			infoView = (MiTextView) itemView.findViewById(R.id.file_info);
			// The color state list is built once and shared through a static field by all holders.
			if (ThemeUtils.secondaryPopupColors == null) {
				final int color = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
				final int inverseColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY_INVERSE", "#000000");
				ThemeUtils.secondaryPopupColors = ThemeUtils.createColorStates(color, inverseColor, inverseColor, inverseColor, inverseColor);
			}
			infoView.setTextColor(ThemeUtils.secondaryPopupColors);
			// Unit 0 is pixels, matching the pixel dimension passed.
			infoView.setTextSize(0, Dimens.secondaryTextSize);
			// Compact rows show one info line; others allow up to 50.
			infoView.setMaxLines(this.compact ? 1 : 50);
			infoView.setTypeface(ThemeUtils.secondaryTypeface);
			infoView.setSelected(false);
		}
		return infoView;
	}

	public final MiTextView getNameView() {
		if (this.nameView == null) {
			this.nameView = (MiTextView) this.itemView.findViewById(R.id.file_name);
			this.nameView.setCompoundDrawablePadding(this.padding);
			TextView textView = this.nameView;
			if (ThemeUtils.primaryPopupColors == null) {
				final int e = ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000");
				final int e2 = ThemeUtils.getColor("TEXT_POPUP_PRIMARY_INVERSE", "#000000");
				ThemeUtils.primaryPopupColors = ThemeUtils.createColorStates(e, e2, e2, e2, e2);
			}
			textView.setTextColor(ThemeUtils.primaryPopupColors);
			nameView.setTextSize(0, Dimens.primaryTextSize);
			this.nameView.setSelected(false);
			ViewUtils.setEllipsize(this.nameView, TextUtils.TruncateAt.MIDDLE);
			AccessibilityUtils.setImportance(this.nameView, 1);

			// An inverse row with the default typeface shows its name in bold; otherwise the theme
			// typeface is used.
			if (inverse && ThemeUtils.typeface == ThemeUtils.defaultTypeface) {
				nameView.setTypeface(ThemeUtils.boldTypeface);
			} else {
				nameView.setTypeface(ThemeUtils.typeface);
			}
		}
		return this.nameView;
	}

	public final MiImageView getEditView() {
		if (this.editView == null) {
			this.editView = (MiImageView) this.itemView.findViewById(R.id.file_edit);
			ViewUtils.setImage(this.editView, ThemeUtils.getDrawable(IconRes.icon_edit, false, false));
			editView.setVisibility(android.view.View.VISIBLE);
			final int i = this.size;
			// A positive size makes the view a size-by-size square; the new parameters carry no
			// margins or layout rules from the old ones, and a size of 0 or less keeps the
			// layout's own.
			if (i > 0) {
				if (this.editView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					this.editView.setLayoutParams(new RelativeLayout.LayoutParams(i, i));
				} else if (this.editView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					this.editView.setLayoutParams(new LinearLayout.LayoutParams(i, i));
				}
			}
		}
		return this.editView;
	}

	public final MiCircleImageView getThumbView() {
		if (this.thumbView == null) {
			this.thumbView = (MiCircleImageView) this.itemView
					.findViewById(R.id.file_image);
			final int i = this.size;
			if (i > 0) {
				if (this.thumbView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					this.thumbView
							.setLayoutParams(new RelativeLayout.LayoutParams(i, i));
				} else if (this.thumbView
						.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					this.thumbView.setLayoutParams(new LinearLayout.LayoutParams(i, i
					));
				}
			}
		}
		return this.thumbView;
	}

	@Override
	public final void setLoading(final boolean hasThumb) {
	}

	@Override
	public final long getThumbTag() {
		// The tag is the id field, -1 unless assigned, because setThumbTag ignores its argument.
		return id;
	}

	@Override
	public final void setThumbTag(final long j) {
	}

	public FileItemViewHolder(final android.view.View self,
	                          final boolean self2, final int size, final boolean self3) {
		super();
		thumbView = null;
		nameView = null;
		infoView = null;
		editView = null;
		padding = Dimens.size5;
		id = -1;
		itemView = self;
		compact = self2;
		this.size = size;
		inverse = self3;
	}
}
