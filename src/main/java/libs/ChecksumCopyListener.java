/*
 * Click handler that copies the hash values shown in a hash dialog to the clipboard. Each non-null
 * view adds one line: a label, a colon and the text from HashDialog.getUpperText. The lines always
 * follow the fixed order CRC-32, MD5, SHA-1, SHA-256, SHA-384, SHA-512, QuickXor, DropBoxHash.
 * When exactly one view is present, StringBuilders.sub trims the text before copying. In every
 * case a "copied" toast appears on the owning dialog's activity.
 */
package libs;

import android.widget.TextView;
import com.fenbemex.beta.R;

public final class ChecksumCopyListener implements android.view.View.OnClickListener {

    public final HashDialog owner;
    /**
     * Any of these may be null, and a null view is left out of the copied text.
     */
    public final TextView       crcView, md5View, sha1View, sha256View,
            sha384View, sha512View, quickXorView, dropBoxView;

    public ChecksumCopyListener(HashDialog hashDialog, TextView crc,
                                TextView md5, TextView sha1, TextView sha256, TextView sha384,
                                TextView sha512, TextView quickxor, TextView dropbox) {
        owner = hashDialog;
        crcView = crc;
        md5View = md5;
        sha1View = sha1;
        sha256View = sha256;
        sha384View = sha384;
        sha512View = sha512;
        quickXorView = quickxor;
        dropBoxView = dropbox;
    }

    @Override
    public final void onClick(android.view.View view) {
        HashDialog dialog = this.owner;
        java.lang.String item = "";
        // The count decides whether the single-entry trimming applies; with two or more views
        // every label is kept.
        int itemCount = 0;

        if (crcView != null) {
            item += "CRC-32: " + HashDialog.getUpperText(crcView) + "\n";
            itemCount++;
        }

        if (md5View != null) {
            item += "MD5: " + HashDialog.getUpperText(md5View) + "\n";
            itemCount++;
        }

        if (sha1View != null) {
            item += "SHA-1: " + HashDialog.getUpperText(sha1View) + "\n";
            itemCount++;
        }

        if (sha256View != null) {
            item += "SHA-256: " + HashDialog.getUpperText(sha256View) + "\n";
            itemCount++;
        }

        if (sha384View != null) {
            item += "SHA-384: " + HashDialog.getUpperText(sha384View) + "\n";
            itemCount++;
        }

        if (sha512View != null) {
            item += "SHA-512: " + HashDialog.getUpperText(sha512View) + "\n";
            itemCount++;
        }

        if (quickXorView != null) {
            item += "QuickXor: " + HashDialog.getUpperText(quickXorView) + "\n";
            itemCount++;
        }

        if (dropBoxView != null) {
            item += "DropBoxHash: " + HashDialog.getUpperText(dropBoxView) + "\n";
            itemCount++;
        }

        // a single hash is copied without its label
        if (itemCount == 1) {
            item = StringBuilders.sub(1, item.indexOf(":") + 2, item);
        }

        // When several entries are copied, the text keeps the newline after the last entry; if no
        // view is set, the copied text is empty.
        ViewUtils.copyToClipboard(item, null);
        ToastUtils.show(dialog.activity,
                R.string.text_copied, 0, true);
    }
}
