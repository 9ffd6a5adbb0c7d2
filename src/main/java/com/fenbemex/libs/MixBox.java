/*
 * Static JNI bindings to the native library mixbox, which is loaded once when the class
 * initialises. The calls cover shell-style file operations, many of which return a
 * MixBox$FileData, plus SMB packet helpers, native sorting and command execution. Copies,
 * downloads and transforms take a MixBox$OnProgressListener, and ls hands its results to a
 * MixBox$FileFilter instead of returning them.
 */
package com.fenbemex.libs;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;

public class MixBox {
   public static native MixBox$FileData cat(String path, String output, boolean append, MixBox$OnProgressListener listener);

   public static native MixBox$FileData chcon(String path, boolean recursive, String context);

   public static native MixBox$FileData chmod(String path, boolean recursive, int mode);

   public static native MixBox$FileData chown(String path, boolean recursive, int uid, int gid);

   public static native long[] count(String path, boolean recursive);

   public static native MixBox$FileData cp(InputStream input, String target, MixBox$OnProgressListener listener);

   public static native MixBox$FileData cp(String source, String target, String options, int flags, MixBox$OnProgressListener listener);

   public static native long du(String path, boolean followLinks);

   public static native boolean echo(String text, String path);

   public static native String execute(String command, int timeout);

   public static native boolean exists(String path);

   public static native MixBox$FileData file(String path);

   public static native String getTextSnippet(String path, int offset, int length, boolean trim, boolean singleLine);

   public static native String id();

   public static native MixBox$FileData ln(String target, String link);

   /**
    * Returns nothing, so entries from the listing can reach Java only through filter.accept.
    */
   public static native void ls(String path, MixBox$FileFilter filter, boolean showHidden, boolean followLinks);

   public static native MixBox$FileData mkdir(String path, int mode, boolean parents);

   public static native MixBox$FileData mv(String source, String target, boolean overwrite);

   public static native FileDescriptor openNative(String path, int mode);

   public static native String[] readMan(Object source);

   public static native boolean rm(String path, boolean recursive, boolean force, boolean secure);

   /**
    * These byte-array helpers work on caller-allocated buffers, addressed by offset and length,
    * and return an int.
    */
   public static native int smbAesCcm(boolean encrypt, byte[] key, byte[] nonce, byte[] aad, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, int tagLength);

   public static native int smbAesGcm(boolean encrypt, byte[] key, byte[] nonce, byte[] aad, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, int tagLength);

   public static native void smbBuildHeader(byte[] buffer, int command, int credits, long messageId, long sessionId, long treeId);

   public static native int smbDecompress(int algorithm, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, int outputLength);

   public static native int smbParseDir(byte[] buffer, int length, long[] values, byte[] names);

   public static native int smbSignPacket(byte[] packet, int offset, int length, byte[] key, int dialect);

   public static native long smbTurboDownload(FileDescriptor socket, FileDescriptor output, byte[] header, long size, boolean encrypted, long[] stats, MixBox$OnProgressListener listener);

   public static native int smix(byte[] data, int offset, int length, int mode, String key, int rounds, MixBox$OnProgressListener listener);

   public static native boolean sort(List list, Comparator comparator);

   public static native boolean sort(Object[] array, Comparator comparator);

   public static native String stat(String path, String format);

   public static native MixBox$FileData touch(String path, int mode);

   public static native boolean touch(String path, boolean create, long time);

   public static native String version();

   public static native String which(String name);

   static {
      // A failed load is ignored, so the class still initialises; any native method without a
      // loaded implementation then throws UnsatisfiedLinkError when called.
      try {
         System.loadLibrary("mixbox");
      } catch (Throwable e) {
      }

   }
}
