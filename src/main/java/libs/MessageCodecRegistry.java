/*
 * Two static tables, filled once when the class loads, map message classes to codecs.
 * writerRegistry holds the codec used to write each class and readerRegistry the one used to read
 * it. LongValue, BufferSource and EmptyMessage each register a single InfoCodec instance in both
 * tables, so reading and writing share it. readReply and writeRequest handle one reply layout and
 * one request layout directly on a PacketWriter.
 */
package libs;

import java.util.HashMap;

public abstract class MessageCodecRegistry {
    public static final HashMap readerRegistry = new HashMap();
    public static final HashMap writerRegistry = new HashMap();

    static {
        // The InfoDecoder bytes shown, 0 to 14, each appear once.
        writerRegistry.put(NoOpSink.class, new InfoDecoder((byte) 9));
        writerRegistry.put(CloseSink.class, new InfoDecoder((byte) 11));
        writerRegistry.put(FlushSink.class, new InfoDecoder((byte) 12));
        // The same instance goes into both tables, so both directions use the same codec.
        InfoCodec longValueCodec = new InfoCodec((byte) 1);
        writerRegistry.put(LongValue.class, longValueCodec);
        readerRegistry.put(LongValue.class, longValueCodec);
        InfoCodec bufferSourceCodec = new InfoCodec((byte) 2);
        writerRegistry.put(BufferSource.class, bufferSourceCodec);
        readerRegistry.put(BufferSource.class, bufferSourceCodec);
        readerRegistry.put(ByteRecord.class, new ByteVariant((byte) 2));
        writerRegistry.put(DataRecord.class, new InfoDecoder((byte) 13));
        writerRegistry.put(NullSink.class, new InfoDecoder((byte) 14));
        readerRegistry.put(ThreadUtils.class, new ByteVariant((byte) 3));
        writerRegistry.put(NoOpCallback.class, new InfoDecoder((byte) 0));
        InfoCodec emptyMessageCodec = new InfoCodec((byte) 0);
        writerRegistry.put(EmptyMessage.class, emptyMessageCodec);
        readerRegistry.put(EmptyMessage.class, emptyMessageCodec);
        writerRegistry.put(ReplyMessage.class, new InfoDecoder((byte) 1));
        writerRegistry.put(SessionReply.class, new InfoDecoder((byte) 2));
        writerRegistry.put(SeekSink.class, new InfoDecoder((byte) 3));
        writerRegistry.put(DeleteSink.class, new InfoDecoder((byte) 4));
        writerRegistry.put(NamedTimestamp.class, new InfoDecoder((byte) 5));
        writerRegistry.put(OpenSink.class, new InfoDecoder((byte) 6));
        writerRegistry.put(TimeoutException2.class, new InfoDecoder((byte) 7));
        writerRegistry.put(QuerySink.class, new InfoDecoder((byte) 8));
        writerRegistry.put(JoinRequest.class, new InfoDecoder((byte) 10));
        readerRegistry.put(NameRequest.class, new ByteVariant((byte) 0));
        readerRegistry.put(ByteNode.class, new ByteVariant((byte) 1));
    }

    public static SessionReply readReply(PacketWriter packetWriter) throws BufferException {
        ValueReader header = packetWriter.reader;
        // The first long is read and discarded. The second long is the file id.
        header.readLong(packetWriter);
        long fileId = header.readLong(packetWriter);
        // A 32-bit value and then one byte are read and ignored. The next byte sets cache when it
        // is nonzero.
        header.readUInt32(packetWriter);
        packetWriter.readByte();
        boolean cache = packetWriter.readByte() != 0;
        // Skips two trailing bytes so the reader ends after the reply.
        packetWriter.skip(2);
        return new SessionReply(fileId, cache);
    }

    public static void writeRequest(NameRequest nameRequest, PacketWriter packetWriter) {
        // Makes a null request fail with NullPointerException before anything is written.
        nameRequest.getClass();
        packetWriter.writeByte((byte) 0);
        // Together with the byte above, this writes eight zero bytes, followed by an eight-byte
        // zero.
        packetWriter.writeBytes(7, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
        packetWriter.writeUInt64(0L);
        // Writes twice the length as the byte count, because each UTF-16 unit takes two bytes. For
        // example, a length of 5 gives 10.
        packetWriter.writeLength(nameRequest.length * 2L);
        // The name itself is written as UTF-16LE bytes.
        byte[] bytes = nameRequest.name.getBytes(Encodings.UTF_16LE);
        packetWriter.writeBytes(bytes.length, bytes);
    }
}
