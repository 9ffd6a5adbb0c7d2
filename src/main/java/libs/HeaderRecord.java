/*
 * Base chunk header: id comes from the chunk type and type from the header size. writeTo writes
 * id, type and version, then calls the subclass hook writeExtra.
 */
package libs;

public abstract class HeaderRecord {

	   public short type;
	   public final short id;
	   public int version;

	   public HeaderRecord(ResChunkType var1) {
	      this.id = var1.chunkType;
	      this.type = var1.headerSize;
	   }

	   public void writeTo(LittleEndianWriter var1) {
	      var1.writeShort(this.id);
	      var1.writeShort(this.type);
	      var1.writeInt(this.version);
	      this.writeExtra(var1);
	   }

	   public void writeExtra(LittleEndianWriter var1) {
	   }
}
