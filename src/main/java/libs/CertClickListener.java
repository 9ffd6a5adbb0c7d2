/*
 * Click handler that shows details for the certificate chosen in an alias combo box next to the
 * clicked view. The label of the combo's selected entry is the key into the certificate map, and
 * the certificate found is shown as a one-element chain. With an empty map, mode 0 shows a "no
 * item" toast and every other mode does nothing.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CertClickListener implements android.view.View.OnClickListener
{
    /**
     * Maps alias labels, as listed in the combo, to certificates.
     */
    public final HashMap certificates;
    public final byte mode;
    public final Activity activity;

    public CertClickListener(HashMap certificates, Activity activity, byte mode)
    {
        this.mode = mode;
        this.certificates = certificates;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view)
    {
        byte currentMode = this.mode;
        Activity currentActivity = activity;
        Map certs = certificates;
        switch(currentMode) {
            case 0:
                if(certs.size() == 0) {
                    ToastUtils.prepare();
                    ToastUtils.show(currentActivity, R.string.no_item, 0, false);
                } else {
                    // The combo is found as a sibling of the clicked view by the alias resource
                    // id, so both views must share a parent.
                    java.lang.String alias = StringUtils.labelOf((ListEntry)((MiCombo)BaseDialog.findSiblingView(view, R.string.alias)).getSelectedItem(), new StringBuilder(), "");
                    Certificate certificate = (Certificate)certs.get(alias);
                    ArrayList chain = new ArrayList();
                    chain.add(certificate);
                    SigningUtils.showCertificateInfo(currentActivity, chain, alias);
                }

                return;
            default:
                if(certs.size() != 0) {
                    java.lang.String alias = StringUtils.labelOf((ListEntry)((MiCombo)BaseDialog.findSiblingView(view, R.string.alias)).getSelectedItem(), new StringBuilder(), "");
                    Certificate certificate = (Certificate)certs.get(alias);
                    ArrayList chain = new ArrayList();
                    chain.add(certificate);
                    SigningUtils.showCertificateInfo(currentActivity, chain, alias);
                }

        }
    }
}
