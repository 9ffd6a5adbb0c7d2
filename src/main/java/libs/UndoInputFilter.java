/*
 * Input filter that never alters the text, since every path returns null, but records each edit
 * for undo. For each accepted change it builds a TextEditOperation and opens or joins an UndoGroup
 * on the editor's SpanController by raising its depth. It then adds the edit, merges it into the
 * owner's earlier edit, or closes that edit and starts a new one. Flags kept between calls
 * (composing, lastExpanded, pendingUndo) choose the merge mode. About every two seconds the
 * history is trimmed to a limit derived from the text length and the device memory.
 */
package libs;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.inputmethod.BaseInputConnection;

/**
 * Records text edits with their undo owner.
 */
public final class UndoInputFilter implements InputFilter
{
    public final EditorView editor;
    
    /**
     * Set from mergeAllowed after each recorded edit. When true at the next call and no outer text
     * update is open, it forces merge mode 0.
     */
    public boolean pendingUndo;
    public boolean mergeAllowed;
    /**
     * Whether the last edit that changed the length inserted more characters than it replaced.
     */
    public boolean lastExpanded;
    public boolean composing;
    /**
     * Starts at construction time, so the first history trim happens only after more than 2000 ms.
     */
    public long lastCheckTime = System.currentTimeMillis();
    
    
    public UndoInputFilter(EditorView editor)
    {
        this.editor = editor;
    }
    
    @Override
    public final CharSequence filter(CharSequence source, int srcStart, int srcEnd, Spanned dstSpanned, int dstStart, int dstEnd)
    {
        final CodeEditorView codeEditor = editor.editor;
        final SpanController controller = editor.spanController;
        
        // Changes made while undo or redo is being applied are not recorded again.
        if (controller.applying)
            return null;
        
        // Out-of-range indices are let through unrecorded.
        if (srcStart < 0 || srcEnd < srcStart || srcEnd > source.length() || dstStart < 0 || dstEnd < dstStart || dstEnd > dstSpanned.length())
            return null;
        
        // Replacing an empty range with nothing is a no-op and is not recorded.
        if (srcStart == srcEnd && dstStart == dstEnd)
            return null;
        
        boolean wasComposing = composing;
        if (source instanceof Spannable)
        {
            final Spannable spannable = (Spannable)source;
            // BaseInputConnection reports -1 for both ends when no composing span exists, so start
            // < end is true only for a non-empty composition.
            composing = BaseInputConnection.getComposingSpanStart(spannable) < BaseInputConnection.getComposingSpanEnd(spannable);
        }
        else
            composing = false;
        
        boolean directionChanged = false;
        boolean wasExpanded = lastExpanded;
        final int srcLength = srcEnd - srcStart;
        final int dstLength = dstEnd - dstStart;
        // Only edits that change the length update lastExpanded. Example: while composing, typing
        // "ab" sets it true, then a backspace that replaces 1 char with 0 sets it false, so
        // directionChanged becomes true.
        if (srcLength != dstLength)
        {
            lastExpanded = srcLength > dstLength;
            directionChanged = wasComposing && lastExpanded != wasExpanded;
        }
        
        // 0: always merge, 1: never merge, 2: merge when possible
        int mergeMode;
        final EditableText text = codeEditor.getText();
        // Inside an outer text update (depth > 0) edits always merge. Otherwise a pending undo
        // forces a merge, a reversed direction forbids one, and the default merges when possible.
        if (text == null || text.depth <= 0)
        {
             if (pendingUndo)
                mergeMode = 0;
             else if (directionChanged)
                mergeMode = 1;
             else
                mergeMode = 2;
        }
        else
            mergeMode = 0;
        
        final String newText = TextUtils.substring(source, srcStart, srcEnd);
        final String oldText = TextUtils.substring(dstSpanned, dstStart, dstEnd);
        final TextEditOperation edit = new TextEditOperation(editor, oldText, dstStart, newText, composing);
        
        // A composing edit whose new text equals the text it replaces changes nothing and is
        // dropped.
        if (composing && TextUtils.equals(edit.newText, edit.oldText))
            return null;
        
        final ViewOwner owner = editor.owner;
        final long currentTime = System.currentTimeMillis();
        if (currentTime > lastCheckTime + 2000L)
        {
            // Limit the undo history according to the text size
            lastCheckTime = currentTime;
            // Example: with a text length of 1000, len is 200000. If d is 64000000, then 100 -
            // 200000/64000000 = 99.996875, which truncates to a limit of 99.
            final float d = DeviceInfo.getMaxMemory();
            final int len = codeEditor.getText().length() * 200;
            final int limit = (int)Math.min(100.0F, 100.0F - len / d);
            controller.memoryLimit = limit;
            
            // A negative limit, which happens when len exceeds 100 times d, skips trimming.
            // Otherwise only the excess is trimmed, for example a measure of 120 against a limit
            // of 99 trims 21.
            if (controller.memoryLimit >= 0 && controller.measure(null) > controller.memoryLimit)
            {
                controller.trim(null, controller.measure(null) - controller.memoryLimit);
            }
        }
        
        if (controller.applying)
            ErrorThrower.failAssert("Can't being update while performing undo/redo");
        else
        {
            int depth = controller.depth;
            
            // At depth 0 a new group is opened and numbered from groupCounter. If the counter
            // wraps negative, it restarts at 1.
            if (depth <= 0)
            {
                // Start a new undo group
                controller.activeUpdate = new UndoGroup(controller, controller.groupCounter++);
                if (controller.groupCounter < 0)
                    controller.groupCounter = 1;
                
                controller.reusing = false;
                controller.depth = 0;
                depth = 0;
            }
            
            final UndoGroup currentGroup = controller.activeUpdate;
            if (currentGroup.name == null)
                currentGroup.name = "Edit text";
            
            // depth is lowered again near the end of this call, and the group commits only when
            // depth returns to 0. Nested calls therefore commit once.
            controller.depth = depth + 1;
            
            if (currentGroup == null)
            {
                ErrorThrower.failAssert("Must be called during an update");
                return null;
            }
            
            boolean areEditsMixed = false;
            TextEditOperation currentEdit;
            boolean canMerge;
            // The last group is considered for reuse only once per outer update, and only while
            // the new group is not sealed.
            if (!controller.reusing && !currentGroup.isSealed())
            {
                final UndoGroup lastGroup = controller.currentGroup();
                if (lastGroup != null)
                {
                    // Whether the last group holds edits of more than one owner
                    int elementsSize = lastGroup.operations.size();
                    if (elementsSize <= 1)
                        areEditsMixed = false;
                    else
                    {
                        Object firstElement = lastGroup.operations.get(0);
                        TextEditOperation operation = (TextEditOperation) firstElement;
                        ViewOwner ownerKey = operation.owner;
                        
                        int k = 1;
                        for (; k < elementsSize; k++)
                        {
                            Object elementObj = lastGroup.operations.get(k);
                            operation = (TextEditOperation)elementObj;
                            
                            if (operation.owner != ownerKey)
                                break;
                        }
                        areEditsMixed = k != elementsSize;
                    }
                    
                    if (!areEditsMixed && lastGroup.mergeable && !lastGroup.closed)
                    {
                        canMerge = true;
                    }
                    else
                        canMerge = false;
                    
                    if (canMerge)
                    {
                        // If the last group already holds an edit by this owner, the fresh group
                        // is closed and the last group is reopened in its place. The last group is
                        // also taken off undoStack while it is being extended.
                        currentEdit = lastGroup.findEdit(owner);
                        if (currentEdit != null)
                        {
                            // Reopen the last group instead of the new one
                            controller.activeUpdate.close();
                            controller.activeUpdate = lastGroup;
                            controller.undoStack.remove(controller.activeUpdate);
                            controller.reusing = true;
                        }
                        else
                        {
                            currentEdit = controller.activeUpdate.findEdit(owner);
                        }
                    }
                    else
                    {
                        currentEdit = controller.activeUpdate.findEdit(owner);
                    }
                }
                else
                {
                    currentEdit = controller.activeUpdate.findEdit(owner);
                }
            }
            else
            {
                currentEdit = controller.activeUpdate.findEdit(owner);
            }
            
            if (currentEdit == null)
            {
                // With no earlier edit by this owner in the group, the edit is recorded as a
                // separate operation.
                controller.add(edit);
            }
            else
            {
                switch (mergeMode)
                {
                    case 0:
                        // When the two edits cannot be merged directly, both are collapsed into
                        // one whole-text replacement. x puts currentEdit's oldText back over its
                        // new range, and y applies the incoming edit to the current text.
                        // currentEdit then becomes type 2, replacing x with y from offset 0.
                        if (!currentEdit.mergeWith(edit))
                        {
                            final TextBuffer text2 = ((EditorView)currentEdit.owner.host).editor.getText();
                            final String oldContent = text2.toString();
                            final EditableText x = new EditableText(oldContent.length(), new TextBuffer(oldContent, 0, oldContent.length()));
                            TextEditOperation.replaceRange(x, currentEdit.start, currentEdit.getNewEnd(), currentEdit.oldText, currentEdit.start, currentEdit.oldCursor);
                            final String newContent = text2.toString();
                            final EditableText y = new EditableText(newContent.length(), new TextBuffer(newContent, 0, newContent.length()));
                            TextEditOperation.replaceRange(y, edit.start, edit.getOldEnd(), edit.newText, edit.start, edit.newCursor);
                            
                            currentEdit.type = 2;
                            currentEdit.newText = y.toString();
                            currentEdit.oldText = x.toString();
                            currentEdit.start = 0;
                            currentEdit.newCursor = edit.newCursor;
                            currentEdit.isComposition = edit.isComposition;
                        }
                        break;
                    case 1:
                        // Merging is forbidden, so the owner's open edit is closed and this edit
                        // starts a new one.
                        controller.closeFor(owner);
                        controller.add(edit);
                        break;
                    case 2:
                        // Merges only when mergeAllowed is set and mergeWith accepts the edit.
                        // Otherwise it closes the owner's edit and adds a new one.
                        if (!mergeAllowed)
                        {
                            controller.closeFor(owner);
                            controller.add(edit);
                        }
                        else if (!currentEdit.mergeWith(edit))
                        {
                            controller.closeFor(owner);
                            controller.add(edit);
                        }
                        break;
                }
            }
            
            pendingUndo = mergeAllowed;
            if (controller.activeUpdate != null)
            {
                // Balances the increment above, so the group commits only when the outermost call
                // ends.
                if (--controller.depth == 0)
                    controller.commit();
            }
            else
                ErrorThrower.failAssert("Must be called during an update");
            
            // Returning null tells Android to keep the source text exactly as given.
            return null;
        }
        
        return null;
    }
}
