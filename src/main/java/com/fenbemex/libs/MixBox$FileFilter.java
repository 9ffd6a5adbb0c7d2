/*
 * Single-method predicate that judges each MixBox$FileData entry.
 */
package com.fenbemex.libs;

public interface MixBox$FileFilter {
   boolean accept(MixBox$FileData data);
}
