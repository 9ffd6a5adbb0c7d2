/*
 * Receives a progress value and returns a boolean to its caller.
 */
package com.fenbemex.libs;

public interface MixBox$OnProgressListener {
   boolean onProgress(long progress);
}
