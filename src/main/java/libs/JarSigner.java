/*
 * Produces the pieces of a JAR signature. buildManifest reads the ZIP central directory and
 * SHA-1-digests every entry except directories, the manifest and existing signature files, and
 * keeps the original manifest's attributes in the static originalManifest. writeSignatureFile
 * turns that manifest into a .SF file holding a digest of the whole manifest and one digest per
 * entry stanza, and feeds the .SF bytes into the digest held by the PaletteQuantizer.
 * writeSignatureBlock then finishes that digest through the cipher the same object holds, and
 * writes a DER block with the certificate and signer info. The calls therefore have to run in that
 * order with the same PaletteQuantizer.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

abstract public class JarSigner {

  /**
   * Matches signature files directly or indirectly under META-INF, such as "META-INF/X.RSA" or
   * "META-INF/a/b.SF", so they are left out of the new manifest.
   */
  public static final Pattern SIGNATURE_FILE_PATTERN = Pattern.compile("^META-INF/(.*)[.](SF|RSA|DSA)$");

  /**
   * Shared static state that is reset and refilled by each buildManifest call.
   */
  public static Manifest originalManifest;

  public static Manifest buildManifest(FileEntry7 fileEntry, EntryCallback callback) throws IOException, NoSuchAlgorithmException {
    final Zip zipEntry = new Zip(new MiRandomAccessFile(fileEntry, "r"));
    final LinkedHashMap entries = zipEntry.entries;
    final MiRandomAccessFile file = zipEntry.file;
    // Read the central directory into the entry table.
    try {
      // A failure while reading the central directory is reported as an IOException.
      file.seek(zipEntry.findEndRecord(256));
      // Seeks to the end record, reads it, then jumps to the central directory and reads the
      // number of entries it declares. The LinkedHashMap keeps directory order, and a repeated
      // name keeps only its last entry.
      file.seek((zipEntry.endRecord = EndRecord.read(zipEntry)).centralDirOffset);
      for (int i = 0; i < zipEntry.endRecord.entryCount; i++) {
        final ZipEntry entry = ZipEntry.read(zipEntry);
        entries.put(entry.name, entry);
      }
    } catch (Throwable e) {
      throw e instanceof IOException ? (IOException) e : new IOException(e);
    }

    ZipEntry manifestzipEntry = (ZipEntry) entries.get(JarFile.MANIFEST_NAME);
    // Cleared first so a manifest from a previously processed file is never reused.
    originalManifest = null;
    if (manifestzipEntry != null) {
      originalManifest = new Manifest();
      final InputStream manifestIn = manifestzipEntry.open();
      try {
        originalManifest.read(manifestIn);
      } finally {
        IoUtils.closeQuietly(manifestIn);
      }
    }

    final Manifest output = new Manifest();
    final Attributes main = output.getMainAttributes();

    if (originalManifest != null) {
      main.putAll(originalManifest.getMainAttributes());
    } else {
      main.putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1.0");
      main.putValue("Created-By", "FenbeMex");
    }

    final ByteEncoder b64 = new Base64Encoder();
    final MessageDigest md = MessageDigest.getInstance("SHA1");

    // One read buffer sized to the whole file is reused for every entry.
    final byte[] buffer = new byte[fileEntry.getSize()];
    for (final ZipEntry entry : (Collection<ZipEntry>) entries.values()) {

      final String entryName = entry.name;

      if (entryName.endsWith("/")  /* Ignore directories. */
          || entryName.equals(JarFile.MANIFEST_NAME)
          || entryName.equals("META-INF/CERT.SF") || entryName.equals("META-INF/CERT.RSA")
          || entryName.equals("META-INF/com/android/otacert")
          || SIGNATURE_FILE_PATTERN.matcher(entryName).matches()) {
        continue;
      }

      final InputStream inStream = entry.open();
      try {
        int numRead = 0;
        // digest() at the end of this entry resets md, so each entry's hash starts fresh without
        // an explicit reset.
        while ((numRead = inStream.read(buffer)) > 0) {
          md.update(buffer, 0, numRead);
        }
      } finally {
        IoUtils.closeQuietly(inStream);
      }

      /* Use the original attributes if possible. */
      Attributes attributes = originalManifest != null ? originalManifest.getAttributes(entryName) : null;
      // Copies the original attributes so adding SHA1-Digest does not change originalManifest.
      attributes = attributes != null ? new Attributes(attributes) : new Attributes();

      final String digest = b64.encode(md.digest());
      attributes.putValue("SHA1-Digest", digest);

      output.getEntries().put(entryName, attributes);

      // The callback fires only for entries that were digested, not for skipped ones.
      callback.onEntry(entry);
    }

    return output;
  }

  public static PrivateKey readPrivateKey(InputStream in) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
    // The bytes are parsed as PKCS#8. RSA is tried first, and DSA only if the RSA factory rejects
    // the spec.
    final byte[] privateBytes = ThreadUtils.readFully(in, 1024);
    final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateBytes);
    try {
      return KeyFactory.getInstance("RSA").generatePrivate(spec);
    } catch (InvalidKeySpecException ex) {
      return KeyFactory.getInstance("DSA").generatePrivate(spec);
    }
  }

  public static void writeSignatureBlock(PaletteQuantizer signature, X509Certificate publicKey, OutputStream out)
      throws IOException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
    // Calculate the signer's info.
    final Issuer issuerKpr = new Issuer(publicKey.getIssuerX500Principal().getName());
    final BigInteger serialNumber = publicKey.getSerialNumber();
    final X509AlgorithmId digestAlgorithm = X509AlgorithmId.forName("SHA1");
    final X509AlgorithmId signatureAlgorithm = X509AlgorithmId.forName("RSA");
    // The cipher comes from the signature object. It is fed three byte arrays and then the SHA-1
    // digest that writeSignatureFile filled with the .SF bytes, and doFinal yields the signed
    // digest.
    final Cipher cipher = (Cipher) signature.filters;
    cipher.update((byte[]) signature.histogram);
    cipher.update((byte[]) signature.colors);
    cipher.update((byte[]) signature.palette);
    cipher.update(((MessageDigest) signature.buffer).digest());
    final byte[] signedDigest = cipher.doFinal();
    final PaletteQuantizer signerInfo = new PaletteQuantizer(issuerKpr, serialNumber, digestAlgorithm, signatureAlgorithm,
        signedDigest);
    // Calculate the pkcs7Der for signerInfo.
    final X509AlgorithmId[] digestAlgorithms = new X509AlgorithmId[] { X509AlgorithmId.forName("SHA1") };
    // Builds the signed data as version 1, a SET (0x31) of digest algorithms, the certificates
    // tagged 0xA0 and a SET of signer infos.
    final DerWrapper contentInfo = new DerWrapper(DerWrapper.SET, null);
    final BigInteger version = BigInteger.ONE;
    final X509Certificate[] certificates = new X509Certificate[] { publicKey };
    final PaletteQuantizer[] signerInfos = new PaletteQuantizer[] { signerInfo };
    final DerEncoder contentInfoOut = new DerEncoder();
    final DerEncoder signedData = new DerEncoder();
    signedData.writeInteger(version);
    signedData.writeTagged((byte) 0x31, digestAlgorithms);
    contentInfo.append(signedData);
    final SelfSignedCert[] certs = new SelfSignedCert[certificates.length];
    for (int i = 0; i < certs.length; i++) {
      final Certificate cert = certificates[i];
      // Certificates of another type are re-parsed from their encoded bytes. A parse failure is
      // reported as an IOException carrying the original message.
      if (cert instanceof SelfSignedCert) {
        certs[i] = (SelfSignedCert) cert;
      } else {
        try {
          certs[i] = new SelfSignedCert(cert.getEncoded());
        } catch (CertificateException ex) {
          ErrorThrower.throwIoMessage(ex.getMessage());
          return;
        }
      }
    }
    signedData.writeTagged((byte) 0xA0, certs);
    signedData.writeTagged((byte) 0x31, signerInfos);
    // The encoded signed data is wrapped as content into contentInfoOut, and those bytes are what
    // gets written.
    final byte[] der = signedData.toByteArray();
    final DerReader derReader = new DerReader(0, der);
    final DerWrapper wrapper = new DerWrapper(DerWrapper.CONTENT, derReader);
    wrapper.append(contentInfoOut);
    final byte[] pkcs7Der = contentInfoOut.toByteArray();
    // Write the block file.
    out.write(pkcs7Der);
  }

  /**
   * Writes the signature ({@code *.SF}) file to {@code out}.
   * 
   * @param jarHash
   *          the manifest whose main section and entries are digested.
   * @param out
   *          the output stream for the file.
   */
  public static void writeSignatureFile(Manifest jarHash, GrowableByteStream out, PaletteQuantizer signature)
      throws IOException, NoSuchAlgorithmException {
    final Manifest sf = new Manifest();
    final Attributes main = sf.getMainAttributes();
    main.putValue("Signature-Version", "1.0");
    final ByteEncoder encoder = new Base64Encoder();
    final MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
    // Everything printed passes through messageDigest on its way to a scratch buffer, so only the
    // digest is kept.
    final PrintStream print = new PrintStream(new DigestOutputStream(new GrowableByteStream(), messageDigest), true, "UTF-8");
    // Digest of the entire manifest.
    jarHash.write(print);
    print.flush();
    // digest() also resets messageDigest, so each stanza digest below covers that stanza alone.
    main.putValue("SHA1-Digest-Manifest", encoder.encode(messageDigest.digest()));
    final java.util.Map<String, Attributes> entries = jarHash.getEntries();
    for (final java.util.Map.Entry<String, Attributes> entry : entries.entrySet()) {
      // Digest of the manifest stanza for this entry.
      print.print("Name: " + entry.getKey() + "\r\n");
      for (java.util.Map.Entry<Object, Object> att : entry.getValue().entrySet()) {
        print.print(att.getKey() + ": " + att.getValue() + "\r\n");
      }
      print.print("\r\n");
      // Flushing pushes the printed bytes into the digest before it is read.
      print.flush();
      final Attributes sfAttr = new Attributes();
      sfAttr.putValue("SHA1-Digest", encoder.encode(messageDigest.digest()));
      sf.getEntries().put(entry.getKey(), sfAttr);
    }
    sf.write(out);
    // The .SF bytes feed signature.digest, which writeSignatureBlock later signs.
    // The CRLF is appended before digesting, so it is covered by the signature. Example: 2048
    // bytes are written as 2050.
    if (out.size() % 1024 == 0) {
      out.write('\r');
      out.write('\n');
    }
    // Every byte in out is digested, including anything the caller wrote before this call.
    final byte[] buf = out.toByteArray();
    ((MessageDigest) signature.buffer).update(buf, 0, buf.length);
  }
}
