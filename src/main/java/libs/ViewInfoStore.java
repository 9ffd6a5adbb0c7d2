/*
 * Holds two untyped slots whose contents depend on which constructor ran, and kind records which
 * one. Kind 4 tracks per-ViewHolder pre and post layout records in a KeyedMap, plus holders by
 * long key in a SparseLongMap. Kind 2 encodes two NetBiosName values into a framed buffer, kind 1
 * parses an image stream into a Bitmap, and kind 0 dispatches a selection to a listener on
 * release. Each method casts the slots to the types its own kind stores, so calling it on another
 * kind fails with ClassCastException. In kind 4, the add methods set flag bits on pooled records,
 * and popInfo and process consume them and return the records to the pool.
 */
package libs;

import android.graphics.Bitmap;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class ViewInfoStore implements ControlCallback
{
    /**
     * Only toString reads it, returning null for kind 1. The two kind-3 constructors fill
     * different slots, so kind alone does not say which slot holds the value.
     */
    public final byte kind;
    /**
     * Holds a KeyedMap from ViewHolder to PooledRequest in kind 4, the first NetBiosName in kind
     * 2, the ArchiveJob in kind 0, and the given value in one kind-3 constructor. The kind-1
     * constructor never assigns it but reads it as an ImageHeader after parsing, so it must be set
     * during the parse by a callback that was given this.
     */
    public java.lang.Object infoMap;
    /**
     * Holds a SparseLongMap from long key to ViewHolder in kind 4, the second NetBiosName in kind
     * 2, the built Bitmap in kind 1, the ListenerHolder in kind 0, and an InterruptedException in
     * the other kind-3 constructor.
     */
    public java.lang.Object holderById;

    /**
     * Fetches the holder's record, or obtains one from PooledRequest, then sets bit 2 and the pre
     * info. It does not set bit 4, so hasPreInfo and popPreInfo ignore this info unless addPreInfo
     * also runs.
     */
    public final void addFlaggedPreInfo( ViewHolder uiTask, RequestSlot info )
    {
        KeyedMap map = ( KeyedMap ) infoMap;
        PooledRequest record = ( PooledRequest ) map.get( uiTask );

        if ( record == null )
        {
            record = PooledRequest.obtain();
            map.put( uiTask, record );
        }
        record.flags |= 2;
        record.preInfo = info;
    }

    public final void putByKey( long key, ViewHolder uiTask )
    {
        ( ( SparseLongMap ) holderById ).put( key, uiTask );
    }

    /**
     * Bit 8 marks post info, which popPostInfo consumes and process reads.
     */
    public final void addPostInfo( ViewHolder uiTask, RequestSlot info )
    {
        KeyedMap map = ( KeyedMap ) infoMap;
        PooledRequest request = ( PooledRequest ) map.get( uiTask );
        if ( request == null )
        {
            request = PooledRequest.obtain();
            map.put( uiTask, request );
        }
        request.postInfo = info;
        request.flags |= 8;
    }

    /**
     * Bit 4 marks pre info; this overwrites any preInfo that addFlaggedPreInfo stored earlier on
     * the same record.
     */
    public final void addPreInfo( ViewHolder uiTask, RequestSlot info )
    {
        KeyedMap map = ( KeyedMap ) infoMap;
        PooledRequest request = ( PooledRequest ) map.get( uiTask );
        if ( request == null )
        {
            request = PooledRequest.obtain();
            map.put( uiTask, request );
        }
        request.preInfo = info;
        request.flags |= 4;
    }

    /**
     * Values are nulled only up to size, so the container no longer references the holders.
     * Setting size to 0 with no pending compaction leaves the stale keys unreachable.
     */
    public final void clear()
    {
        ( ( KeyedMap ) infoMap ).clear();
        SparseLongMap container = ( SparseLongMap ) holderById;
        int size = container.size;
        java.lang.Object[] bins = container.values;
        for ( int pos = 0; pos < size; pos++ )
        {
            bins[ pos ] = null;
        }
        container.size = 0;
        container.garbageNeeded = false;
    }

    /**
     * Binary-searches the first size keys. A negative index means the key is absent and a
     * TOMBSTONE value means remove marked the entry deleted; both give null.
     */
    public final ViewHolder getByKey( long key )
    {
        SparseLongMap container = ( SparseLongMap ) holderById;
        long[] keys = container.keys;
        int index = DeviceInfo.binarySearch( container.size, key, keys );
        java.lang.Object value;
        if ( index < 0 || ( value = container.values[ index ] ) == SparseLongMap.TOMBSTONE )
        {
            value = null;
        }
        return ( ViewHolder ) value;
    }


    /**
     * Valid only for kind 1, where the constructor stored the decoded bitmap.
     */
    public final Bitmap getBitmap()
    {
        return ( Bitmap ) holderById;
    }

    @ Override
    public final void prepare()
    {
    }

    /**
     * Kind 0 only: the selection is dispatched to the listener first, and the task is notified
     * with true afterwards.
     */
    @ Override
    public final void release()
    {
        ListenerHolder mSelectionListener = ( ListenerHolder ) holderById;
        ArchiveJob selection = ( ArchiveJob ) infoMap;
        ListenerHolder.dispatch( mSelectionListener, selection );
        mSelectionListener.notifyTask( selection, true );
    }

    /**
     * Bit 1 is tested here and cleared by clearFlag; a holder with no record reports false.
     */
    public final boolean isFlagged( ViewHolder uiTask )
    {
        PooledRequest record = ( PooledRequest ) ( ( KeyedMap ) infoMap ).get( uiTask );
        return record != null && ( record.flags & 1 ) != 0;
    }

    public final boolean hasPreInfo( ViewHolder uiTask )
    {
        PooledRequest record = ( PooledRequest ) ( ( KeyedMap ) infoMap ).get( uiTask );
        return record != null && ( record.flags & 4 ) != 0;
    }

    /**
     * Acquires from the pool until it returns null, which empties it; the acquired records are
     * discarded.
     */
    public static void drainPool()
    {
        while ( PooledRequest.pool.acquire() != null )
        {
        }
    }

    /**
     * flags must be exactly 4 for pre info or 8 for post info, as popPreInfo and popPostInfo pass;
     * any other value fails with a message.
     */
    public final RequestSlot popInfo( ViewHolder uiTask, int flags )
    {
        KeyedMap record = ( KeyedMap ) infoMap;
        int replicaIndex = record.indexOfKey( uiTask );
        if ( replicaIndex >= 0 )
        {
            // KeyedMap keeps keys and values interleaved in one array, so entry i has its key at
            // 2i and its value at 2i+1.
            PooledRequest entry = ( PooledRequest ) record.array[ ( replicaIndex << 1 ) + 1 ];
            if ( entry != null && ( entry.flags & flags ) != 0 )
            {
                // The bit is cleared before returning, so a second pop of the same kind for the
                // same holder returns null.
                entry.flags &= ~flags;
                RequestSlot poolItemInfo;
                if ( flags == 4 )
                {
                    poolItemInfo = entry.preInfo;
                }
                else if ( flags == 8 )
                {
                    poolItemInfo = entry.postInfo;
                }
                else
                {
                    ErrorThrower.failWithMessage( "Must provide flag PRE or POST" );
                    return null;
                }
                // The record leaves the map once neither bit 4 nor bit 8 remains, even if bit 1 or
                // 2 is still set. With flags 0xC, popping pre leaves 8 and keeps the record, and a
                // following post pop leaves 0 and recycles it. With flags 0x5, popping pre leaves
                // 1 and recycles the record at once.
                if ( ( entry.flags & 12 ) == 0 )
                {
                    record.removeAt( replicaIndex );
                    entry.flags = 0;
                    entry.preInfo = null;
                    entry.postInfo = null;
                    PooledRequest.pool.release( entry );
                }
                return poolItemInfo;
            }
        }
        return null;
    }

    public final RequestSlot popPostInfo( ViewHolder uiTask )
    {
        return popInfo( uiTask, 8 );
    }

    public final RequestSlot popPreInfo( ViewHolder uiTask )
    {
        return popInfo( uiTask, 4 );
    }

    /**
     * Consumes every record in the map, picks one branch per record from its flag bits in a fixed
     * priority, and releases each record to the pool at the end.
     */
    public final void process( ViewBridge holder )
    {
        KeyedMap record = ( KeyedMap ) infoMap;
        // Walking from the last index down means removeAt(index) only shifts entries that were
        // already handled.
        for ( int index = record.count - 1; index >= 0; --index )
        {
            // The key has to be read before removeAt, which returns only the value.
            ViewHolder task = ( ViewHolder ) record.array[ index << 1 ];
            PooledRequest info = ( PooledRequest ) record.removeAt( index );
            int mFlags = info.flags;
            // Branch order matters: a record with bits 1 and 4, such as 0x5, takes the bit-1
            // branch, and only records without bit 1 reach the later tests.
            if ( ( mFlags & 3 ) == 3 )
            {
                holder.removeView( task );
            }
            else if ( ( mFlags & 1 ) != 0 )
            {
                // Bit 1 without bit 2: with no pre info the view is simply removed. Otherwise it
                // is detached, removed and made non-recyclable, and if it moved it is laid out at
                // its new position.
                RequestSlot mPreInfo = info.preInfo;
                if ( mPreInfo == null )
                {
                    holder.removeView( task );
                }
                else
                {
                    RequestSlot mPostInfo = info.postInfo;
                    ParentView parent = holder.host;
                    parent.animator.detachHolder( task );
                    holder.removeView( task );
                    task.setIsRecyclable( false );
                    ( ( DefaultHolderAnimator ) parent.itemChangeAnimator ).getClass();
                    int oldLeft = mPreInfo.left;
                    int oldTop = mPreInfo.top;
                    View itemView = task.itemView;
                    int newLeft;
                    // Without post info, the view's current left and top stand in for the new
                    // position.
                    if ( mPostInfo == null )
                    {
                        newLeft = itemView.getLeft();
                    }
                    else
                    {
                        newLeft = mPostInfo.left;
                    }
                    int newTop;
                    if ( mPostInfo == null )
                    {
                        newTop = itemView.getTop();
                    }
                    else
                    {
                        newTop = mPostInfo.top;
                    }
                    // The relayout keeps width and height and runs only for a holder not marked
                    // removed whose position changed: old (0, 100) and new (0, 200) place the view
                    // from top 200 down to 200 plus its height.
                    if ( !task.isRemoved() && (oldLeft != newLeft || oldTop != newTop) )
                    {
                        itemView.layout( newLeft, newTop, itemView.getWidth() + newLeft, itemView.getHeight() + newTop );
                    }
                }
            }
            else if ( ( mFlags & 0xE ) == 0xE )
            {
                // Bits 2, 4 and 8 all set, without bit 1: the holder is made non-recyclable.
                RequestSlot mPreInfo = info.preInfo;
                RequestSlot mPostInfo = info.postInfo;
                ParentView parent = holder.host;
                task.setIsRecyclable( false );
                ( ( DefaultHolderAnimator ) parent.itemChangeAnimator ).getClass();
                if ( mPreInfo != null )
                {
                    int left = mPostInfo.left;
                }
            }
            else if ( ( mFlags & 0xC ) == 0xC )
            {
                // Bits 4 and 8 without bits 1 and 2: a change between the pre and post info.
                RequestSlot mPreInfo = info.preInfo;
                RequestSlot mPostInfo = info.postInfo;
                holder.getClass();
                task.setIsRecyclable( false );
                ParentView parent = holder.host;
                // When the parent's data changed, the animator receives the change with both
                // infos; otherwise further work happens only when the position is unchanged.
                boolean immediate = parent.dataChanged;
                HolderAnimator animator = ( HolderAnimator ) parent.itemChangeAnimator;
                if ( immediate )
                {
                    animator.animateChange( task, mPreInfo, mPostInfo );
                }
                else
                {
                    HolderAnimator defaultAnimator = ( DefaultHolderAnimator ) animator;
                    defaultAnimator.getClass();
                    if ( mPreInfo.left == mPostInfo.left && mPreInfo.top == mPostInfo.top )
                    {
                        // If the default animator has no callback, nothing more is done for this
                        // holder.
                        ViewBridge callback = defaultAnimator.callback;
                        if ( callback != null )
                        {
                            ParentView owner = callback.host;
                            // The holder becomes recyclable again and its pairing links are
                            // cleared, with shadowedBy cleared only when shadowing was not set.
                            task.setIsRecyclable( true );
                            View itemView = task.itemView;
                            if ( task.shadowedBy != null && task.shadowing == null )
                            {
                                task.shadowedBy = null;
                            }
                            task.shadowing = null;
                            // Bit 0x10 in the holder's own flags skips the removal work below.
                            if ( ( task.flags & 0x10 ) == 0 )
                            {
                                ItemAnimator cache = owner.animator;
                                owner.beginLayoutBlock();
                                ChildTracker tracker = owner.childTracker;
                                IndexBits bits = ( IndexBits ) tracker.hiddenBits;
                                ParentView host = ( ( ViewBridge ) tracker.host ).host;
                                int indexOfChild = host.indexOfChild( itemView );
                                boolean removed;
                                // An index of -1 means the view is not a child of the host, so it
                                // is only unhidden and is counted as removed.
                                if ( indexOfChild == -1 )
                                {
                                    tracker.unhide( itemView );
                                    removed = true;
                                }
                                else if ( !bits.isSet( indexOfChild ) )
                                {
                                    // A child whose hidden bit is clear stays attached and is not
                                    // counted as removed.
                                    removed = false;
                                }
                                else
                                {
                                    // For a hidden child, its bit is cleared and it is unhidden.
                                    // The adapter is told it detached when both the adapter and
                                    // the child's holder exist, and then the child is removed at
                                    // that index.
                                    bits.unset( indexOfChild );
                                    tracker.unhide( itemView );
                                    View childAt = host.getChildAt( indexOfChild );
                                    if ( childAt != null )
                                    {
                                        ViewHolder childTask = ParentView.getChildViewHolder( childAt );
                                        RecyclerAdapter listener = host.adapter;
                                        if ( listener != null && childTask != null )
                                        {
                                            listener.onViewDetachedFromWindow( childTask );
                                        }
                                    }
                                    host.removeViewAt( indexOfChild );
                                    removed = true;
                                }
                                // The removed view's holder is detached from the parent's animator
                                // cache and recycled.
                                if ( removed )
                                {
                                    ViewHolder removedTask = ParentView.getChildViewHolder( itemView );
                                    cache.detachHolder( removedTask );
                                    cache.recycle( removedTask );
                                }
                                // endLayoutBlock receives true only when nothing was removed.
                                owner.endLayoutBlock( !removed );
                                // A child that stayed attached but is temporarily detached is
                                // removed from the detached set without animation.
                                if ( !removed && task.isTmpDetached() )
                                {
                                    owner.removeDetachedView( itemView, false );
                                }
                            }
                        }
                    }
                }
            }
            else if ( ( mFlags & 4 ) != 0 )
            {
                // Bit 4 alone: follows the bit-1 path without post info, comparing the pre info
                // with the view's current left and top.
                RequestSlot mPreInfo = info.preInfo;
                ParentView parent = holder.host;
                parent.animator.detachHolder( task );
                holder.removeView( task );
                task.setIsRecyclable( false );
                ( ( DefaultHolderAnimator ) parent.itemChangeAnimator ).getClass();
                int oldLeft = mPreInfo.left;
                int oldTop = mPreInfo.top;
                View itemView = task.itemView;
                int left = itemView.getLeft();
                int top = itemView.getTop();
                if ( !task.isRemoved() && (oldLeft != left || oldTop != top) )
                {
                    itemView.layout( left, top, itemView.getWidth() + left, itemView.getHeight() + top );
                }
            }
            else if ( ( mFlags & 8 ) != 0 )
            {
                // Bit 8 alone: the holder is made non-recyclable.
                RequestSlot mPreInfo = info.preInfo;
                RequestSlot mPostInfo = info.postInfo;
                ParentView parent = holder.host;
                task.setIsRecyclable( false );
                (( DefaultHolderAnimator ) parent.itemChangeAnimator).getClass();
                if ( mPreInfo != null )
                {
                    int left = mPostInfo.left;
                }
            }
            // Every branch ends here, so each processed record is reset and returned to the pool,
            // and the map is empty afterwards.
            info.flags = 0;
            info.preInfo = null;
            info.postInfo = null;
            PooledRequest.pool.release( info );
        }
    }

    /**
     * Clears only bit 1 and keeps the record even when no bits remain; remove or process releases
     * it later.
     */
    public final void clearFlag( ViewHolder uiTask )
    {
        PooledRequest info = ( PooledRequest ) ( ( KeyedMap ) infoMap ).get( uiTask );
        if ( info == null ) return;
        info.flags &= ~1;
    }

    /**
     * Drops the holder from both structures. The first match found while scanning values from the
     * end becomes TOMBSTONE and garbageNeeded is set, which leaves compaction to a later call;
     * then the holder's record is removed and released.
     */
    public final void remove( ViewHolder uiTask )
    {
        SparseLongMap container = ( SparseLongMap ) holderById;
        if ( container.garbageNeeded ) container.compact();
        for ( int num = container.size - 1; num >= 0; --num )
        {
            if ( num >= container.size ) throw new ArrayIndexOutOfBoundsException( num );
            if ( container.garbageNeeded ) container.compact();
            java.lang.Object[] objArray = container.values;
            java.lang.Object earlyList = objArray[ num ];
            if ( uiTask != earlyList ) continue;
            if ( num >= container.size ) throw new ArrayIndexOutOfBoundsException( num );
            java.lang.Object obj = SparseLongMap.TOMBSTONE;
            if ( earlyList == obj ) break;
            objArray[ num ] = obj;
            container.garbageNeeded = true;
            break;
        }
        PooledRequest info = ( PooledRequest ) ( ( KeyedMap ) infoMap ).remove( uiTask );
        if ( info != null )
        {
            info.flags = 0;
            info.preInfo = null;
            info.postInfo = null;
            PooledRequest.pool.release( info );
        }
    }

    /**
     * Kind 2 only: writes the first name from offset 4 and the second right after it, then fills
     * the 4-byte header and returns the total number of bytes used. If each name takes 34 bytes,
     * the result is 72 and the length is 68, so bytes 2 and 3 become 0x00 and 0x44.
     */
    public final int encode( byte[] value )
    {
        int _length = ( ( NetBiosName ) infoMap ).writeWireName( 4, value ) + 4;
        _length += ( ( NetBiosName ) holderById ).writeWireName( _length, value );
        int length = _length - 4;
        // 4-byte header: type, length extension bit, 16-bit length
        value[ 0 ] = ( byte ) -127;
        // The 16-bit field keeps only the low bits, so byte 1 flags a length above 65535.
        if (length > 65535)
        {
            value[ 1 ] = ( byte ) 1;
        }
        value[ 2 ] = ( byte ) ( length >> 8 & 255 );
        value[ 3 ] = ( byte ) ( length & 255 );
        return _length;
    }

    @ Override
    public final java.lang.String toString()
    {
        switch ( this.kind )
        {
            case 1:
                return null;
            default:
                return super.toString();
        }
    }

    /**
     * Kind 2, the layout encode expects.
     */
    public ViewInfoStore(NetBiosName first, NetBiosName second)
    {
        this.kind = ( byte ) 2;
        this.infoMap = first;
        this.holderById = second;
    }

    /**
     * Kind 1: decodes an image from the stream into a Bitmap kept in holderById. The stream is
     * closed even when parsing throws.
     */
    public ViewInfoStore(InputStream stream)
    {
        this.kind = ( byte ) 1;
        byte[][] channels = new byte[][] {null, null, null};
        // Three callbacks are installed before parsing: one bound to this, one that collects
        // tables into the list, and one that fills the channel arrays.
        ByteWrapper parser = new ByteWrapper((byte) 14);
        ((ConverterPair) parser.firstPair).first = new ParserCallback(this, (byte)0);
        ArrayList tables = new ArrayList();
        ((TaggedHolder) parser.holder).state = new ParserCallback(this, tables);
        ((ConverterPair) parser.secondPair).second = new ParserCallback(channels, (byte)2);
        try
        {
            parser.parse(stream);
        }
        finally
        {
            IoUtils.closeQuietly(stream);
        }
        java.util.ArrayDeque stack = new java.util.ArrayDeque();
        ArrayList topLevel = new ArrayList();
        int count = tables.size();
        int index = 0;
        // Rebuilds nesting from the flat table list. Ordinal 2 opens a group, ordinal 1 closes the
        // innermost group and takes its members as entries, and ordinal 0 is a plain entry. Every
        // table that does not open a group joins the innermost open group, or the top level when
        // none is open. Levels 2, 0 A, 0 B, 1 C give C with entries A and B at the top level.
        while ( index < count )
        {
            java.lang.Object item = tables.get( index );
            ++index;
            ScriptTable table = (ScriptTable) item;
            switch ( StringUtils.ordinalOf( table.level ) )
            {
                case 0:
                {
                    break;
                }
                case 1:
                {
                    // A closer with no open group fails, as does any ordinal other than 0, 1 or 2.
                    if ( stack.isEmpty() ) {
                        ErrorThrower.failUnexpected();
                        throw null;
                    }
                    Iterator children = ((ArrayList) stack.pop()).iterator();
                    while ( true )
                    {
                        if ( !children.hasNext() ) {
                            break;
                        }
                        java.lang.Object child = children.next();
                        table.entries.add((ScriptTable)child);
                    }
                    break;
                }
                case 2:
                {
                    // continue skips placement, so a group opener is never stored itself.
                    stack.push( new ArrayList() );
                    continue;
                }
                default:
                {
                    ErrorThrower.failUnexpected();
                    throw null;
                }
            }
            if ( stack.isEmpty() )
            {
                topLevel.add( table );
                continue;
            }
            ArrayList head = (ArrayList) stack.peek();
            ArrayList top = head;
            if ( top == null )
            {
                Dispatcher.throwNoSuchElement();
                throw null;
            }
            top.add(table);
        }
        // a single channel is reused for the other two
        if ( ((ImageHeader) ((ConverterPair) parser.firstPair).second).colorType == 2 )
        {
            channels[1] = (channels[2] = channels[0]);
        }
        // Width and height come from the header that was set during parsing.
        ImageHeader header = (ImageHeader) this.infoMap;
        this.holderById = new BitmapBuilder(channels, header.width, header.height).build();
    }

    /**
     * Kind 4, the only constructor that creates the maps used by the holder-tracking methods.
     */
    public ViewInfoStore()
    {
        this.kind = ( byte ) 4;
        this.infoMap = new KeyedMap();
        this.holderById = new SparseLongMap();
    }

    /**
     * Kind 3 with the value in infoMap; holderById stays null.
     */
    public ViewInfoStore(java.lang.Object value)
    {
        this.kind = ( byte ) 3;
        this.infoMap = value;
    }

    /**
     * Kind 0, the layout release expects.
     */
    public ViewInfoStore(ListenerHolder iSelectionListener, ArchiveJob iSelection)
    {
        this.kind = ( byte ) 0;
        this.holderById = iSelectionListener;
        this.infoMap = iSelection;
    }

    /**
     * Also kind 3, but the exception goes into holderById and infoMap stays null.
     */
    public ViewInfoStore(InterruptedException interruptedException)
    {
        this.kind = ( byte ) 3;
        this.holderById = interruptedException;
    }
}
