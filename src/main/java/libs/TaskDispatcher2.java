/*
 * Bundles many callbacks into one object: a kind byte plus two untyped values, first and second,
 * whose meaning depends on kind and on the method called. lookup opens an entry's content as a
 * BoundedStream, and accept feeds file records to a collection or a remote handler. onResult runs
 * background jobs such as uploading a file named by an intent, sharing by mail, launching a
 * package or copying an addon, and getOutputStream prepares extraction targets. execute, decrypt
 * and getOutputStream never read kind, so the object must be built with the types those methods
 * cast to, or a ClassCastException follows.
 */
package libs;

import android.app.Activity;
import android.os.IBinder;
import android.view.ViewGroup;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.addons.Archive$OutputListener;
import com.fenbemex.beta.R;
import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;
import com.fenbemex.providers.FileProvider;

import exceptions.AlreadyExistsException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;

public final class TaskDispatcher2 implements Archive$OutputListener, KeyLookup, TaskHandler, Task2, ResultListener, MixBox$FileFilter {
   /**
    * Selects the branch in lookup, accept and onResult; each branch casts first and second to the
    * types it expects.
    */
   public final byte kind;
   public final java.lang.Object first;
   public final java.lang.Object second;

   /**
    * Fixes kind at 1 so that lookup takes its ArchiveFileSystem2 branch.
    */
   public TaskDispatcher2(ArchiveFileSystem2 fileSystem, java.lang.String name, FileInfo info) {
      this.kind = 1;
      this.first = fileSystem;
      this.second = info;
   }

   @Override
   public BoundedStream lookup(long offset) {
      BoundedStream result = null;
      java.lang.Object target = this.second;
      java.lang.Object source = this.first;
      switch (this.kind) {
         case 1: {
            ArchiveFileSystem2 fileSystem = (ArchiveFileSystem2) source;
            FileInfo info = (FileInfo) target;
            try {
               // Opens from position 0 whatever offset was asked for; any failure here or in
               // wrapping leaves result null, so callers get null rather than an exception.
               CountingInputStream stream = fileSystem.openRawStream(fileSystem.handle, info.index, 0L, false, info.encrypted, info.size, 131072);
               long size = info.size;
               long time = info.lastModified;
               result = new BoundedStream(stream, size, time);
            } catch (Throwable e) {
            }
            return result;
         }
         // Kinds 5 and 8 are the only ones that honour the requested offset, and their open
         // failures are not caught here.
         case 5: {
            AbstractFileSystem fileSystem = (AbstractFileSystem) source;
            FileEntry7 entry = (FileEntry7) target;
            InputStream stream = fileSystem.openInputStream(entry, offset);
            long size = entry.size;
            long modified = entry.modified;
            return new BoundedStream(stream, size, modified);
         }
         case 8: {
            AbstractFileSystem fileSystem = (AbstractFileSystem) source;
            FileEntry7 entry = (FileEntry7) target;
            InputStream stream = fileSystem.openInputStream(entry, offset);
            long size = entry.size;
            long modified = entry.modified;
            return new BoundedStream(stream, size, modified);
         }
         // Every kind without its own case lands here, so first must be an ArchiveProvider.
         default: {
            ArchiveProvider holder = (ArchiveProvider) source;
            ArchiveEntry entry = (ArchiveEntry) target;
            try {
               InputStream stream = holder.archive.openEntry(entry, 0L);
               long size = entry.uncompressedSize;
               long modified = entry.modifiedTime();
               result = new BoundedStream(stream, size, modified);
            } catch (Throwable e) {
            }
            return result;
         }
      }
   }

   @Override
   public boolean accept(MixBox$FileData data) {
      boolean accepted = false;
      java.lang.Object target = this.second;
      java.lang.Object source = this.first;
      switch (this.kind) {
         case 12: {
            IBinder binder = (IBinder) source;
            RemoteRequestHandler handler = (RemoteRequestHandler) target;
            int state = ShizukuClient.permissionGranted ? 1 : 0;
            // A live binder with data returns whatever the handler's dispatch reports, and null
            // data gives false; a dead binder, or a dispatch that throws, falls through to true.
            if (binder.isBinderAlive()) {
               if (data == null) {
                  return accepted;
               }
               try {
                  return handler.dispatch(new ParcelableRecord(data.name, data.isdir, data.timestamp, data.size, data.linkedTo,
                        data.read, data.write));
               } catch (Throwable e) {
               }
            }
            return true;
         }
         default: {
            // Adds one FileEntry7 per non-null record, named by joining the parent path and the
            // record's name; failures are dropped, and the result is always false here.
            java.util.Collection collector = (java.util.Collection) source;
            java.lang.String parent = (java.lang.String) target;
            if (data != null) {
               try {
                  SdFileSystem localRoot = EncryptionChecker.localRoot;
                  collector.add(FileEntry7.create(StringUtils2.joinPath(parent, data.name), "", localRoot, false));
               } catch (Throwable e) {
               }
            }
            return false;
         }
      }
   }

   /**
    * The setting flips only when a toggle exists. The panel is attached either way, and the host's
    * first child must be the BrowseGridView, which is reloaded.
    */
   @Override
   public void execute() {
      BrowseActivity activity = (BrowseActivity) this.first;
      ViewGroup host = (SlidingPanelHost) this.second;
      ThreadGroup threadGroup = BrowseActivity.browseThreads;
      if (AppImpl.settings.isSwipeToShowHide()) {
         // The new value is the negation of the current one, so repeated calls alternate between
         // showing and hiding.
         boolean toggled = !AppImpl.settings.isShowHidden();
         AppImpl.settings.setShowHidden(toggled);
      }
      activity.drawer.openPath((BrowseGridView) host.getChildAt(0), null);
   }

   /**
    * Picks cipher, key length and block mode from an algorithm name, derives the key from the
    * stored password with the iv as salt, and decrypts data in one pass. For example, AES-256-CBC
    * with a 16-byte iv uses CBC with padding, a 32-byte key derived from the iv's first 8 bytes,
    * and the whole iv as the chaining vector.
    */
   public byte[] decrypt(byte[] data, byte[] iv) throws CipherException {
      byte[] salt = iv;
      PasswordSource source = (PasswordSource) this.first;
      java.lang.String algorithm = (java.lang.String) this.second;
      char[] password = source.password;
      int mode = KeyDerivation.defaultMode;
      TypedHelper padding = new TypedHelper((byte) 29, false);
      boolean isCfb = algorithm.endsWith("-CFB");
      TypedHelper modePadding = null;
      java.lang.String blockMode;
      // CFB drops the padding helper, so it ends up with an unpadded ModeWrapper.
      if (isCfb) {
         blockMode = "CFB";
         padding = null;
      } else {
         blockMode = "CBC";
      }

      byte[] ivBytes;
      // ECB suffixes and the bare names DES-EDE and DES-EDE3 run without an iv, though the iv is
      // still used as salt for the key.
      if (!algorithm.endsWith("-ECB") && !"DES-EDE".equals(algorithm) && !"DES-EDE3".equals(algorithm)) {
         ivBytes = salt;
      } else {
         blockMode = "ECB";
         ivBytes = null;
      }

      // OFB also skips padding; any other mode keeps padding, which is already null for CFB, so
      // only CBC and ECB get PaddedModeWrapper.
      if (algorithm.endsWith("-OFB")) {
         blockMode = "OFB";
      } else {
         modePadding = padding;
      }

      Marker3 key;
      StreamCipher engine;
      if (algorithm.startsWith("DES-EDE")) {
         // Every DES-EDE name gets 24 key bytes; the last flag is true only when the name does not
         // start with DES-EDE3.
         key = KeyDerivation.deriveKey(password, 24, iv, !algorithm.startsWith("DES-EDE3"));
         engine = new DefaultCipher();
      } else if (algorithm.startsWith("DES-")) {
         key = KeyDerivation.deriveKey(password, 8, iv, false);
         engine = new Wrapper2((byte) 0);
      } else if (algorithm.startsWith("BF-")) {
         key = KeyDerivation.deriveKey(password, 16, iv, false);
         engine = new BlowfishCipher();
      } else {
         boolean isRc2 = algorithm.startsWith("RC2-");
         int keyBits = 128;
         // RC2 defaults to 128 bits; RC2-40- and RC2-64- give 5 or 8 derived bytes, and the bit
         // count travels with the key in EncfsKeyBlock.
         if (isRc2) {
            if (algorithm.startsWith("RC2-40-")) {
               keyBits = 40;
            } else if (algorithm.startsWith("RC2-64-")) {
               keyBits = 64;
            }

            EncfsKeyBlock rc2Key = new EncfsKeyBlock(keyBits, KeyDerivation.deriveKey(password, keyBits / 8, iv, false).key);
            engine = new Rc2Engine();
            key = rc2Key;
         } else {
            if (!algorithm.startsWith("AES-")) {
               throw new CipherException("unknown encryption with private key: ".concat(algorithm));
            }

            // AES derives its key from the first 8 IV bytes only
            if (iv.length > 8) {
               salt = new byte[8];
               java.lang.System.arraycopy(iv, 0, salt, 0, 8);
            }

            // AES-128- keeps 128 bits (16 bytes); 192 and 256 give 24 and 32 bytes, and any other
            // AES name is rejected.
            if (!algorithm.startsWith("AES-128-")) {
               if (algorithm.startsWith("AES-192-")) {
                  keyBits = 192;
               } else {
                  if (!algorithm.startsWith("AES-256-")) {
                     throw new CipherException("unknown AES encryption with private key: ".concat(algorithm));
                  }

                  keyBits = 256;
               }
            }

            key = KeyDerivation.deriveKey(password, keyBits / 8, salt, false);
            engine = new AesEngine();
         }
      }

      // The CFB and OFB wrappers get the cipher's block size in bits, e.g. 128 for a 16-byte
      // block; ECB leaves the engine unwrapped.
      if (blockMode.equals("CBC")) {
         engine = new BufferConfig(engine);
      } else if (blockMode.equals("CFB")) {
         engine = new CfbMode(engine, engine.getBlockSize() * 8);
      } else if (blockMode.equals("OFB")) {
         engine = new BlockCipherWrapper2(engine, engine.getBlockSize() * 8);
      }

      try {
         ModeWrapper cipher = modePadding == null ? new ModeWrapper(engine) : new PaddedModeWrapper(engine, modePadding);
         // Without an iv the key alone initialises the cipher; otherwise the iv is passed along
         // with the key.
         if (ivBytes == null) {
            cipher.init(false, key);
         } else {
            cipher.init(false, new PrefixedByteSource(key, ivBytes, 0, ivBytes.length));
         }

         // The output is sized up front and copied down only when fewer bytes result, e.g. 27
         // written into 32 gives a 27-byte copy; any exception here becomes a CipherException,
         // while unknown-name errors above are thrown directly.
         int outputSize = cipher.getOutputSize(data.length);
         byte[] output = new byte[outputSize];
         int length = cipher.processBytes(0, data.length, 0, data, output);
         int total = length + cipher.doFinal(length, output);
         if (total == outputSize) {
            return output;
         }

         byte[] trimmed = new byte[total];
         java.lang.System.arraycopy(output, 0, trimmed, 0, total);
         return trimmed;
      } catch (Exception e) {
         throw new CipherException(e);
      }
   }

   @Override
   public void onResult(ByteProgressListener listener) {
      boolean success = true;
      boolean copied = false;
      switch (this.kind) {
         // Uploads the file named by the intent through AbstractFileSystem.upload; the current
         // thread must be an InterruptibleThread, or the cast fails.
         case 6: {
            android.content.Intent intent = (android.content.Intent) this.first;
            Activity activity = (Activity) this.second;
            InterruptibleThread thread = (InterruptibleThread) Thread.currentThread();
            FileEntry7 entry = null;
            Throwable error;
            upload: {
               android.net.Uri uri;
               java.lang.String path;
               java.lang.String realPath;
               java.lang.String realId;
               try {
                  uri = IoUtils.uriOf(intent);
                  if (uri == null) {
                     return;
                  }
                  path = IoUtils.uriToPath(uri);
                  realPath = intent.getStringExtra("real_path");
                  // There is nothing to do when the intent's path already is the real path.
                  if (path.equals(realPath)) {
                     return;
                  }
                  realId = intent.getStringExtra("real_id");
               } catch (Throwable e) {
                  error = e;
                  break upload;
               }

               java.lang.String type;
               try {
                  type = intent.getType();
                  // Waits 300 ms, ignoring interruption, then calls
                  // FileProvider.waitForWriteRelease before registering the uri's hash in
                  // writingUris under that set's lock.
                  try {
                     Thread.sleep(300L);
                  } catch (Throwable e) {
                  }
                  FileProvider.waitForWriteRelease(uri, StringUtils2.normalizePath(path, false), thread);
                  java.util.Set set = FileProvider.writingUris;
                  synchronized (set) {
                     DigestAlgorithm algorithm = HashUtils.quickXorProvider;
                     set.add(StringUtils2.hashString(uri.toString()));
                  }
                  if (TaskRunner.isCancelled()) {
                     return;
                  }
                  entry = PathUtils.getEntry(path);
               } catch (Throwable e) {
                  error = e;
                  break upload;
               }

               try {
                  // An empty or missing file, or any file system other than content or SD storage,
                  // is refused by throwing, which routes it to the report below.
                  if (entry == null || entry.size <= 0L) {
                     throw new Exception("File size is Zero!");
                  }
                  if (!(entry.getFileSystem() instanceof ContentFileSystem) && !(entry.getFileSystem() instanceof SdFileSystem)) {
                     throw new Exception("Not possible!");
                  }
                  long modified = intent.getLongExtra("modified", 0L);
                  long originalSize = intent.getLongExtra("orig_size", 0L);
                  // A size equal to orig_size and a positive modified stamp equal to the file's
                  // mean nothing changed, so no upload happens.
                  if (entry.size == originalSize && modified > 0L && entry.modified == modified) {
                     AppLogger.infoTagged("Explorer", "Not modified!");
                     return;
                  }
                  int saving = R.string.saving;
                  activity.runOnUiThread(new StatusRunnable((byte) 2, saving));
                  AbstractFileSystem.upload(activity, entry, type, realPath, realId, listener);
                  return;
               } catch (Throwable e) {
                  error = e;
               }
            }
            // Each failure reaches here through break upload or the last catch; the report adds
            // the temporary path when the entry was already found.
            AppLogger.reportTagged("Explorer", "UPLOAD_RESULT",
                  StringBuilders.newBuilder(StringUtils2.stackTrace(error)).append(entry != null ? "\nTemporary path > " + entry.path : "").toString());
            return;
         }
         case 7: {
            // Mail to: the files' share intent for mail apps only, in the chooser of DispatchTask kind 13 (this
            // already runs as the waiting task, so another one would be dropped).
            android.content.Intent mail = IntentHelper.buildShareIntent((LinkedHashSet) this.first, false);
            mail.setSelector(new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")));
            ((BaseActivity) this.second).runOnUiThread(new DispatchTask(new java.util.ArrayList<>(java.util.Collections.singletonList(mail)), this.second, (byte) 13));
            return;
         }
         case 10: {
            FileEntry7 entry = (FileEntry7) this.first;
            PackageHelper.launch((Activity) this.second, entry);
            return;
         }
         default: {
            // Copies the addon file at path into the addons directory and posts ResultRunnable
            // with whether the full size was written.
            java.lang.String path = (java.lang.String) this.first;
            Activity activity = (BrowseActivity) this.second;
            boolean checking = PreferenceActivity.checkingUpdates;
            try {
               FileEntry7 entry = PathUtils.getEntry(path);
               java.lang.String packageName = PackageHelper.getPackageNameOf(path);
               if (StringUtils2.isEmpty(packageName)) {
                  throw new NullPointerException("pName null!");
               }
               java.io.File root = Addons.addonsDir;
               // When detectVariant() is 2 or more, an addon matching the package with type 0, 2,
               // 3, 4 or 5 is refused with a toast, and no result is posted.
               int hasLevel = Addon.detectVariant() >= 2 ? 1 : 0;
               Addon[] addons = Addon.getAll();
               // Assumes Addon.getAll() returns at least 7 elements.
               for (int index = 0; index < 7; index++) {
                  Addon addon = addons[index];
                  if (addon.packageName.equalsIgnoreCase(packageName) && hasLevel != 0) {
                     int typeId = addon.type;
                     if (typeId == 0 || typeId == 4 || typeId == 5 || typeId == 2 || typeId == 3) {
                        ToastUtils.show(R.string.not_supported);
                        return;
                     }
                  }
               }
               java.io.File file = Addons.getAddonFile(packageName);
               // Copying a file onto itself is refused with AlreadyExistsException.
               if (file.getPath().equalsIgnoreCase(entry.path)) {
                  throw new AlreadyExistsException();
               }
               SdFileSystem.createDirs(file.getParentFile());
               if (TaskRunner.isCancelled()) {
                  throw new InterruptedException();
               }
               InputStream stream = entry.openStream(0L);
               java.lang.String filePath = file.getPath();
               OutputStream out;
               // If the output cannot be opened, the input is closed before rethrowing; otherwise
               // both are handed to StreamCopier.
               try {
                  out = SdFileSystem.openFileOutput(new java.io.File(filePath), false);
               } catch (Throwable e) {
                  stream.close();
                  throw e;
               }
               long written = StreamCopier.copy(stream, out, 0L, 0L, entry.totalSize(), listener, true);
               EncryptionChecker.localRoot.chmod(file.getPath(), 755, false);
               // success never changes, so copied is true exactly when written equals entry.size;
               // any throwable above is logged and leaves copied false.
               copied = written != entry.size ? false : success;
            } catch (Throwable e) {
               AppLogger.errorTagged("PrefAct", StringUtils2.stackTrace(e));
            }
            activity.runOnUiThread(new ResultRunnable(copied));
            return;
         }
      }
   }

   @Override
   public OutputStream getOutputStream(java.lang.String path, boolean isDirectory) {
      // A directory is created and yields null; a file gets its parent directory created first,
      // then a stream opened with -1 passed as its first argument.
      if (isDirectory) {
         ((AbstractFileSystem)this.first).createDir(path, (ProgressListener)this.second);
         return null;
      } else {
         ((AbstractFileSystem)this.first).createDir(StringUtils2.getParentPath(path), (ProgressListener)this.second);
         return ((AbstractFileSystem)this.first).openOutputStream(-1L, path);
      }
   }

   /**
    * In this general form the caller picks kind and must supply first and second of the types that
    * kind's branches cast to.
    */
   public TaskDispatcher2(java.lang.Object first, java.lang.Object second, byte kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }
}
