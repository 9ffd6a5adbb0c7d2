package com.fenbemex.addons;

import java.io.OutputStream;

/**
 * Handed to the Archive add-on when it extracts: it asks for each entry's output by path; a
 * directory entry is created and gets no stream.
 */
public interface Archive$OutputListener {
   OutputStream getOutputStream(String path, boolean isDirectory);
}
