package com.fenbemex.addons;

import java.io.InputStream;

/**
 * Handed to the Archive add-on when it opens an archive: it asks for the stream of another volume
 * of the archive by name, and gets null when there is none.
 */
public interface Archive$OpenListener {
   InputStream getInputStream(String path);
}
