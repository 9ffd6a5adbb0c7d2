/*
 * Exposes a ByteString array as a read-only random-access List, and encodes sorted keys into a
 * flat int trie. encodeSorted writes one node per call and recurses for children. A select node
 * starts with its branch count and stores one byte and one slot per branch. A scan node starts
 * with a negated shared-prefix length and is followed by those bytes and one slot. A slot holds
 * either a value or the negated absolute int position of a child node. The node's own value, or -1
 * if no key ends there, is written right after the first header int.
 */
package libs;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

public final class SortedItemList
extends AbstractList
implements RandomAccess {
   public final ByteString[] items;
   public static final int ZERO = 0;

   public SortedItemList(ByteString[] items) {
      super();
      this.items = items;
   }
   
   // Encodes the sorted keys[start, end) as a trie into out; baseOffset is out's position in the whole trie.
   public static void encodeSorted(long baseOffset, Buffer2 out, int depth, ArrayList keys, int start, int end, ArrayList values) {
	   // An empty range is an error and ends in throwAssertionEmpty.
	   if (start < end) {
		   int pos = start;
		   
		   // Every key must be at least depth bytes long.
		   while (pos < end) {
			   ByteString str = (ByteString)keys.get(pos);
			   int compared = str.size();
			   
			   if (compared < depth) {
				  ErrorThrower.throwAssertionEmpty();
				  return;
			   }
			   
			   ++pos;
		   }
			
		   ByteString startKey = (ByteString)keys.get(start);
		   ByteString endKey = (ByteString)keys.get(end - 1);
		   int value = -1;
		   int startPos;
		   int commonLength;
		   
		   // A key ending exactly at depth sorts first, because it is a prefix of the rest. Its
		   // value becomes the node value and it is skipped.
		   if (depth == startKey.size()) {
			   value = ((Integer)values.get(start)).intValue();
			   startPos = start + 1;
			   startKey = (ByteString)keys.get(startPos);
		   } else {
			   startPos = start;
		   }
		   
		   // If the first and last keys differ at depth, a select node is written. Otherwise
		   // sorting means all keys share that byte, and a scan node is written.
		   if (startKey.getByte(depth) != endKey.getByte(depth)) {
			   // Counts distinct bytes at depth; sorting keeps equal bytes together, so
			   // "ab","ac","b" at depth 0 gives 2.
			   int trieSize = 1;
			   
			   int index;
			   for (index = startPos + 1; index < end; index++) {
				   ByteString prevKey = (ByteString)keys.get(index - 1);
				   ByteString currKey = (ByteString)keys.get(index);
				   
				   if (prevKey.getByte(depth) != currKey.getByte(depth)) {
					   trieSize++;
				   }
			   }

			   int offset = (int)(out.size / 4L);
			   // The children start after this node's 2 header ints, trieSize bytes and trieSize
			   // slots. With an empty out, baseOffset 0 and trieSize 2, that is position 6.
			   long base = (long)(offset + 2) + (long)(trieSize * 2) + baseOffset;
			   out.writeInt(trieSize);
			   out.writeInt(value);
			   index = startPos;

			   while (index < end) {
				   ByteString currKey = (ByteString)keys.get(index);

				   if (index == startPos || currKey.getByte(depth) != ((ByteString)keys.get(index - 1)).getByte(depth)) {
					   int branchByte = currKey.getByte(depth);
					   // Bytes are stored unsigned, in the range 0-255.
					   out.writeInt(branchByte & 0xFF);
				   }

				   ++index;
			   }
			   
			   // Child nodes are gathered apart and appended after all slots, so the slots can
			   // point ahead to them.
			   Buffer2 dataBuffer = new Buffer2();
			   int j = startPos;

			   while (true) {
				   if (j >= end) {
					   out.writeBuffer(dataBuffer.size, dataBuffer);
					   break;
				   }
				   
				   ByteString prevKey = (ByteString)keys.get(j);
				   byte branch = prevKey.getByte(depth);
				   // matchIndex ends up just past the run of keys sharing this branch byte.
				   int matchIndex = j + 1;

				   while (matchIndex < end) {
					   ByteString currKey = (ByteString)keys.get(matchIndex);
					   
					   if (branch != currKey.getByte(depth)) {
						   break;
					   }
					   
					   ++matchIndex;
				   }

				   // A branch with one key that ends right after this byte stores that key's value
				   // directly instead of a child.
				   if (j == matchIndex - 1) {
					   ByteString leafKey = (ByteString)keys.get(j);
					   
					   if (depth + 1 == leafKey.size()) {
						   out.writeInt(((Integer)values.get(j)).intValue());
						   j = matchIndex;
						   continue;
					   }
				   }

				   int position = (int)(dataBuffer.size / 4L);
				   // Otherwise the slot holds the negated absolute position of the child, which is
				   // written next at depth + 1.
				   long negPos = -1L * (base + (long)position);
				   out.writeInt((int)negPos);
				   encodeSorted(base, dataBuffer, depth + 1, keys, j, matchIndex, values);
				   j = matchIndex;
			   }
		   } else {
			   // Measures the bytes shared by the first and last keys from depth onward; sorting
			   // means all keys in the range share them. For "abc","abd" at depth 0 this gives 2.
			   commonLength = Math.min(startKey.size(), endKey.size());
			   int prefixLength = 0;

			   for (int k = depth; k < commonLength && startKey.getByte(k) == endKey.getByte(k); k++) {
				   ++prefixLength;
			   }

			   int offset = (int)(out.size / 4L);
			   // The child follows the 2 header ints, the prefix bytes and the single slot.
			   long base = (long)(offset + 2 + prefixLength + 1) + baseOffset;
			   // The negative count marks a scan node, where a select node has a positive branch
			   // count.
			   out.writeInt(-prefixLength);
			   out.writeInt(value);
			   
			   for (int k = depth; k < depth + prefixLength; ++k) {
				   int size = startKey.getByte(k);
				   out.writeInt(size & 0xFF);
			   }

			   // A single remaining key must end exactly at the prefix end; its value fills the
			   // slot, and any other length is an assertion failure.
			   if (1 + startPos == end) {
				   if (depth + prefixLength == ((ByteString)keys.get(startPos)).size()) {
					   out.writeInt(((Integer)values.get(startPos)).intValue());
					   return;
				   }

				   ErrorThrower.throwAssertionEmpty();
				   return;
			   }
			   
			   Buffer2 dataBuffer = new Buffer2();
			   // The child buffer starts empty, so the child sits exactly at base.
			   int position = (int)(dataBuffer.size / 4L);
			   long negPos = -1L * (base + (long)position);
			   out.writeInt((int)negPos);
			   encodeSorted(base, dataBuffer, depth + prefixLength, keys, startPos, end, values);
			   out.writeBuffer(dataBuffer.size, dataBuffer);
		   }
		   
		   return;
	   }
	   
	   ErrorThrower.throwAssertionEmpty();
	}

   @Override
   public final Object get(int n) {
      // Returns the array element itself; n outside the array throws
      // ArrayIndexOutOfBoundsException.
      return this.items[n];
   }

   @Override
   public final int size() {
      return this.items.length;
   }
}
