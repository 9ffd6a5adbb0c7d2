package libs;

import java.io.EOFException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public final class HpackDecoder {
   public final ArrayList entries = new ArrayList();
   /**
    * Entries fill from the array end toward index 0. The newest sits at head + 1, and the oldest
    * at the last slot.
    */
   public HeaderEntry[] table = new HeaderEntry[8];
   public int head;
   public int count;
   public int size;
   public int maxSize;
   public final BufferedSource input;

   public HpackDecoder(Source input) {
      Logger logger = Logger.getLogger(HpackDecoder.class.getName());
      this.head = this.table.length - 1;
      this.count = 0;
      this.size = 0;
      // Default dynamic table limit, in bytes.
      this.maxSize = 4096;
      this.input = new BufferedSource(input);
   }

   // Drops the oldest dynamic table entries until enough bytes are freed; returns how many were dropped.
   public final int evictEntries(int bytesToRecover) {
      int evicted = 0;
      if(bytesToRecover > 0) {
         // Evicts from the array end, oldest first, until enough bytes are freed.
         for(int index = this.table.length - 1; index >= this.head && bytesToRecover > 0; --index) {
            int entrySize = this.table[index].size;
            bytesToRecover -= entrySize;
            this.size -= entrySize;
            --this.count;
            ++evicted;
         }

         HeaderEntry[] table = this.table;
         int start = this.head + 1;
         // Slides the survivors to the end to close the gap. With length 8, head 3 and two
         // evictions, slots 4 and 5 move to 6 and 7, and head becomes 5.
         System.arraycopy(table, start, table, start + evicted, this.count);
         this.head += evicted;
      }

      return evicted;
   }

   public final ByteString getHeaderEntry(int index) {
      ByteString name;
      if(index >= 0) {
         HeaderEntry[] staticEntries = StaticTable.ENTRIES;
         // Indices below the static table length resolve there; higher ones index the dynamic
         // table, newest first.
         if(index <= staticEntries.length - 1) {
            name = staticEntries[index].name;
            return name;
         }
      }

      int dynamicIndex = index - StaticTable.ENTRIES.length;
      int tableIndex = this.head + 1 + dynamicIndex;
      if(tableIndex >= 0) {
         HeaderEntry[] table = this.table;
         if(tableIndex < table.length) {
            name = table[tableIndex].name;
            return name;
         }
      }

      ErrorThrower.throwIoWithCode(index + 1, "Header index too large ");
      name = null;
      return name;
   }

   public final void addEntry(HeaderEntry entry) {
      this.entries.add(entry);
      int entrySize = entry.size;
      int limit = this.maxSize;
      // An entry larger than the whole limit empties the table and is not stored in it.
      if(entrySize > limit) {
         Arrays.fill(this.table, (Object)null);
         this.head = this.table.length - 1;
         this.count = 0;
         this.size = 0;
      } else {
         // A zero or negative overflow evicts nothing.
         this.evictEntries(entrySize + this.size - limit);
         if(this.count + 1 > this.table.length) {
            // grow the table, keeping the existing entries at its end
            HeaderEntry[] grown = new HeaderEntry[this.table.length * 2];
            // Old entries go into the upper half. Growing 8 to 16 puts them at 8 to 15, with head
            // 7.
            System.arraycopy(this.table, 0, grown, this.table.length, this.table.length);
            this.head = this.table.length - 1;
            this.table = grown;
         }

         this.table[this.head] = entry;
         --this.head;
         ++this.count;
         this.size += entrySize;
      }

   }

   // Reads a length-prefixed string literal, Huffman-decoding it when the high bit of the first byte is set.
   public final ByteString readHpackString() throws EOFException {
      BufferedSource input = this.input;
      byte firstByte = input.readByte();
      // The high bit flags Huffman coding, and the low 7 bits start the length.
      boolean huffman = (firstByte & 128) == 128;

      int length = this.readVarInt(firstByte & 255, 127);
      ByteString result;
      if(huffman) {
         HuffmanCodec codec = HuffmanCodec.instance;
         long byteCount = length;
         input.require(byteCount);
         byte[] encoded = input.buffer.readByteArray(byteCount);
         GrowableByteStream out = new GrowableByteStream();
         HuffmanNode root = codec.root;
         HuffmanNode node = root;
         int current = 0;
         int bitCount = 0;

         for(int i = 0; i < encoded.length; ++i) {
            // Only the low 16 bits are ever read, so high bits shifted out of the int do no harm.
            current = current << 8 | encoded[i] & 255;
            bitCount += 8;

            while(bitCount >= 8) {
               node = ((HuffmanNode[])node.children)[current >>> bitCount - 8 & 255];
               if(((HuffmanNode[])node.children) == null) {
                  out.write(node.symbol);
                  // A leaf consumes only its code length; the remaining bits start the next
                  // symbol.
                  bitCount -= node.bits;
                  node = root;
               } else {
                  bitCount -= 8;
               }
            }
         }

         // Decodes complete codes from the leftover bits and stops at a partial code, which is
         // treated as padding.
         while(bitCount > 0) {
            HuffmanNode next = ((HuffmanNode[])node.children)[current << 8 - bitCount & 255];
            if(((HuffmanNode[])next.children) != null) {
               break;
            }

            if(next.bits > bitCount) {
               break;
            }

            out.write(next.symbol);
            bitCount -= next.bits;
            node = root;
         }

         result = ByteString.of(out.toByteArray());
      } else {
         result = input.readByteString(length);
      }

      return result;
   }

   // Decodes an HPACK prefixed integer whose prefix bits are given by the mask.
   public final int readVarInt(int firstByte, int prefixMask) throws EOFException {
      int prefix = firstByte & prefixMask;
      // An all-ones prefix means continuation bytes follow. With mask 31, bytes 0x9A then 0x0A
      // decode to 31 + 26 + (10 << 7) = 1337.
      if(prefix < prefixMask) {
         return prefix;
      }

      long result = prefixMask;
      int shift = 0;
      // At most five continuation bytes are read; anything longer, or a value above
      // Integer.MAX_VALUE, throws.
      while(shift <= 28) {
         byte next = this.input.readByte();
         int unsigned = next & 255;
         if((next & 128) == 0) {
            result += (long)unsigned << shift;
            if(result <= Integer.MAX_VALUE) {
               return (int)result;
            }
            break;
         }

         result += (long)(next & 127) << shift;
         shift += 7;
      }

      ErrorThrower.throwIoWithCode(shift, "HPACK integer too large ");
      return -1;
   }
}
