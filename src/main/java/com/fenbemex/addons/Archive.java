/*
 * Wraps the archive add-on's Archive class, named by getClassName. Each method hands a method
 * name, a list of parameter types and the arguments to invoke, which it inherits from AddonBase,
 * and passes the add-on's Object handles through unchanged. openArchive and closeArchive are
 * synchronized on the instance, so they never run at the same time on one wrapper; the other calls
 * are not synchronized.
 */
package com.fenbemex.addons;

import com.fenbemex.ProgressListener;

import java.io.InputStream;
import java.util.List;

import libs.Addons;
import libs.Addon;
import libs.AddonBase;

public class Archive extends AddonBase {
    private final boolean enabled = false;

    @Override
    public final Addon getInfo() {
        return Addons.archive;
    }

    @Override
    public final String getClassName() {
        return Addons.archive.packageName + ".Archive";
    }

    public final InputStream getStream(Object cookie, int index, long size,
            String password) {
        return (InputStream) invoke("getStream", new Class[] {
                Object.class, int.class, long.class, String.class }, new Object[] {
                cookie, index, size, password });
    }

    public final Object getProperty(Object cookie, int index, int propertyIndex) {
        return invoke("getProperty", new Class[] {
                Object.class, int.class, int.class },
                new Object[] { cookie, index, propertyIndex });
    }

    public final synchronized Object openArchive(String file, String password,
            String charset, Archive$OpenListener listener) {
        // The listener is declared as Object.class rather than as its own type. The type list must
        // stay in the same order as the argument array.
        return invoke("openArchive", new Class[] {
                String.class, String.class, String.class,
                Object.class }, new Object[] { file, password,
                charset, listener });
    }

    /**
     * Returns null both for an ASCII result ("us-ascii" or "ascii", in any case) and on any
     * failure. So null means that no charset beyond ASCII was found or that detection failed.
     */
    public final String detectCharset(byte[] Bytes) {
        try {
            String charset = (String) invoke("detectCharset",
                    new Class[] { byte[].class }, new Object[] { Bytes });
            if ("us-ascii".equalsIgnoreCase(charset)
                    || "ascii".equalsIgnoreCase(charset)) {
                return null;
            }
            return charset;
        } catch (Throwable th) {
        }
        return null;
    }

    public final void archiveFiles(int mode, List<Object> list, String path,
            ProgressListener listener, Archive$OutStreamListener outStreamListener,
            String password, int method, boolean isLink, long totalSize, int dictionarySize,
            long splitSize) {
        // Calls the add-on method named archive, not archiveFiles, with eleven parameter types in
        // the same order as the arguments.
        invoke("archive", new Class[] {
                int.class, List.class, String.class, Object.class, Object.class,
                String.class, int.class, boolean.class, long.class, int.class, long.class }, new Object[] {
                mode, list, path, listener, outStreamListener, password,
                method, isLink, totalSize, dictionarySize, splitSize });
    }

    public final synchronized void closeArchive(Object obj) {
        // A null handle is a no-op, and any failure from the add-on is swallowed, so closing never
        // throws.
        if (obj == null)
            return;
        try {
            invoke("close", new Class[] {
                    Object.class }, new Object[] { obj });
            return;
        } catch (Throwable th) {
            return;
        }
    }
}
