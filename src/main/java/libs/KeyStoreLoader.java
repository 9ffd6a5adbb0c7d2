/*
 * Loads a private key and its certificate chain from a key store described by the public fields,
 * which callers set before calling load. load picks the store type, falling back to the platform
 * default, and reads keystoreBytes with storePassword. When no alias is given it picks the single
 * key entry. It recovers the key with keyPassword, or else the store password, and writes the key
 * and the X.509 chain back into the fields. Every failure leaves load as the original exception,
 * rethrown without a checked declaration.
 */
package libs;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

public final class KeyStoreLoader {
  public java.lang.String alias;
  public ArrayList certificates;
  public Serializable privateKey;
  public Serializable keyPassword;
  public Serializable storePassword;
  public Serializable storeType;
  public java.lang.Object keystoreBytes;

  // Variant 1 leaves every field unset; any other variant fills them with empty lists.
  public KeyStoreLoader(byte variant) {
    switch (variant) {
      case 1:
        return;
      default:
        this.certificates = new ArrayList<>();
        this.keystoreBytes = new ArrayList<>();
        this.storePassword = new ArrayList<>();
        this.keyPassword = new ArrayList<>();
        this.storeType = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        this.privateKey = new ArrayList<>();
        // A non-null alias makes load skip the key-entry search and look this alias up directly.
        this.alias = "en";
        return;
    }
  }

  public void load() {
    try {
      PrivateKey privateKey;
      // load casts storeType and the password fields to String and keystoreBytes to byte[];
      // storePassword must be non-null for toCharArray.
      java.lang.String type = (java.lang.String) this.storeType;
      if (type == null) {
        type = KeyStore.getDefaultType();
      }
      KeyStore keyStore = KeyStore.getInstance(type);
      char[] password = ((java.lang.String) this.storePassword).toCharArray();
      java.io.ByteArrayInputStream inputStream = null;
      // Without bytes the store is initialised empty, so the later alias lookup finds no key
      // entries and throws.
      if (this.keystoreBytes != null) {
        try {
          inputStream = new java.io.ByteArrayInputStream((byte[]) this.keystoreBytes);
          keyStore.load(inputStream, password);
        } finally {
          // Closing in finally releases the stream even when keyStore.load throws, for example on
          // a wrong store password.
          IoUtils.closeQuietly(inputStream);
        }
      } else {
        keyStore.load(null, password);
      }
      java.lang.String alias = this.alias;
      try {
        // Alias discovery scans every alias and accepts exactly one key entry; finding a second
        // one throws instead of choosing.
        if (alias == null) {
          Enumeration<java.lang.String> enumeration = keyStore.aliases();
          if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
              java.lang.String entry = enumeration.nextElement();
              if (!keyStore.isKeyEntry(entry)) continue;
              // this.alias was null on entry, since alias was read from it, so a non-null value
              // here means one key entry was already found.
              if (this.alias != null) {
                throw new IOException(
                        "Key contains multiple key entries."
                                + " --ks-key-alias option must be used to specify which entry to use.");
              }
              this.alias = entry;
            }
          }
          alias = this.alias;
          if (alias == null) {
            throw new IOException("Key does not contain key entries");
          }
        }
        if (!keyStore.isKeyEntry(alias)) {
          throw new IOException("Key entry \"" + alias + "\" does not contain a key");
        }
        Serializable serializable = this.keyPassword;
        // An unset key password falls back to the store password.
        java.security.Key key = serializable != null ?
                keyStore.getKey(alias, ((java.lang.String) serializable).toCharArray()) : keyStore.getKey(
                alias, password
        );
        if (key == null) {
          throw new IOException("Key entry \"" + alias + "\" does not contain a key");
        }
        // Secret keys are rejected here; an AES entry, for example, puts AES in the message.
        if (!(key instanceof PrivateKey)) {
          throw new IOException("Key entry \"" + alias
                  + "\" does not contain a private key. It contains a key of algorithm: "
                  + key.getAlgorithm());
        }

        privateKey = (PrivateKey) key;
      } catch (UnrecoverableKeyException unrecoverableKeyException) {
        // A wrong key password is rewrapped as an IOException that names the alias.
        throw new IOException(
                "Failed to obtain key with alias \"" + alias + "\" from Key. Wrong password? > "
                        + unrecoverableKeyException.getMessage()
        );
      }
      this.privateKey = privateKey;
      Certificate[] certificateChain = keyStore.getCertificateChain(alias);
      // A missing or empty chain is an IOException, with privateKey already set and certificates
      // untouched.
      if (certificateChain == null || certificateChain.length == 0) {
        ErrorThrower.throwIoMessage("Key entry \"" + alias + "\" does not contain certificates");
        return;
      }
      // Each chain element is cast to X509Certificate; a non-X.509 certificate raises
      // ClassCastException, which the outer catch rethrows.
      this.certificates = new ArrayList(certificateChain.length);
      for (Certificate certificate : certificateChain) {
        this.certificates.add((X509Certificate) certificate);
      }
    } catch (Throwable thrown) {
      // Checked exceptions such as IOException escape load without a throws clause, so callers
      // must catch them through a broad catch.
      throw sneakyThrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original exception is thrown unchanged; the
    // return type only lets callers write throw.
    throw (T) thrown;
  }
}
