package libs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbemex.widgets.MiViewPager;

/**
 * The built-in e-book pager's pages: a VfsHost web page per EPUB spine item or MOBI section, or
 * a text page per page of a paginated plain-text book. Each page carries the tag "tag" + index,
 * which EpubPagerView.getPageView looks up.
 */
public final class EpubPagerAdapter extends ViewPagerAdapter {
	public final EpubPagerView pager;

	public EpubPagerAdapter(EpubPagerView pager) {
		this.pager = pager;
	}

	@Override
	public int getCount() {
		if (pager.isEpub) {
			return pager.resourceLoader != null ? pager.resourceLoader.items.size() : 0;
		}
		if (pager.touchListenerEnabled) {
			return pager.chapterList.size();
		}
		return pager.layoutInfo != null ? pager.layoutInfo.pageCount : 0;
	}

	@Override
	public Object instantiateItem(MiViewPager collection, int position) {
		FrameLayout page;
		if (pager.isEpub || pager.touchListenerEnabled) {
			VfsHost host = new VfsHost(pager.getContext(), pager);
			String link = pager.isEpub ? ((IndexEntry) pager.resourceLoader.items.get(position)).name : Integer.toString(position);
			host.load(null, link);
			page = host;
		} else {
			page = new FrameLayout(pager.getContext());
			ScrollView scroll = new ScrollView(pager.getContext());
			TextView text = new TextView(pager.getContext());
			text.setPadding(pager.pageMargin, pager.pageMargin, pager.pageMargin, pager.pageMargin);
			text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, pager.layoutInfo.textSize);
			text.setText(pager.layoutInfo.getPageText(position));
			scroll.addView(text);
			page.addView(scroll);
		}
		page.setTag("tag" + position);
		collection.addView(page);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
