/*
 * Walks a chain of records packed into one byte array. Each decoded record's nextOffset is the
 * relative distance to the following record, and zero ends the chain. The constructor reads the
 * first record ahead, and each next() returns that buffered record while decoding the one after
 * it, so hasNext only has to check the buffer. Buffer errors during decoding are rethrown wrapped
 * in WrappedException3.
 */
package libs;

import java.util.Iterator;

public final class EntryIterator implements Iterator {
  public final PacketWriter reader;
  public final RecordDecoder decoder;
  public int offset;
  public NamedValue nextEntry;
  
  public EntryIterator(byte[] data, RecordDecoder recordDecoder) {
    this.reader = new PacketWriter(data);
    this.decoder = recordDecoder;
    this.offset = 0;
    // Reading ahead here lets hasNext answer without decoding anything.
    this.nextEntry = readNext();
  }
  
  // Decodes the record at the current offset; a zero link marks the last record.
  public final NamedValue readNext() {
    NamedValue namedValue = null;
    while (true) {
      if (namedValue != null)
        return namedValue; 
      try {
        if (this.offset == -1)
          return namedValue; 
        // Links are relative: a record at 0 with link 40 sends the next decode to 40, and a link
        // of 24 there moves it on to 64.
        this.reader.readPosition = this.offset;
        namedValue = (NamedValue)this.decoder.decode(this.reader);
        int next = (int)namedValue.nextOffset;
        if (next == 0) {
          // -1 marks the chain as finished, and the loop then returns the record it has just
          // decoded on its next pass.
          this.offset = -1;
          continue;
        } 
        this.offset += next;
      } catch (BufferException bufferException) {
        throw new WrappedException3(bufferException);
      } 
    } 
  }
  
  @Override
  public final boolean hasNext() {
    return (this.nextEntry != null);
  }
  
  @Override
  public final Object next() {
    if (this.nextEntry != null) {
      NamedValue namedValue = this.nextEntry;
      this.nextEntry = readNext();
      return namedValue;
    } 
    Dispatcher.throwNoSuchElement();
    return null;
  }
  
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
