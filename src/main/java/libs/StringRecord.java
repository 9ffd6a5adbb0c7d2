package libs;

public final class StringRecord extends BaseRecord {
   public int mode;
   public final String name;
   public final SettingsBlock header;
   public final IntStateField state;

   public StringRecord(String name) {
      super();
      SettingsBlock headerBlock = new SettingsBlock();
      IntStateField stateField = new IntStateField();
      this.name = name;
      this.header = headerBlock;
      this.state = stateField;
      this.header.maxSize = 200;
      this.header.subBlock = new SubBlock();
      this.packetType = 0;
      this.flags = 3;
   }

   @Override
   public final void read(DataStream stream) throws DcerpcFaultException {
      // Each optional part is preceded by an int flag; zero means absent, and the field keeps its
      // current value.
      if(stream.readInt() != 0) {
         this.header.readFrom(stream);
      }
      if(stream.readInt() != 0) {
         this.state.state = stream.readInt();
      }
      // Mode is always present, with no flag before it.
      this.mode = stream.readInt();
   }

   @Override
   public final void write(DataStream stream) {
      // This order is the write layout; each block's descriptor is written before the block's own
      // data.
      stream.writeString(this.name);
      stream.writeInt(200);
      stream.writeInt(65535);
      stream.writeReference(this.header);
      this.header.writeTo(stream);
      stream.writeReference(this.state);
      stream.writeInt(this.state.state);
   }

   @Override
   public final int getOperationNumber() {
      return 21;
   }
}
