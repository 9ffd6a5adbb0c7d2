package libs;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbemex.widgets.MiViewPager;

/**
 * Base class for providing the adapter to populate pages inside of
 * a {@link MiViewPager}.
 */
public abstract class ViewPagerAdapter {
  public DataSetObserver mViewPagerObserver;

  public final DataSetObservable mDataSetObservable = new DataSetObservable();

  public abstract int getCount();

  public float getPageWidth() {
    return 1.f;
  }

  public int getItemPosition() {
    return -1;
  }

  /**
   * Create the page for the given position.
   *
   * @param pager The containing view in which the page will be shown.
   * @param position The page position to be instantiated.
   *
   * @return Returns an Object representing the new page.
   */
  public abstract java.lang.Object instantiateItem(MiViewPager pager, int position);

  /**
   * Remove a page for the given position from its container.
   *
   * @param pager The containing View from which the page will be removed.
   * @param position The page position to be removed.
   */
  public void destroyItem(MiViewPager pager, int position, java.lang.Object object) {
    // object must be the FrameLayout made by instantiateItem; anything else throws
    // ClassCastException.
    pager.removeView((FrameLayout) object);
  }

  public void finishUpdate() {
  }

  public boolean isViewFromObject(View view, java.lang.Object object) {
    return view.equals(object);
  }

  /**
   * The pager observer is called under the lock, so setDataSetObserver cannot swap it mid-call.
   * Registered observers are notified outside the lock.
   */
  public final void notifyDataSetChanged() {
    synchronized (this) {
      if (mViewPagerObserver != null) {
        mViewPagerObserver.onChanged();
      }
    }
    mDataSetObservable.notifyChanged();
  }

  /**
   * Passing null detaches the pager observer.
   */
  public final void setDataSetObserver(CursorObserver observer) {
    synchronized (this) {
      mViewPagerObserver = observer;
    }
  }
}
