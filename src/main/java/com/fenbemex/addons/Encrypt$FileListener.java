/*
 * Callback interface that answers path-based file queries and supplies root path, input and output
 * streams, and uploads.
 */
package com.fenbemex.addons;

import java.io.InputStream;
import java.io.OutputStream;

public interface Encrypt$FileListener {
   boolean exists(String path);

   Object[] getFileInfo(String path);

   String getRootVolumePath();

   InputStream openInputStream(String path);

   OutputStream openOutputStream(String path, long size);

   void upload(InputStream input, String path);
}
