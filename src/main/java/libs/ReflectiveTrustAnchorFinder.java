/*
 * Finds a certificate's issuer by invoking a reflected method on an X509TrustManager. The method
 * must return a TrustAnchor; its trusted certificate is the issuer, and a null anchor means no
 * issuer. Two finders are equal when they wrap an equal trust manager and an equal Method, and
 * hashCode combines the same two fields.
 */
package libs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class ReflectiveTrustAnchorFinder implements IssuerFinder {
    public final Method findMethod;
    public final X509TrustManager trustManager;

    public ReflectiveTrustAnchorFinder(X509TrustManager trustManager, Method findMethod) {
        this.findMethod = findMethod;
        this.trustManager = trustManager;
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate x509Certificate) {
        try {
            try {
                // The certificate is passed as the single argument. The call's result is cast to
                // TrustAnchor, so any other return type fails with a ClassCastException.
                TrustAnchor trustAnchor = (TrustAnchor) this.findMethod.invoke(this.trustManager, new Object[]{x509Certificate});
                if (trustAnchor != null) {
                    return trustAnchor.getTrustedCert();
                }
                return null;
            } catch (IllegalAccessException e) {
                AssertionError assertionError = new AssertionError("unable to get issues and signature");
                try {
                    assertionError.initCause(e);
                } catch (IllegalStateException e2) {
                }
                throw assertionError;
            } catch (InvocationTargetException e3) {
                return null;
            }
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReflectiveTrustAnchorFinder)) {
            return false;
        }
        ReflectiveTrustAnchorFinder reflectiveTrustAnchorFinder = (ReflectiveTrustAnchorFinder) obj;
        return this.trustManager.equals(reflectiveTrustAnchorFinder.trustManager) && this.findMethod.equals(reflectiveTrustAnchorFinder.findMethod);
    }

    @Override
    public final int hashCode() {
        // Example: a method hash of 2 and a trust manager hash of 5 give 2 * 31 + 5 = 67.
        return this.findMethod.hashCode() * 31 + this.trustManager.hashCode();
    }
}
