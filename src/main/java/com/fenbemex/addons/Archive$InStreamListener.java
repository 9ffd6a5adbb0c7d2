package com.fenbemex.addons;

import java.io.IOException;

/**
 * The archive file itself as the Archive add-on reads it: a seekable stream of known length.
 * setLength and write serve archives updated in place.
 */
public interface Archive$InStreamListener extends Archive$OpenListener {
   void close();

   long getFilePointer();

   long length();

   int read(byte[] buffer, int offset, int count) throws IOException;

   void seek(long position) throws IOException;

   void setLength(long length);

   void write(byte[] buffer, int offset, int count);
}
