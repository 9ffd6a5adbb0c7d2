/*
 * Form-urlencoded request body built from parallel name and value lists. writeTo streams the pairs
 * into the sink, and contentLength runs the same encoder in counting mode to measure them.
 */
package libs;

import java.util.ArrayList;

public final class FormBody extends MapHelper {
  public static final HttpClient2 CONTENT_TYPE = HttpClient2.parse("application/x-www-form-urlencoded");

  public final java.util.List names;
  public final java.util.List values;

  public FormBody(ArrayList names, ArrayList values) {
    // Names and values are paired by index; writeFields loops over names, so values needs at least
    // as many entries.
    this.names = IoUtils2.immutableCopy(names);
    this.values = IoUtils2.immutableCopy(values);
  }

  @Override
  public final void writeTo(RealBufferedSink sink) {
    writeFields(sink, false);
  }

  // Encodes the pairs as name=value joined by '&'. With countOnly set, encodes into a
  // scratch buffer and returns its byte count instead.
  public final long writeFields(RealBufferedSink bufferedSink, boolean countOnly) {
    Buffer2 buffer;
    if (countOnly) {
      buffer = new Buffer2();
    } else {
      buffer = bufferedSink.buffer();
    }
    int size = this.names.size();
    for (int i = 0; i < size; i++) {
      if (i > 0) {
        buffer.writeByte(38);
      }
      buffer.writeString((java.lang.String) this.names.get(i));
      buffer.writeByte(61);
      buffer.writeString((java.lang.String) this.values.get(i));
    }
    if (!countOnly) {
      // When writing to the real sink, the return value carries no size.
      return 0L;
    }
    // Example: names [a] and values [b] encode as a=b, giving 3; the scratch buffer is then
    // cleared.
    long length = buffer.size;
    buffer.clear();
    return length;
  }

  @Override
  public final long contentLength() {
    // Passing null is fine because counting mode never touches the sink.
    return writeFields(null, true);
  }
}
