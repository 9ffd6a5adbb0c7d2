/*
 * Reference-counts a shared bitmap and tracks its byte size, and drops the holder once the bitmap
 * is recycled. The count starts at 1 for the creator, acquire adds one, release subtracts one, and
 * isReferenced reports whether any remain.
 */
package libs;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public final class BitmapRef
{
    public BitmapHolder holder;
    public final AtomicInteger refCount = new AtomicInteger(1);
    public int byteCount;

    public BitmapRef(BitmapHolder holder)
    {
        this.holder = holder;
        // The size is measured once here; getSize reports it until recycling and 0 after that.
        this.byteCount = ImageUtils.byteSize(holder.bitmap);
    }

    public void release()
    {
        refCount.decrementAndGet();
    }

    public boolean isReferenced()
    {
        return refCount.get() > 0;
    }

    public int getSize()
    {
        if (isRecycled())
        {
            return 0;
        }
        return byteCount;
    }

    public Bitmap acquire()
    {
        if (isRecycled())
        {
            return null;
        }
        refCount.incrementAndGet();
        return holder.bitmap;
    }

    public boolean isRecycled()
    {
        // A holder recycled elsewhere is noticed lazily here and forgotten, so from then on
        // acquire returns null and getSize returns 0.
        if (holder != null && holder.recycled)
        {
            holder = null;
        }
        return holder == null;
    }

    public void recycle()
    {
        if (holder == null)
        {
            return;
        }
        holder.recycle();
        holder = null;
        byteCount = 0;
    }
}
