/*
 * Writes the outcome of NsdManager service registration and unregistration callbacks to
 * SmbServiceAdvertiser's log. Failures log at warn with the platform error code and successes at
 * info; no state changes here.
 */
package libs;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class MdnsRegistrationListener implements NsdManager.RegistrationListener {
    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // The failure message names the service type, while the success message below names the
        // service name.
        SmbServiceAdvertiser.LOG.warn("mDNS registration failed for {}: {}", serviceInfo.getServiceType(), errorCode);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceRegistered(NsdServiceInfo serviceInfo) {
        SmbServiceAdvertiser.LOG.info("mDNS service registered: {}", serviceInfo.getServiceName());
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        SmbServiceAdvertiser.LOG.info("mDNS service unregistered");
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // Only the error code is logged; the service details are left out.
        SmbServiceAdvertiser.LOG.warn("mDNS unregistration failed: {}", errorCode);
    }
}
