/*
 * Presents an encrypted vault folder as a file system layered over another one. Outer paths under
 * rootPath are mapped by the CryptoVolume to the stored names in the delegate, and entries coming
 * back are mapped the other way and given plain sizes. Most operations follow one pattern: strip
 * rootPath, refuse or pass through vault metadata files, map the path, read the parent folder's
 * IV, call the delegate, then rebuild the outer entry in finishEntry. The volume counts as mounted
 * while AppImpl.cacheMap holds the base64 key under passwordKey; saveKey, called from listEntries,
 * setPassword and initialize, sets it, and clearPassword drops it. Reads cache each file's 18-byte
 * header so that later seeks can jump straight to a cipher block, and static helpers build a new
 * vault from the creation dialog.
 */
package libs;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import exceptions.AlreadyExistsException;
import exceptions.GocryptFsLockedException;
import exceptions.InternalLockException;
import exceptions.NotAllowedException;
import exceptions.NotExistsException;
import exceptions.UnauthorizedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class RemoteStorageRoot extends AbstractFileSystem {
  /**
   * Splits a path inside a vault folder: group 1 is the parent, group 2 the folder name before a
   * case-insensitive .gocryptfs suffix, group 4 the rest. For example "/s/docs/My.GOCRYPTFS/a/b"
   * gives "/s/docs", "My", "GOCRYPTFS" and "a/b"; a slash must follow the suffix for a match.
   */
  public static final Pattern GOCRYPTFS_DIR_PATTERN = Pattern.compile("(.*?)/([^/]+)\\.(?i)(gocryptfs)/(.*?)$");

  /**
   * Outer path of the vault; paths handed to this class are expected to start with it, since
   * relativePath cuts it off by length.
   */
  public final String rootPath;
  /**
   * Key under which the vault key is kept in AppImpl.storage and AppImpl.cacheMap.
   */
  public final String passwordKey;
  /**
   * File system holding the vault's stored files, addressed by mapped inner paths.
   */
  public final AbstractFileSystem delegate;
  public final CryptoVolume cipher;
  /**
   * Config entry found by resolveConfig and reused once set.
   */
  public FileEntry7 configFile;
  /**
   * Holds the first 18 bytes of each opened file so later reads can seek without reading them
   * again; entries are dropped when a file is written from offset zero, appended to by copy,
   * renamed, moved or deleted.
   */
  public final Map headerCache = Collections.synchronizedMap(new LruCache((byte) 1));

  /**
   * The passwordKey is built from a hash of the path, so the saved key is tied to this vault path.
   */
  public RemoteStorageRoot(String path, AbstractFileSystem fsImpl) {
    rootPath = path;
    passwordKey = "enc-" + StringUtils2.hashString(path);
    delegate = fsImpl;
    cipher = new CryptoVolume();
    cipher.version = 1;
    cipher.path = path;
    cipher.cipherOptions = fsImpl;
  }
  
  public static void onCreateVaultClick(final Activity context, MiCombo autoComboScrypt, MiCombo autoComboOptions, MiCombo autoComboFName, CheckBox autoCheckboxFileIV, CheckBox autoChkSave, BrowseGridView baseFs, ElementBinder elementBinder, MessageDialog messageDlg, final View anchor) {
    EditText nameTxt = (EditText) BaseDialog.findSiblingView(anchor, R.string.enter_name);
    // A true result from validateNotEmpty means the field failed the check, so the handler stops
    // and the dialog stays open.
    if (BaseDialog.validateNotEmpty(context, nameTxt, R.string.enter_name)) {
      return;
    }
    EditText newKeyTxt = (EditText) BaseDialog.findSiblingView(anchor, R.string.enter_key);
    if (BaseDialog.validateNotEmpty(context, newKeyTxt, R.string.enter_key)) {
      return;
    }
    EditText confirmKeyTxt = (EditText) BaseDialog.findSiblingView(anchor, R.string.reenter);
    if (BaseDialog.validateNotEmpty(context, confirmKeyTxt, R.string.key_not_matched)) {
      return;
    }
    // Key and repeat must be equal; on mismatch focus moves to the repeat field and a toast
    // reports it.
    if (!newKeyTxt.getText().toString().equals(confirmKeyTxt.getText().toString())) {
      confirmKeyTxt.requestFocus();
      confirmKeyTxt.requestFocusFromTouch();
      ToastUtils.show(context, R.string.key_not_matched, 0, false);
      return;
    }

    // The scrypt cost N is the first element of the selected item's data array.
    int scryptNum = (int) (Object) (((ListEntry) autoComboScrypt.getSelectedItem()).data)[0];

    new CryptoVolume();
    // Option index 1 turns on XChaCha20-Poly1305 and switches off gcmIv128; filename index 1 keeps
    // names in plain text.
    boolean useGCM = (autoComboOptions.getSelectedIndex() == 1);
    boolean encFileName = (autoComboFName.getSelectedIndex() != 1);
    boolean isFileIVEnabled = (autoCheckboxFileIV.isChecked());
    // Only the cipher, the name mode, dirIv and scrypt N follow the dialog; version 2, scrypt r 8
    // and p 1, a 32-byte key and the remaining feature flags are fixed.
    GocryptfsConfig gocryptfsConfig = new GocryptfsConfig();
    gocryptfsConfig.creator = "FenbeMex";
    gocryptfsConfig.version = 2;
    gocryptfsConfig.scryptR = 8;
    gocryptfsConfig.scryptP = 1;
    gocryptfsConfig.keyLen = 32;
    gocryptfsConfig.gcmIv128 = !useGCM;
    gocryptfsConfig.hkdf = true;
    gocryptfsConfig.raw64 = true;
    gocryptfsConfig.longNames = true;
    gocryptfsConfig.emeNames = true;
    gocryptfsConfig.aesSiv = false;
    gocryptfsConfig.xChaCha20Poly1305 = useGCM;
    gocryptfsConfig.plaintextNames = !encFileName;
    gocryptfsConfig.dirIv = isFileIVEnabled;
    gocryptfsConfig.scryptN = scryptNum;

    // The save checkbox decides whether the key is also persisted in storage or kept for the
    // session only, see saveKey.
    boolean savePassword = autoChkSave.isChecked();
    ToastUtils.prepare();
    // CreateVaultAction gets the same arguments that createVault takes and runs under TaskRunner's
    // waiting indicator.
    TaskRunner.startWaiting(context, true, true, new CreateVaultAction(baseFs, nameTxt, gocryptfsConfig, newKeyTxt, savePassword, elementBinder, anchor, messageDlg, context));
  }
  
  /**
   * Creates the folder <name>.gocryptfs in the grid's current path, opens it as a vault, writes
   * its config with the new key, then hands it to elementBinder.onItemClick and dismisses the
   * dialog on the UI thread. Cancellation is checked after folder creation and after initialize
   * and surfaces as InterruptedException, which goes through the same cleanup as any other error.
   */
  public static void createVault(BrowseGridView baseFs, EditText nameTxt, GocryptfsConfig gocryptfsConfig, EditText newKeyTxt, boolean savePassword,
          ElementBinder elementBinder, View anchor, MessageDialog messageDlg, Activity context) {
    String newVaultPath = null;
    try {
      newVaultPath = StringUtils2.joinPath(baseFs.getIAdapter().path, nameTxt.getText() + ".gocryptfs");
      // An existing target aborts before anything is created.
      if (EncryptionChecker.get(newVaultPath).exists(newVaultPath)) {
        throw new AlreadyExistsException();
      }

      ArchiveJob signal = ActionNames.newCancelToken();
      // The cancel token is finished as soon as folder creation returns, before the cancellation
      // check.
      FileEntry7 dirEntry = AppImpl.cacheManager.createFolder(baseFs.getIAdapter().path, nameTxt.getText() + ".gocryptfs", false, 755, signal);
      signal.finish();
      if (TaskRunner.isCancelled()) {
        throw new InterruptedException();
      }

      // A null entry is turned into an exception so the catch block removes any partial folder and
      // reports the error.
      if (dirEntry == null) {
        throw new NullPointerException();
      }

      // The cast expects EncryptionChecker.open to return this class for the new .gocryptfs
      // folder.
      RemoteStorageRoot gocryptfsDirectoryExplorer = (RemoteStorageRoot)EncryptionChecker.open(dirEntry.getPath(), null, true, true);
      gocryptfsDirectoryExplorer.initialize(gocryptfsConfig, newKeyTxt.getText().toString(), savePassword);
      if (TaskRunner.isCancelled()) {
        throw new InterruptedException();
      }

      elementBinder.onItemClick(anchor, dirEntry, messageDlg);
      context.runOnUiThread(() -> { messageDlg.dismiss(); });
    } catch (Throwable err) {
      // AlreadyExistsException means the path existed before this call, so it is kept; any other
      // failure deletes the folder recursively before ShowErrorRunnable reports the error on the
      // UI thread.
      if (!(err instanceof AlreadyExistsException)) {
        AppUtils3.deleteRecursively(newVaultPath);
      }
      context.runOnUiThread(new ShowErrorRunnable(err, context, (byte) 1));
    }
  }

  /**
   * Names of vault bookkeeping files: the config and its .lnk variant match in any case,
   * gocryptfs.diriv only exactly, and long-name side files by prefix and .name suffix. Where this
   * check is made, such names bypass the cipher, and rename, move, copy, upload and delete refuse
   * them as targets.
   */
  public static boolean isMetadataName(final String name) {
    return "gocryptfs.conf".equalsIgnoreCase(name) || "gocryptfs.conf.lnk".equalsIgnoreCase(name)
            || "gocryptfs.diriv".equals(name) || (name.startsWith("gocryptfs.longname") && name.endsWith(".name"));
  }

  @Override
  public FileEntry7 rename(FileEntry7 entry, String dstName) {
    try {
      String folder = relativePath(entry.getParentPath());
      String realName = StringUtils2.getFileName(relativePath(entry.getPath()), false, false);
      headerCache.remove(entry.cacheKey);
      if (isMetadataName(realName) || isMetadataName(dstName))
        throw new NotAllowedException("");
      FileEntry7 inner = loadEntry(entry);

      byte[] fileIv = cipher.readDirIv(folder);
      String newInnerName = cipher.decryptFileName(dstName, folder, fileIv);
      FileEntry7 renamed = delegate.rename(inner, newInnerName);
      if (renamed != null)
        removeLongNameFile(inner, 0, false);
      return finishEntry(renamed, folder, fileIv);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  /**
   * Stores the key data as base64 in AppImpl.cacheMap, which isUnmounted checks; forceSave also
   * persists it in AppImpl.storage so it survives the session.
   */
  public void saveKey(boolean forceSave, final byte[] keyData) {
    String base64Key = ThreadUtils.encodeBase64(2, keyData);
    final String key = passwordKey;
    if (forceSave) {
      AppImpl.storage.putString(key, base64Key);
      AppImpl.cacheMap.put(key, base64Key);
    } else {
      AppImpl.cacheMap.put(key, base64Key);
    }
  }
  
  /**
   * Writes a new vault config protected by password and keeps the resulting key. On failure any
   * saved key is cleared, OutOfMemoryError is rethrown as is and anything else is wrapped in
   * Exception; the trace scope is closed on both paths.
   */
  public void initialize(GocryptfsConfig gocryptfsConfig, final String password, final boolean forceSave) throws Exception {
    CryptoVolume gocryptfs = this.cipher;
    TraceLog.begin("GocryptFsExplorer");
    TraceLog.start("GocryptFsExplorer");
    try {
      gocryptfs.createConfig(gocryptfsConfig, password);
      saveKey(forceSave, gocryptfs.getKeyData());
    } catch (Throwable err) {
      try {
        clearPassword();
        if (err instanceof OutOfMemoryError) {
          throw (OutOfMemoryError) err;
        }
        throw new Exception(err);
      } finally {
        TraceLog.leave("GocryptFsExplorer");
        TraceLog.exit("GocryptFsExplorer");
      }
    }
    TraceLog.leave("GocryptFsExplorer");
    TraceLog.exit("GocryptFsExplorer");
  }

  @Override
  public FileEntry7 findEntry(String path) {
    try {
      return find(path, true);
    } catch (Throwable t) {
    }
    return null;
  }

  /**
   * An entry named gocryptfs.longname… without the .name suffix has a side file at the same path
   * plus .name, and this deletes it. Other entries are left alone, and delete errors are ignored.
   */
  public void removeLongNameFile(FileEntry7 entry, int fsId, boolean shellMode) {
    if (entry.getName().startsWith("gocryptfs.longname") && !entry.getName().endsWith(".name")) {
      try {
        AbstractFileSystem fs = this.delegate;
        fs.deleteFile(FileEntry7.create(entry.getPath() + ".name", "", fs, false), fsId, null, shellMode);
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Removes the persisted key only when one is stored, and always drops the session copy, which
   * makes isUnmounted true.
   */
  public void clearPassword() {
    String old = AppImpl.storage.getString(passwordKey, null);
    if (!StringUtils2.isEmpty(old)) {
      AppImpl.storage.putString(passwordKey, null);
    }
    AppImpl.cacheMap.remove(passwordKey);
  }

  @Override
  public Map getAttributes(String path) {
    return delegate.getAttributes(toInnerPath(path));
  }

  @Override
  public SpaceInfo getSpaceInfo(String path, boolean userSpace) {
    try {
      return delegate.getSpaceInfo(toInnerPath(path), userSpace);
    } catch (Throwable t) {
      return null;
    }
  }

  @Override
  public boolean checkError(boolean silent) {
    return delegate.checkError(silent);
  }

  /**
   * Maps an entry returned by the delegate back to the outer view: its stored name goes through
   * encryptFileName with the parent folder and that folder's IV, then is placed under rootPath and
   * wrapped. For folder "/docs" and outer name "a.txt" the path becomes rootPath + "/docs/a.txt".
   * Null passes through, so callers can hand delegate results over unchecked.
   */
  public FileEntry7 finishEntry(FileEntry7 entry, String folder, byte[] fileIv) {
    if (entry == null)
      return null;
    String innerName = entry.getName();
    String outerName = cipher.encryptFileName(innerName, folder, fileIv);
    String fileDecryptedPath = rootPath + StringUtils2.joinPath(folder, outerName);
    return wrapEntry(entry, fileDecryptedPath);
  }

  /**
   * Cuts off rootPath by length; a path equal to rootPath yields an empty string, and a shorter
   * path throws StringIndexOutOfBoundsException.
   */
  public String relativePath(String path) {
    return path.substring(rootPath.length());
  }

  @Override
  public FileEntry7 upload(ContentSource contentSrc, long offset, String path, ProgressListener listener, Properties props, boolean isMove) {
    try {
      if (isUnmounted()) {
        ErrorThrower.throwIllegalState("unmounted!");
        return null;
      }
      // Offset zero means a fresh write: the cached header is dropped and, on a move, the
      // long-name side file of the file being replaced is removed first.
      if (offset == 0) {
        headerCache.remove(path);
        if (isMove) {
          try {
            FileEntry7 tmp = find(path, true);
            if (tmp != null) {
              removeLongNameFile(loadEntry(tmp), 0, false);
            }
          } catch (Throwable t) {
          }
        }
      }
      String fileNameEnc = relativePath(path);
      String realName = StringUtils2.getFileName(fileNameEnc, false, false);
      if (isMetadataName(realName)) {
        throw new NotAllowedException("");
      }
      CryptoVolume gocryptfsUtils = cipher;
      String fileNameDec = gocryptfsUtils.encryptPath(fileNameEnc);
      String fullPathDec = rootPath + fileNameDec;
      byte[] fileIv = gocryptfsUtils.readDirIv(StringUtils2.getParentPath(fileNameEnc));
      ActionTask2 actionTask2 = new ActionTask2(this, contentSrc, fileNameEnc, (byte) 1);
      ContentSource contentSource = new ContentSource(actionTask2);
      // A resumed write starts at the stored offset that getCipherSize gives for the plain offset.
      long offsetDec = offset > 0L ? gocryptfsUtils.getCipherSize(offset) : 0L;
      FileEntry7 inner = delegate.writeFile(contentSource, offsetDec, fullPathDec, listener, props, isMove);
      return finishEntry(inner, StringUtils2.getParentPath(fileNameEnc), fileIv);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Converts a file's stored size to its plain size unless it is a metadata file, then gives the
   * copy the outer path and registers it with addEntry.
   */
  public FileEntry7 wrapEntry(FileEntry7 entry, String path) {
    FileEntry7 copy = entry.clone();
    if (!copy.isDirectory) {
      if (isMetadataName(entry.fileName)) {
        copy.size = copy.size;
      } else {
        copy.size = cipher.getPlainSize(copy.size);
      }
    }
    copy.setPath(path, this);
    addEntry(copy);
    return copy;
  }

  @Override
  public AbstractFileSystem getDelegate() {
    return delegate;
  }

  /**
   * An empty password only closes the volume. Otherwise the config is located and opened with the
   * password and the key saved; if that fails, clearPassword drops any saved key so isUnmounted
   * reports true, and the error is not rethrown unless clearing itself fails.
   */
  public void setPassword(String password, boolean forceSave) {
    boolean isEmptyPass = StringUtils2.isEmpty(password);
    CryptoVolume vol = this.cipher;

    if (isEmptyPass) {
      vol.close2();
      return;
    }

    TraceLog.begin("GocryptFsExplorer");
    TraceLog.start("GocryptFsExplorer");
    try {
      resolveConfig();
      vol.open(configFile, password, null);
      saveKey(forceSave, vol.getKeyData());
    } catch (Throwable err) {
      try {
        clearPassword();
      } catch (Throwable clearErr) {
        TraceLog.leave("GocryptFsExplorer");
        TraceLog.exit("GocryptFsExplorer");
        throw clearErr;
      }
    }
    TraceLog.leave("GocryptFsExplorer");
    TraceLog.exit("GocryptFsExplorer");
  }

  @Override
  public boolean isLink() {
    return delegate.isLink();
  }

  /**
   * The opposite of wrapEntry: it gives an entry with the inner path and the cipher size. A
   * corrupted entry whose title starts with "*" is returned unchanged.
   */
  public FileEntry7 loadEntry(FileEntry7 entry) {
    if ("corrupted".equals(entry.label)) {
      if (entry.title.startsWith("*"))
        return entry;
    }
    String path = toInnerPath(entry.getPath());

    FileEntry7 copy = entry.clone();
    if (!copy.isDirectory) {
      if (isMetadataName(entry.fileName)) {
        copy.size = copy.size;
      } else {
        copy.size = cipher.getCipherSize(copy.size);
      }
    }
    copy.setPath(path, this);
    return copy;
  }

  @Override
  public InputStream openStream(int fsId, int mode, String path) {
    if (!isUnmounted()) {
      FileEntry7 entry = findEntry(path);
      if (entry != null)
        return openInputStream(delegate.getFlags(), 0L, entry);
    }
    return null;
  }

  @Override
  public FileEntry7 getEntry(String path) throws Exception {
    return find(path, true);
  }

  @Override
  public boolean isReady(boolean excitedMode) {
    return (delegate.isReady(excitedMode));
  }

  @Override
  public FileEntry7 createFile(String path, ProgressListener listener) {
    String inner = relativePath(path);
    String enc = StringUtils2.getFileName(inner, false, false);
    if (isMetadataName(enc)) {
      return delegate.createFile(path, listener);
    }
    CryptoVolume gocryptfs = cipher;
    String innerEnc = gocryptfs.encryptPath(inner);
    byte[] fileIv = gocryptfs.readDirIv(StringUtils2.getParentPath(inner));
    FileEntry7 entry = delegate.createFile(rootPath + innerEnc, listener);
    if (entry != null && entry.isDirectory) {
      gocryptfs.createDirIv(innerEnc);
    }
    return finishEntry(entry, StringUtils2.getParentPath(inner), fileIv);
  }

  @Override
  public String getKeyString() {
    try {
      if (cipher != null) {
        return new String(cipher.getKeyData());
      }
    } catch (Throwable t) {
    }
    return null;
  }

  @Override
  public boolean isOk() {
    return delegate.isOk();
  }

  @Override
  public FileEntry7 move(FileEntry7 entry, String dstPath, ProgressListener listener) throws Exception {
    headerCache.remove(entry.cacheKey);
    headerCache.remove(dstPath);
    FileEntry7 inner = loadEntry(entry);
    String fileNameEnc = relativePath(dstPath);
    if (isMetadataName(StringUtils2.getFileName(fileNameEnc, false, false))) {
      throw new NotAllowedException("");
    }
    CryptoVolume gocryptfs = cipher;
    String fileNameDec = gocryptfs.encryptPath(fileNameEnc);
    byte[] fileIv = gocryptfs.readDirIv(StringUtils2.getParentPath(fileNameEnc));
    String fullPathDec = rootPath + fileNameDec;
    FileEntry7 moved = delegate.move(inner, fullPathDec, listener);
    if (moved != null)
      removeLongNameFile(inner, 0, false);
    return finishEntry(moved, StringUtils2.getParentPath(fileNameEnc), fileIv);
  }

  /**
   * Finds the config once: a set configFile is kept, else the config path and then the config link
   * path are tried in the delegate. Throws NotExistsException if neither is found.
   */
  public void resolveConfig() throws NotExistsException {
    FileEntry7 config = this.configFile;
    CryptoVolume cipher = this.cipher;
    AbstractFileSystem fs = this.delegate;

    if (config == null) {
      config = fs.findEntry(cipher.getConfigPath());
      this.configFile = config;
    }

    if (config == null) {
      config = fs.findEntry(cipher.getConfigLinkPath());
      this.configFile = config;
    }

    if (config == null) {
      throw new NotExistsException("GocryptFs config file not found!");
    }
  }

  @Override
  public FileEntry7 listEntries(String dstPath, TypeProbe type) {
    try {
      final CryptoVolume gocryptfs = cipher;
      byte[] initialPrivateKey = gocryptfs.getKeyData();
      if (initialPrivateKey == null) {
        // unlock with the stored or session key if there is one
        final String password = AppImpl.storage.getString(passwordKey, null);
        boolean forceSave = !StringUtils2.isEmpty(password);
        String sessionPass = forceSave ? password : (String) AppImpl.cacheMap.get(passwordKey);
        if (!StringUtils2.isEmpty(sessionPass)) {
          try {
            resolveConfig();
            gocryptfs.open(configFile, null, ThreadUtils.decodeBase64(2, sessionPass));
            saveKey(forceSave, gocryptfs.getKeyData());
          } catch (Throwable err) {
            clearPassword();
            Logger3.warn("GocryptFsExplorer", StringUtils2.describeMessage(err));
            sessionPass = null;
          }
        }
        if (StringUtils2.isEmpty(sessionPass)) {
          throw new GocryptFsLockedException((GocryptFsExplorer) this, rootPath);
        }
      }
      String fileNameEnc = relativePath(dstPath);
      String fullPathEnc = dstPath;
      // The root maps to itself; any folder below it is listed at its mapped path.
      if (!dstPath.equals(rootPath)) {
        fullPathEnc = new StringBuilder(rootPath).append(gocryptfs.encryptPath(fileNameEnc)).toString();
      }

      // The IV is that of the listed folder itself, not its parent, because the entries being
      // mapped are its children.
      byte[] fileIv = gocryptfs.readDirIv(fileNameEnc);
      GocryptListFilter filter = new GocryptListFilter(this, fileNameEnc, fileIv, dstPath, type);
      // The filter gets the outer folder path, the folder's IV and the type, and the delegate's
      // upload is called with the mapped folder path.
      return delegate.upload(fullPathEnc, filter);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void reset(boolean fileScope) {
    clearPassword();
    cipher.close2();
    headerCache.clear();
  }

  @Override
  public String toRealPath(String virtualPath) {
    return virtualPath;
  }

  @Override
  public boolean isSupported(String path) {
    return true;
  }

  /**
   * Maps an outer path to its stored path. Metadata names return the input unchanged; otherwise
   * encryptPath maps the relative path and the result is rejoined under rootPath from its parent
   * and name. For rootPath "/v" and "/v/a/b", a mapped "/X/Y" gives "/v/X" joined with "Y".
   */
  public String toInnerPath(String path) {
    String inner = relativePath(path);
    String realName = StringUtils2.getFileName(inner, false, false);
    if (isMetadataName(realName))
      return path;
    String enc = cipher.encryptPath(inner);
    return StringUtils2.joinPath(rootPath + StringUtils2.getParentPath(enc), StringUtils2.getFileName(enc, false, false));
  }

  @Override
  public FileEntry7 find(String path, boolean shellMode) throws Exception {
    CryptoVolume gocryptfs = this.cipher;
    FileEntry7 entry = null;

    if (!isUnmounted()) {
      String inner = relativePath(path);
      String enc = StringUtils2.getFileName(inner, false, false);
      if (isMetadataName(enc)) {
        entry = delegate.getEntry(rootPath + inner);
      } else {
        String innerEnc;
        try {
          innerEnc = gocryptfs.encryptPath(inner);
        } catch (NullPointerException npe) {
          return null;
        }
        entry = delegate.getEntry(rootPath + innerEnc);
        byte[] fileIv = gocryptfs.readDirIv(StringUtils2.getParentPath(inner));
        entry = finishEntry(entry, StringUtils2.getParentPath(inner), fileIv);
      }
    } else {
      ErrorThrower.throwIllegalState("unmounted!");
    }
    return entry;
  }

  @Override
  public boolean setFileSize(FileEntry7 entry, long fileSize, boolean clear, boolean shellMode) {
    boolean res = false;
    try {
      FileEntry7 inner = loadEntry(entry);
      long innerSize = isMetadataName(entry.fileName) ? fileSize : cipher.getCipherSize(fileSize);
      res = delegate.setFileSize(inner, innerSize, clear, false);
    } catch (Throwable t) {
    }
    return res;
  }

  @Override
  public boolean isSynced(String path) {
    return true;
  }

  @Override
  public InputStream openInputStream(int fsId, long size, FileEntry7 entry) {
    boolean innerFile = false;
    FileEntry7 inner;
    Map headerCache = this.headerCache;
    try {
      if (isUnmounted())
        throw new IOException("unmounted!");

      inner = loadEntry(entry);
      innerFile = isMetadataName(entry.fileName);
    } catch (Throwable err) {
      Logger3.errorFormat("GocryptFsExplorer", "STREAM", StringUtils2.traceOf(err));
      return null;
    }

    AbstractFileSystem fs = delegate;
    try {
      if (innerFile)
        return fs.openInputStream(fsId, size, inner);

      String file = entry.cacheKey;
      byte[] cache = (byte[]) headerCache.get(file);
      InputStream encSource;
      // For size 10000 this gives block 2 and in-block offset 1808, so the stored stream starts 2
      // × getBlockSize() bytes after the header.
      long blockIndex = size / 4096L;
      long offset = size % 4096L;
      long blockOffset = cipher.getBlockSize() * blockIndex;

      // Without a cached header the file is opened at zero so the header can be read and cached,
      // then skipped forward; with one, the delegate opens directly at the block.
      if (cache == null) {
        InputStream is = fs.openInputStream(fsId, 0L, inner);
        if (is == null) {
          return null;
        }
        // read the file header once and cache it
        byte[] header = new byte[18];
        int totalRead = 0;
        // A read of 0 bytes falls back to a single-byte read so the loop still moves forward; end
        // of stream stops it.
        while (totalRead < 18) {
          int read = is.read(header, totalRead, 18 - totalRead);
          if (read == -1) {
            break;
          }
          if (read == 0) {
            int b = is.read();
            if (b == -1) {
              break;
            }
            header[totalRead++] = (byte) b;
          } else {
            totalRead += read;
          }
        }
        // A file shorter than the header is closed and reported as an IOException, which the catch
        // turns into null.
        if (totalRead < 18) {
          is.close();
          throw new IOException("Truncated header");
        }
        cache = header;
        headerCache.put(file, cache);
        if (blockOffset > 0L) {
          try {
            StreamCopier.skipFully(is, blockOffset);
          } catch (Throwable e) {
            is.close();
            throw e;
          }
        }
        encSource = is;
      } else {
        // Adding 18 skips the header, whose bytes come from the cache instead.
        encSource = fs.openInputStream(fsId, blockOffset + 18L, inner);
      }
      if (encSource != null) {
        // The cipher stream gets the parent folder of the cached path, the header and the block
        // index so it can start decrypting mid-file.
        InputStream decSource = cipher.openCipherStream(encSource, StringUtils2.getParentPath(relativePath(file)), cache, blockIndex);
        if (offset > 0L) {
          StreamCopier.skipFully(decSource, offset);
        }
        // The wrapper is given entry.size, a plain size, and the starting position size.
        return new CountingInputStream(new BufferedInput(decSource, fsId), entry.size, null, size);
      }

    } catch (Throwable err) {
      Logger3.errorFormat("GocryptFsExplorer", "STREAM", StringUtils2.traceOf(err));
      return null;
    }
    return null;
  }

  @Override
  public OutputStream openOutputStream(long offset, String path) {
    CryptoVolume gocryptfs = cipher;
    AbstractFileSystem fs = delegate;
    String realName = StringUtils2.getFileName(path, false, false);
    boolean isMetadataFile = false;
    try {
      if (isUnmounted()) throw new IOException("unmounted!");
      isMetadataFile = isMetadataName(realName);
    } catch (Throwable err) {
      Logger3.errorFormat("GocryptFsExplorer", "STREAM", StringUtils2.traceOf(err));
      return null;
    }

    try {
      if (isMetadataFile)
        return fs.openOutputStream(offset, path);

      if (offset == 0)
        headerCache.remove(path);

      String fileNameEnc = relativePath(path);
      String fileNameDec = gocryptfs.encryptPath(fileNameEnc);
      String fullPathDec = rootPath + fileNameDec;
      long dstOffset = 0L;
      if (offset > 0L) {
        dstOffset = gocryptfs.getCipherSize(offset);
      }

      OutputStream os = fs.openOutputStream(dstOffset, fullPathDec);
      os = gocryptfs.openEncryptStream(os, StringUtils2.getParentPath(fileNameEnc));
      return new BufferingOutputStream(os, fs.getFlags());
    } catch (Throwable err) {
      Logger3.errorFormat("GocryptFsExplorer", "STREAM", StringUtils2.traceOf(err));
      return null;
    }
  }

  /**
   * Mounted means a key is held in AppImpl.cacheMap under passwordKey, set by saveKey and removed
   * by clearPassword.
   */
  public boolean isUnmounted() {
    return (StringUtils2.isEmpty(passwordKey) || !AppImpl.cacheMap.containsKey(passwordKey));
  }

  @Override
  public int getFlags() {
    return delegate.getFlags();
  }

  @Override
  public boolean exists(String path) {
    if (delegate == null)
      return false;
    try {
      return delegate.exists(toInnerPath(path));
    } catch (Throwable t) {
    }
    return false;
  }

  @Override
  public boolean isReadable(String path, int fsId, boolean shellMode) {
    try {
      return delegate.isReadable(toInnerPath(path), fsId, shellMode);
    } catch (Throwable t) {
    }
    return false;
  }

  @Override
  public boolean isWritable(String path, int fsId, boolean shellMode) {
    try {
      return delegate.isWritable(toInnerPath(path), fsId, shellMode);
    } catch (Throwable t) {
    }
    return false;
  }

  @Override
  public boolean isExecutable(String path, int fsId, boolean shellMode) {
    try {
      return delegate.isExecutable(toInnerPath(path), fsId, shellMode);
    } catch (Throwable t) {
    }
    return false;
  }

  @Override
  public FileEntry7 copy(FileEntry7 entry, String dstPath, boolean append, ProgressListener listener, Properties props) {
    try {
      if (append) {
        headerCache.remove(dstPath);
        try {
          FileEntry7 tmp = find(dstPath, true);
          if (tmp != null) {
            removeLongNameFile(loadEntry(tmp), 0, false);
          }
        } catch (Throwable t) {
        }
      }
      entry = loadEntry(entry);
      String fileNameEnc = relativePath(dstPath);
      if (isMetadataName(StringUtils2.getFileName(fileNameEnc, false, false))) {
        throw new NotAllowedException("");
      }
      CryptoVolume gocryptfsUtils = cipher;
      String fileNameDec = gocryptfsUtils.encryptPath(fileNameEnc);
      byte[] fileIv = gocryptfsUtils.readDirIv(StringUtils2.getParentPath(fileNameEnc));
      String fullPathDec = rootPath + fileNameDec;
      FileEntry7 inner = delegate.copyFile(entry, fullPathDec, append, listener, props);
      return finishEntry(inner, StringUtils2.getParentPath(fileNameEnc), fileIv);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public TouchTracker getKeyInfo(FileEntry7 entry) throws InternalLockException, NotExistsException, UnauthorizedException, InvalidAlgorithmParameterException, InvalidKeyException,
          NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
    return delegate.getKeyInfo(loadEntry(entry));
  }

  @Override
  public FileEntry7 createDirectoryDefault(String path, ProgressListener listener) {
    return createDirectory(path, listener, 755);
  }

  @Override
  public FileEntry7 createFolder(String path, ProgressListener listener, int unixPermissions) {
    String inner = relativePath(path);
    String enc = StringUtils2.getFileName(inner, false, false);
    if (isMetadataName(enc)) {
      return delegate.createDirectory(path, listener, unixPermissions);
    }
    CryptoVolume gocryptfs = cipher;
    String innerEnc = gocryptfs.encryptPath(inner);
    byte[] fileIv = gocryptfs.readDirIv(StringUtils2.getParentPath(inner));
    FileEntry7 entry = delegate.createDirectory(rootPath + innerEnc, listener, unixPermissions);
    if (entry != null && entry.isDirectory) {
      gocryptfs.createDirIv(innerEnc);
    }
    return finishEntry(entry, StringUtils2.getParentPath(inner), fileIv);
  }

  @Override
  public boolean delete(FileEntry7 entry, int fsId, ProgressListener listener, boolean shellMode) throws Exception {
    headerCache.remove(entry.cacheKey);
    if (isMetadataName(entry.getName())) {
      throw new NotAllowedException("");
    }
    boolean isRoot = rootPath.equals(entry.getPath());
    if (isRoot) {
      boolean result = false;
      AbstractFileSystem fs = delegate;
      String errorTrace = "";
      try {
        result = fs.deleteFile(FileEntry7.create(StringUtils2.joinPath(rootPath, "gocryptfs.conf"), "", fs, false), fsId, null, shellMode);
      } catch (Throwable e) {
        errorTrace = StringUtils2.traceOf(e);
      }
      if (!result) {
        try {
          fs.deleteFile(FileEntry7.create(StringUtils2.joinPath(rootPath, "gocryptfs.conf.lnk"), "", fs, false), fsId, null, shellMode);
        } catch (Throwable e) {
          Logger3.errorFormat("GocryptFsExplorer", "DEL", errorTrace);
        }
      }
    }
    entry = loadEntry(entry);
    boolean success = delegate.deleteFile(entry, fsId, listener, shellMode);
    if (success) {
      removeLongNameFile(entry, fsId, shellMode);
    }
    return success;
  }

  @Override
  public boolean isClosed() {
    return delegate.isClosed();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
