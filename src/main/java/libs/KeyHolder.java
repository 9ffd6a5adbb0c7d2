package libs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Holds a reader, settings and a key pair.
 *
 * Wraps a PrivateKey that is set once in the constructor and never reassigned.
 */
public abstract class KeyHolder {
  public Wrapper reader;
  public PasswordSource settings;
  public KeyPair keyPair;
  public VerifyContext store;
  public final PrivateKey privateKey;

  public KeyHolder(final PrivateKey key) {
    this.privateKey = key;
  }

  /**
   * The key pair is created on first call and cached, so later calls return the same public key.
   */
  public PublicKey getPublicKey() throws IOException {
    KeyPair keyPair = this.keyPair;
    if (keyPair != null) {
      return keyPair.getPublic();
    } else {
      this.keyPair = this.generateKeyPair();
      return this.keyPair.getPublic();
    }
  }

  public void open(InputStreamReader input, PasswordSource settings) {
    this.reader = new Wrapper(input);
    this.settings = settings;
  }

  public abstract KeyPair generateKeyPair() throws IOException;
}
