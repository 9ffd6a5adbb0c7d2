package com.fenbemex.addons;

import java.io.DataOutput;

/**
 * Handed to the Archive add-on when it writes an archive: it reads the sources by path and asks
 * for the output of each volume in turn (suffix 0 for a single volume, 1, 2, ... for split ones).
 */
public interface Archive$OutStreamListener extends Archive$OpenListener {
   DataOutput getOutputStream(int suffix) throws Exception;
}
