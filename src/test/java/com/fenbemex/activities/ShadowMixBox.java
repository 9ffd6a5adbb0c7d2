package com.fenbemex.activities;

import com.fenbemex.libs.MixBox;
import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the app's native "mixbox" library (not in this build), which lists local
 * folders: ls hands each child of the folder to the filter, as the native call does.
 */
@Implements(MixBox.class)
public class ShadowMixBox {
	@Implementation
	protected static void ls(String path, MixBox$FileFilter filter, boolean showHidden, boolean followLinks) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			throw new IllegalStateException("cannot list " + path);
		}
		for (File child : children) {
			if (showHidden || !child.getName().startsWith(".")) {
				long time = child.lastModified();
				filter.accept(new MixBox$FileData(child.isDirectory(), child.getName(), child.length(), time, time, time, "",
						child.canRead(), child.canWrite()));
			}
		}
	}
}
