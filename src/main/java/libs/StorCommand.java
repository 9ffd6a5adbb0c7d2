/*
 * Handles an FTP store: sendFeatures picks the target from the command argument by mode and calls
 * storeFile. storeFile opens the file, replies 150, opens the data connection and copies socket
 * bytes into the file until end of stream, then replies 226 and records the size. Session state
 * drives the transfer: asciiMode refuses writes, restOffset picks a resume position and is reset
 * to -1 once storeFile ends, and binaryMode decides whether carriage returns are dropped.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class StorCommand extends FtpCommand2 {

  public final byte mode;

  public StorCommand(byte semaphore) {
    mode = semaphore;
  }

  @Override
  public final void sendFeatures(ControlChannel iChannel) {

    String path = null;

    // Mode 0 appends to the named file, mode 1 writes it without appending, and any other value
    // stores under a unique name derived from the argument.
    switch (mode) {
      case 0:
        path = this.getArgument();
        storeFile(path, true, "socket ready", iChannel);
      break;
      case 1:
        path = this.getArgument();
        storeFile(path, false, "socket ready", iChannel);
      break;
      default:

        path = this.getArgument();
        // An empty argument falls back to ftp.tmp; the path is made absolute before uniqueName,
        // and the reply status names the file finally chosen.
        path = StringUtils2.isEmpty(path) ? "ftp.tmp" : path;
        path = toAbsolutePath(path);

        String unique = null;
        try {
          unique = AppUtils3.uniqueName(path);
        } catch (Exception e) {
          sendReply(550, "Error generating unique name");
          return;
        }
        path = StringUtils2.normalizePath(unique, false);
        storeFile(path, false, StringBuilders.concat("FILE: ", path), iChannel);

    }

  }

  public final void storeFile(String path, boolean appendData, String status, ControlChannel iChannel) {

    try {
      if (session.asciiMode) {
        sendReply(530, "Anonymous user cannot write to any directory.");
        return;
      }
      String absolutePath = toAbsolutePath(path);

      OutputStream output = null;
      FileEntry7 file = null;
      long streamOffset = 0;
      long keptSize = 0;
      boolean received = false;

      // Every handled failure leaves through break transfer, reaching the single close below with
      // received still false, so no 226 is sent and the size is not recorded.
      transfer:
      {
        try {

          if (isOutsideRoot(absolutePath)) {
            sendLine("550 not possible!");
            return;
          }

          try {
            file = AppUtils3.findEntry(absolutePath);

            if (file != null && file.isDirectory()) {
              sendReply(451, "can't overwrite a directory");
              return;
            }

            // A missing entry is created, under CacheRegistry.localRoot for a relative path.
            if (file == null) {
              if (StringUtils2.isRelativePath(absolutePath)) {
                file = FileEntry7.create(absolutePath, "", CacheRegistry.localRoot, false);
              } else {
                file = AppUtils3.newEntry(absolutePath);
              }
            }

            // Because restOffset is -1 when no REST is pending, even a REST of 0 rules out
            // appending.
            if ((session.restOffset >= 0) && (appendData)) {
              sendReply(555, "append can not be used after a REST command");
              return;
            }

            if (session.restOffset <= 0) {
              output = file.openOutputStream(appendData);
              if (appendData) {
                streamOffset = file.size;
              }
            } else if (session.restOffset == file.size) {
              output = file.openOutputStream(true);
              streamOffset = file.size;
            } else {
              // Writes from the REST offset in place, keeping the old size: a 1000-byte file, REST
              // 400 and 300 bytes received end with streamOffset 700 and a recorded size of
              // max(1000, 700) = 1000.
              MiRandomAccessFile ranNode = new MiRandomAccessFile(file, "rw");
              keptSize = file.size;
              streamOffset = session.restOffset;
              if (session.restOffset > 0) {
                ranNode.seek(session.restOffset);
              }

              output = new TempFileOutputStream(StringUtils2.joinPath(AppUtils2.getTempDir(), "ftp_temp"),
                  ranNode, iChannel);
            }

            if (output == null) {
              throw new IOException("output null!");
            }

          } catch (Throwable e) {
            AbstractBase.info(StringUtils2.describe(e));
            sendReply(451, "failed");
            break transfer;
          }

          // initiate data transfer
          sendReply(150, status);

          // A true result from openDataConnection is treated as failure here.
          if (session.openDataConnection()) {
            sendLine(getDataConnectionError("could not open socket"));
            break transfer;
          }

          if (session.binaryMode) {
            AbstractBase.info("binary mode");
          } else {
            AbstractBase.info("ascii mode");
          }

          byte[] buffer = new byte[65536];
          int count;
          while (true) {
            // read a chunk of data from the data connection
            Socket socket = session.dataSocket;
            // -2 marks a missing or unconnected socket, 0 a read error, -1 end of stream; reads
            // returning 0 are retried after refreshing sessionState, and only -1 ends with
            // success.
            if (socket == null || !socket.isConnected()) {
              count = -2;
            } else {
              try {
                do {
                  session.sessionState.refresh();
                  count = session.socketIn.read(buffer);
                } while (count == 0);
              } catch (IOException e) {
                AbstractBase.warn("Reading socket failed > " + StringUtils2.describeMessage(e));
                count = 0;
              }
            }

            if (count == -1) {
              received = true;
              break transfer;
            } else if (count == 0) {
              sendReply(426, "could not receive data");
              break transfer;
            } else if (count == -2) {
              sendReply(425, "could not connect socket");
              break transfer;
            } else {
              // streamOffset counts bytes read, not written, so carriage returns dropped in ascii
              // mode still add to the recorded size.
              streamOffset += count;
            }

            // write to file, dropping carriage returns in ascii mode
            try {
              if (session.binaryMode) {
                output.write(buffer, 0, count);
              } else {
                // Writes each run between carriage returns; for ab\r\ncd (count 6) it writes ab,
                // sets start to 3, and writes \ncd after the loop.
                int start = 0;
                for (int i = 0; i < count; i++) {
                  if (buffer[i] == '\r') {
                    int len = i - start;
                    output.write(buffer, start, len);
                    start = i + 1;
                  }
                }
                if (start < count) {
                  output.write(buffer, start, count - start);
                }
              }
              output.flush();
            } catch (Throwable ex) {
              // log the exception
              AbstractBase.warn(StringUtils2.describeMessage(ex));
              sendReply(451, "IO issue!");
              break transfer;
            }
          }
        } catch (Throwable e) {
          // An unexpected exception closes the stream and propagates; the outer finally still
          // resets restOffset and releases the session.
          IoUtils.closeQuietly(output);
          throw e;
        }
      }
      IoUtils.closeQuietly(output);

      if (received) {
        sendReply(226, "Done");
        // The recorded size is the write start position plus the byte count received from the
        // socket, and never less than the size kept by a random-access write.
        file.size = Math.max(keptSize, streamOffset);
        DeviceInfo.added(file);
      }
    } finally {
      // A REST offset serves this upload only.
      session.restOffset = -1;
      releaseSession();
    }

  }


}
