package libs;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.HashMap;

import jcifs.smb.NtlmPasswordAuthentication;

public final class DcerpcPipe implements ServiceIds, Closeable {
  public static int callCounter = 1;

  public BindingInfo binding;

  public RemoteUrl context;

  public SmbPipeReader input;
  public SmbPipeWriter output;

  public SmbOpenFile smbSession;
  public int state = 0;
  public boolean useReadApi;

  public static DcerpcPipe fromBindingUrl(String bindingUrl, NtlmPasswordAuthentication target)
      throws MalformedURLException, UnknownHostException, CertException {
    // Only named-pipe bindings are accepted, so the first ':' is always at index 8 and the key is
    // "ncacn_np".
    if (!bindingUrl.startsWith("ncacn_np:")) {
      throw new CertException("DCERPC transport not supported: " + bindingUrl);
    }
    DcerpcPipe pipe = new DcerpcPipe();
    pipe.input = null;
    pipe.output = null;
    pipe.useReadApi = true;
    BindingInfo binding = null;
    char[] array = bindingUrl.toCharArray();
    int i = 0;
    int parseStep = 0;
    String key = null;
    String optionName = null;
    String server = null;
    int start = 0;
    do {
      char c = array[i];
      switch (parseStep) {
        case 0:
          if (c == ':') {
            key = bindingUrl.substring(start, i);
            start = i + 1;
            parseStep = 1;
          }
          break;
        case 1:
          // Leading backslashes before the server name are skipped, e.g. "\\\\host".
          if (c == '\\') {
            start = i + 1;
          } else {
            parseStep = 2;
          }
          // no break: a character after the separators is checked as in step 2
        case 2:
          if (c == '[') {
            server = bindingUrl.substring(start, i);
            binding = new BindingInfo(key, server);
            start = i + 1;
            parseStep = 5;
          }
          break;
        case 5:
          // A value given without "name=" is stored as the endpoint, so "host[\PIPE\x]" and
          // "host[endpoint=\PIPE\x]" give the same binding.
          if (c == '=') {
            optionName = bindingUrl.substring(start, i).trim();
            start = i + 1;
          } else if (c == ',' || c == ']') {
            String value = bindingUrl.substring(start, i).trim();
            start = i + 1;
            if (optionName == null) {
              optionName = "endpoint";
            }
            binding.setOption(optionName, value);
            optionName = null;
          }
          break;
        default:
          i = array.length;
          break;
      }
      i++;
      if (i >= array.length) {
        // Parsing reaches the end without a closing check; the URL is valid only if the options
        // set an endpoint.
        if (binding != null && binding.endpoint != null) {
          pipe.binding = binding;
          StringBuilder sb = new StringBuilder("smb://");
          sb.append(pipe.binding.server);
          sb.append("/IPC$/");
          // The first six endpoint characters are dropped, e.g. "\PIPE\srvsvc" becomes "srvsvc".
          sb.append(pipe.binding.endpoint.substring(6));
          String url = sb.toString();
          BindingInfo binding2 = pipe.binding;
          String options = "";
          HashMap map = binding2.options;
          server = (String) (map == null ? null : map.get("server"));
          if (server != null) {
            options = "&server=" + server;
          }
          BindingInfo binding3 = pipe.binding;
          map = binding3.options;
          String address = (String) (map == null ? null : map.get("address"));
          if (address != null) {
            options = StringUtils.concat(options, "&address=", address);
          }
          if (options.length() > 0) {
            url = StringUtils.newBuilder(url, "?").append(options.substring(1)).toString();
          }
          pipe.context = new RemoteUrl(url, target);
          return pipe;
        }
        throw new CertException("Invalid binding URL: " + bindingUrl);
      }
    } while (true);
  }

  public final byte[] receive(boolean skipLengthHeader, byte[] pduBuffer) {
    if (smbSession != null) {
      SessionAdapter session = (SessionAdapter) smbSession.connection;
      KdfParams requestParams = smbSession.fileId;
      if (skipLengthHeader) {
        int size = pduBuffer.length;
        // With an SMB session, the request is sent and the reply read in one IOCTL round trip.
        return ((HeaderParser) ConnectionBase.awaitResult(
            session.insert(requestParams, 1163287L,
                new ByteSegmentInput(0L, pduBuffer, 0, size)),
            "IOCTL", requestParams, StringTransform.DEFAULT,
            session.timeoutMillis)).data;
      }

      // This is always 65536, further capped by the session's page size.
      int maxRead = Math.max(4280, 65536);
      HeaderRecord2 response = (HeaderRecord2) ConnectionBase.awaitResult(
          session.execute(new Smb2ReadRequest(session.codec, requestParams,
              session.sessionId, session.connectionId, 0L,
              Math.min(maxRead, session.maxPageSize))),
          "Read", requestParams, StringTransform.DEFAULT,
          session.timeoutMillis);
      // The reply starts at offset kind within the payload, so only count bytes from there are
      // copied out.
      byte[] result = new byte[response.count];
      System.arraycopy(response.payload, response.kind, result, 0,
          response.count);
      return result;
    } else {
      // Without a session, the reply stays in pduBuffer and null is returned. The buffer must hold
      // a whole 4280-byte fragment.
      if (pduBuffer.length >= 4280) {
        int bytesRead;
        if (useReadApi && !skipLengthHeader) {
          bytesRead = input.read(pduBuffer, 0, 1024);
        } else {
          bytesRead = input.readInto(0, pduBuffer.length, pduBuffer);
        }
        if (pduBuffer[0] == 5 || pduBuffer[1] == 0) {
          // Byte 3 holds the fragment flags; bit 0x02 marks the last fragment and picks the read
          // call for the next fragment.
          useReadApi = (pduBuffer[3] & 0x02) == 0x02;
          short length = AppUtils3.readShortAt(8, pduBuffer);
          if (length <= 4280) {
            // The first read may return part of the fragment; the rest is read until the length
            // from offset 8 is reached.
            while (bytesRead < length) {
              bytesRead += input.readInto(bytesRead, length - bytesRead,
                  pduBuffer);
            }
            return null;
          }
          ErrorThrower.throwIoMessage("Unexpected fragment length: "
              + length);
          return null;
        }
        ErrorThrower.throwIoMessage("Unexpected DCERPC PDU header");
        return null;
      } else {
        ErrorThrower
            .throwIllegalArgumentMessage("buffer too small");
        return null;
      }
    }
  }

  @Override
  public final void close() {
    // Resetting the state makes the next call bind again.
    this.state = 0;
    if (this.smbSession != null) {
      this.smbSession.close();
      return;
    }
    SmbPipeWriter w = this.output;
    if (w != null) {
      w.close();
    }
  }

  public final void writeData(byte[] d, int off, int len, boolean checkOpen) {
    RemoteUrl ctx = this.context;
    SmbOpenFile session = this.smbSession;
    if (session != null) {
      ByteSegmentInput segment = new ByteSegmentInput(0L, d, off, len);
      AppLogger.debug("DcerpcPipe", "Writing to " + session.sessionKey + " from offset "
          + segment.size);
      ConnectionBase connection = (SessionAdapter) session.connection;
      KdfParams params = session.fileId;
      int limit = connection.maxWriteSize;
      ChunkParser response = ConnectionBase.awaitResult(
          connection.execute(
              new SmbWriteRequest(connection.codec, params,
                  connection.sessionId,
                  connection.connectionId, segment, limit)),
          "Write", params, StringTransform.DEFAULT,
          connection.flushInterval);
      return;
    }
    SmbPipeWriter w = output;
    // Writing is refused once a created writer's file has closed.
    if (w == null || w.file.isOpen()) {
      if (input == null) {
        int flags = ctx.flags;
        SmbPipeReader r = ctx.info;
        if (r == null) {
          // The reader and writer are cached on the context, so pipes that share it reuse them.
          // Flag 0x200 picks the API variants. Otherwise bits 8 to 15 are cleared and 32 is set.
          if ((flags & 0x200) == 512) {
            ctx.info = r = new ApiPipeReader(ctx);
          } else {
            ctx.info = r = new SmbPipeReader(ctx,
                flags & 0xffff00ff | 32, null);
          }
        }
        input = r;
      }
      SmbPipeWriter out = output;
      if (out == null) {
        int flags = ctx.flags;
        out = ctx.state;
        if (out == null) {
          if ((flags & 0x200) == 512) {
            ctx.state = out = new ApiPipeWriter(ctx);
          } else {
            ctx.state = out = new SmbPipeWriter(ctx, 0L,
                (flags & 0xffff00ff) | 32, null);
          }
        }
        output = out;
      }
      if (checkOpen) {
        out.writeDirect(off, len, 1, d);
      } else {
        out.write(d, off, len);
      }
    } else {
      ErrorThrower.throwIoMessage("DCERPC pipe is no longer open");
    }
  }

  @Override
  public final String toString() {
    return this.binding.toString();
  }

  public final void transmit(BaseRecord p)
      throws IOException {
    // The state is set before the bind so the nested call does not bind again. It is reset on
    // failure so a later call retries.
    if (this.state == 0) {
      synchronized (this) {
        try {
          this.state = 1;
          transmit(new ConnectRecord(this.binding, this));
        } catch (IOException e) {
          this.state = 0;
          throw e;
        }
      }
    }
    byte[] buf = BufferPool.obtain();
    try {
      boolean append = true;
      DataStream buffer = new DataStream(0, buf);
      p.flags = 3;
      // Call ids count up across all pipes.
      p.callId = callCounter++;
      p.encode(buffer);
      int n = buffer.deferred.length;
      // 24 bytes of each fragment are the PDU header
      int recordSize = n - 24;
      // Each fragment carries 4256 payload bytes. A 10000-byte record (9976 payload) goes out as
      // fragments at 0, 4256 and 8512, the last 1488 bytes long.
      for (n = 0; n < recordSize; n += p.fragmentLength - 24) {
        int remaining = recordSize - n;
        boolean more = remaining + 24 > 4280;
        if (more) {
          remaining = 4256;
          // 0x02 marks the last fragment and 0x01 the first. A single fragment keeps both, so its
          // encoded header is reused.
          p.flags &= ~0x02;
        } else {
          p.flags |= 0x02;
          p.allocHint = remaining;
          append = false;
        }
        p.fragmentLength = remaining + 24;
        if (n > 0) {
          p.flags &= ~0x01;
        }
        if ((p.flags & 0x03) != 0x03) {
          // The next header overwrites the final 24 bytes of the previous fragment, so each
          // fragment must be written before this rewrite.
          buffer.start = (n);
          buffer.index = (n);
          buffer.length = 0;
          buffer.deferred = buffer;
          p.encodeHeader(buffer);
          buffer.writeInt(p.allocHint);
          buffer.writeShort(0);
          buffer.writeShort(p.getOperationNumber());
        }
        writeData(buf, n, p.fragmentLength, append);
      }
      receive(append, buf);
      buffer.length = 0;
      buffer.deferred = buffer;
      buffer.index = (8);
      // The reply's fragment length is read from offset 8 before the header is decoded.
      buffer.deferred.length = buffer.readShort();
      buffer.index = 0;
      p.decodeHeader(buffer);
      int offset;
      if (p.packetType == 2 && (p.flags & 0x02) == 0) {
        offset = p.fragmentLength;
      } else {
        offset = 24;
      }
      byte[] rawResponse = null;
      // Each further reply fragment's payload, after its 24-byte header, is appended to buf. The
      // buffer grows as needed until a fragment flagged last, then the whole buffer is decoded.
      do {
        if ((p.flags & 0x02) == 0x02) {
          p.decode(new DataStream(0, buf));
          break;
        }
        if (rawResponse == null) {
          rawResponse = new byte[4280];
          buffer = new DataStream(0, rawResponse);
        }
        receive(append, rawResponse);
        int startPos = buffer.start;
        buffer.length = 0;
        buffer.deferred = buffer;
        buffer.index = (8);
        buffer.deferred.length = buffer.readShort();
        buffer.index = (buffer.start);
        buffer.length = 0;
        buffer.deferred = buffer;
        p.decodeHeader(buffer);
        int payloadSize = p.fragmentLength - 24;
        int newOffset = offset + payloadSize;
        if (newOffset > buf.length) {
          byte[] newBuf = new byte[newOffset];
          System.arraycopy(buf, 0, newBuf, 0, offset);
          buf = newBuf;
        }
        System.arraycopy(rawResponse, 24, buf, offset, payloadSize);
        offset = newOffset;
      } while (true);
      CertException err = p.getError();
      if (err != null) {
        throw err;
      }
    } finally {
      BufferPool.release(buf);
    }
  }

  public final void exchange(BaseRecord p, boolean isTransaction)
      throws IOException {
    if (this.state == 0) {
      synchronized (this) {
        try {
          this.state = 1;
          exchange(new ConnectRecord(this.binding, this), true);
        } catch (IOException e) {
          this.state = 0;
          throw e;
        }
      }
    }
    byte[] buf = new byte[4280];
    try {
      byte[] resultBuf;
      boolean fragmented = true;
      DataStream buffer = new DataStream(0, buf);
      p.flags = 3;
      p.callId = callCounter++;
      p.encode(buffer);
      DataStream header = buffer.deferred;
      if (isTransaction) {
        // A transaction writes the record first and then reads the reply. Otherwise a copy of the
        // encoded bytes is sent and answered in one round trip.
        writeData(buf, 0, p.allocHint = header.length, true);
        resultBuf = null;
        fragmented = false;
      } else {
        int len = header.length;
        resultBuf = new byte[len];
        System.arraycopy(buf, 0, resultBuf, 0, len);
      }
      byte[] receivedBuf = receive(fragmented, resultBuf);
      p.decode(new DataStream(0, receivedBuf));
    } finally {
      BufferPool.release(buf);
    }
    CertException err = p.getError();
    if (err != null) {
      throw err;
    } else {
      return;
    }
  }
}
