/*
 * Reads a PDF's metadata for a FileEntry7 through a PdfDocumentBridge. A non-relative path is
 * first copied to a local temp file, then passed to the bridge's getMetadata as a FileProvider Uri
 * with the password. A password error hands control to ReplaceTask on the UI thread. Otherwise
 * readable metadata becomes a summary shown by EditDialogTask, and missing metadata is logged and
 * toasted as a failure. The constructor only captures state, and onResult ignores its listener
 * argument.
 */
package libs;

import android.app.Activity;
import android.text.Editable;

import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

public final class PdfMetadataLoader implements ResultListener {
   public final boolean forceRefresh;
   public final java.lang.String password;
   public final FileEntry7 item;
   public final FinishCallback callback;
   public final MediaMetadataHelper pdfHelper;
   public final Activity activity;
   public final boolean fromCache;

   public PdfMetadataLoader(MediaMetadataHelper pdfHelper, FileEntry7 item, Activity activity, java.lang.String password, boolean fromCache, boolean forceRefresh, FinishCallback callback) {
      this.pdfHelper = pdfHelper;
      this.item = item;
      this.activity = activity;
      this.password = password;
      this.fromCache = fromCache;
      this.forceRefresh = forceRefresh;
      this.callback = callback;
   }

   public final void onResult(ByteProgressListener listener) {
      MediaMetadataHelper helper = this.pdfHelper;
      FileEntry7 entry = this.item;
      Activity activity = this.activity;
      java.lang.String password = this.password;
      boolean fromCache = this.fromCache;
      boolean forceRefresh = this.forceRefresh;
      FinishCallback callback = this.callback;

      try {
         PdfDocumentBridge bridge = new PdfDocumentBridge();
         java.lang.String[] metadata = null;
         java.io.File tempFile = null;
         Throwable error = null;
         try {
            java.lang.String path = entry.path;
            // A non-relative path is replaced by the path of a local copy from toLocalFile; for a
            // relative path tempFile stays null.
            if (!StringUtils2.isRelativePath(path)) {
               tempFile = entry.toLocalFile(null, null);
               path = tempFile.getPath();
            }

            android.net.Uri uri = FileProvider.buildUri(SdFileSystem.fromPath(path));
            java.lang.Object document = bridge.createDocument(activity, entry.mimeType);
            try {
               // When the bridge uses its built-in mode, getMetadata is never called and metadata
               // stays null, which leads to the failure toast below.
               metadata = bridge.useBuiltIn ? null
                     : (java.lang.String[]) bridge.invokeMethod("getMetadata",
                     new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class, java.lang.String.class},
                     new java.lang.Object[]{document, uri, password});
            } finally {
               // The document is destroyed even if getMetadata throws.
               bridge.destroyDoc(document);
            }
         } catch (Throwable e) {
            // The error is kept rather than handled here, so temp-file cleanup and the password
            // check run in one place below.
            error = e;
         }

         if (error == null) {
            SdFileSystem.cleanup(tempFile, false);
         } else {
            try {
               // an encrypted document asks for the password first
               if (StringUtils2.describeError(error).contains("password")) {
                  activity.runOnUiThread(new ReplaceTask(activity, entry, helper, callback, fromCache, forceRefresh));
                  // This early return still passes through the finally, so the temp file is
                  // cleaned up before the password flow starts.
                  return;
               }

               // Any other error clears toasts and falls through with null metadata to the failure
               // toast.
               ToastUtils.clear();
            } finally {
               SdFileSystem.cleanup(tempFile, false);
            }

            metadata = null;
         }

         if (metadata == null) {
            AppLogger.errorTagged("META_HELPER", "Metadata null!");
            ToastUtils.showToast(R.string.failed);
         } else {
            Editable summary = helper.buildSummary(metadata);
            // The summary, the original flags and the callback are carried into the dialog task,
            // which runs on the UI thread.
            activity.runOnUiThread(new EditDialogTask(helper, activity, fromCache, forceRefresh, entry, callback, summary));
         }
      } catch (Throwable e) {
         // Failures anywhere above, including in the summary or toast steps, are logged here and
         // not rethrown.
         AppLogger.errorTagged("META_HELPER", "showReaderPDF" + StringUtils2.describeError(e));
      }
   }
}
