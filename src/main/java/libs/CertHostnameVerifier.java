/*
 * Decides whether a host name matches the subject alternative names of a TLS peer's leaf X.509
 * certificate. verify takes the first certificate from the session and passes it to
 * matchesCertificate. That method compares hosts shaped like IP addresses exactly against IP
 * entries, and sends other hosts through matchesPattern against each DNS entry. matchesPattern
 * gives both names a trailing dot and lowercases the pattern. It then compares the names exactly,
 * or hands patterns containing '*' to verifySingleLabelPattern. The class holds no per-instance
 * state.
 */
package libs;

import java.lang.String;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class CertHostnameVerifier implements HostnameVerifier {
   /**
    * Shared instance; with no instance fields, one object serves every caller.
    */
   public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

   // Subject alternative name types: 7 is an IP address, 2 a DNS name.
   public static ArrayList<String> getAllSubjectAltNames(X509Certificate cert) {
      List<String> ipSans = getSubjectAltNamesOfType(cert, 7);
      List<String> dnsSans = getSubjectAltNamesOfType(cert, 2);
      // IP entries come first in the result, then DNS entries, and the capacity is sized to hold
      // both exactly.
      ArrayList<String> allSans = new ArrayList<>(ipSans.size() + dnsSans.size());
      allSans.addAll(ipSans);
      allSans.addAll(dnsSans);
      return allSans;
   }

   /**
    * Each SAN entry is a list whose element 0 is the Integer type and element 1 the value; entries
    * shorter than two, with a null type or a null value are skipped, and the result is empty when
    * the certificate has no SANs.
    */
   public static List<String> getSubjectAltNamesOfType(X509Certificate cert, int type) {
      List<String> emptyResult = new ArrayList<>();

      try {
         Collection<List<?>> sanEntries = cert.getSubjectAlternativeNames();
         if (sanEntries == null) {
            return Collections.emptyList();
         } else {
            for (List<?> sanEntry : sanEntries) {
               if (sanEntry != null && sanEntry.size() >= 2) {
                  Integer entryType = (Integer)sanEntry.get(0);
                  if (entryType != null) {
                     if (entryType != type) {
                        continue;
                     }

                     // The String cast happens only after the type matched, so entries of other
                     // types, whose values need not be strings, are never cast.
                     String sanValue = (String)sanEntry.get(1);
                     if (sanValue != null) {
                        emptyResult.add(sanValue);
                     }
                  }
               }
            }

            return emptyResult;
         }
      } catch (CertificateParsingException e) {
         // A certificate whose SANs cannot be parsed is treated like one with none, so no host can
         // match it.
         return Collections.emptyList();
      }
   }

   public static boolean matchesCertificate(String host, X509Certificate cert) {
      // An IP-shaped host is checked only against IP entries, never against DNS names, even if one
      // holds the same text.
      if (IoUtils2.IP_ADDRESS_PATTERN.matcher(host).matches()) {
         List<String> ipSans = getSubjectAltNamesOfType(cert, 7);
         int sanCount = ipSans.size();

         for (int i = 0; i < sanCount; i++) {
            if (host.equalsIgnoreCase(ipSans.get(i))) {
               return true;
            }
         }

         return false;
      } else {
         String lowerHost = host.toLowerCase(Locale.US);

         for (String pattern : getSubjectAltNamesOfType(cert, 2)) {
            if (matchesPattern(lowerHost, pattern)) {
               return true;
            }
         }

         return false;
      }
   }

   private static boolean matchesPattern(String host, String pattern) {
      // With a trailing dot on both sides, "example.com" and "example.com." compare equal; a null
      // from either side means no match.
      String absoluteHost = withoutAnchor(host);
      String absolutePattern = withoutAnchor(pattern);
      if (absoluteHost == null || absolutePattern == null) {
         return false;
      }

      // The host was already lowercased by matchesCertificate, so only the pattern needs it here.
      absolutePattern = absolutePattern.toLowerCase(Locale.US);
      if (!absolutePattern.contains("*")) {
         return absoluteHost.equals(absolutePattern);
      }

      return verifySingleLabelPattern(absoluteHost, absolutePattern);
   }

   // Returns the name with a trailing dot, or null when it is empty or malformed.
   private static String withoutAnchor(String host) {
      if (host != null && host.length() != 0 && !host.startsWith(".") && !host.endsWith("..")) {
         return host.endsWith(".") ? host : host + '.';
      } else {
         return null;
      }
   }

   @Override
   public final boolean verify(String host, SSLSession session) {
      try {
         // getPeerCertificates throws SSLPeerUnverifiedException, an SSLException, when the peer
         // was not verified, which ends in false below.
         Certificate[] certs = session.getPeerCertificates();
         X509Certificate cert = (X509Certificate)certs[0];
         return matchesCertificate(host, cert);
      } catch (SSLException e) {
         return false;
      }
   }

   private static boolean verifySingleLabelPattern(String host, String pattern) {
      if (!pattern.startsWith("*.")) {
         return false;
      } else if (pattern.indexOf(42, 1) != -1) {
         return false;
      } else if (host.length() >= pattern.length() && !"*.".equals(pattern)) {
         String suffix = pattern.substring(1);
         if (!host.endsWith(suffix)) {
            return false;
         } else {
            int byteCountLessSuffixLength = host.length() - suffix.length();
            if (byteCountLessSuffixLength <= 0) {
               return true;
            } else {
               // 46 is '.'; the search looks only at the part before the suffix, so any dot there
               // means the wildcard would span more than one label.
               int lastIndexOfDelimiterBeforeSuffix = host.lastIndexOf(46, byteCountLessSuffixLength - 1);
               return lastIndexOfDelimiterBeforeSuffix == -1;
            }
         }
      } else {
         return false;
      }
   }
}
