/*
 * Holds the settings of a gocryptfs volume read from its JSON config. The constructor finds the
 * file through a ConfigFileSource, first at getConfigPath and then at gocryptfs.conf.lnk under
 * rootPath, and fills the feature flags, scrypt parameters, salt and encrypted master key.
 * writeConfig serializes the same fields back to getConfigPath. hkdfSha256 is an HMAC-SHA256 HKDF,
 * and deriveIfHkdf applies it only when the HKDF flag was read. Checked exceptions are rethrown
 * unchecked through sneakyThrow, so callers get JSON, IO and crypto errors without declaring them.
 */
package libs;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GocryptfsConfig {
    /**
     * The master key as stored, still encrypted, decoded from EncryptedKey.
     */
    public byte[] encryptedKey;
    public boolean longNames;
    public boolean aesSiv;
    public boolean emeNames;
    public boolean dirIv;
    public boolean forceDecode;
    public boolean xChaCha20Poly1305;
    public boolean gcmIv128;
    public boolean hkdf;
    public boolean raw64;
    public boolean plaintextNames;
    public int keyLen;
    /**
     * Scrypt cost parameters and output length from ScryptObject; salt holds its decoded Salt.
     */
    public int scryptN;
    public int scryptP;
    public int scryptR;
    public byte[] salt;
    public String creator;
    public int version;

    /**
     * Throws if no config can be opened, if Version, ScryptObject or any of its fields is missing,
     * or if XChaCha20Poly1305 and GCMIV128 are both set.
     */
    public GocryptfsConfig(ConfigFileSource configFileSource) {
        try {
            InputStream inputStream = null;
            Throwable openError = null;
            try {
                ResourcePath findFile = configFileSource.findFile(configFileSource.getConfigPath());
                if (findFile != null) {
                    inputStream = configFileSource.openStream(findFile.resolvePath());
                }
            } catch (Throwable th1) {
                openError = th1;
            }
            if (inputStream == null) {
                try {
                    ResourcePath findFile2 = configFileSource.findFile(configFileSource.rootPath + "/gocryptfs.conf.lnk");
                    if (findFile2 != null) {
                        inputStream = configFileSource.openStream(findFile2.suffix);
                    }
                } catch (Throwable th2) {
                    openError = th2;
                }
            }
            if (inputStream != null) {
                // Creator defaults to "unknown"; Version and every ScryptObject field are
                // required, and getInt or getString throws when one is absent.
                JSONObject jSONObject = new JSONObject(new String(ThreadUtils.readBytes(inputStream, 4096), Charsets2.TEXT));
                this.version = jSONObject.getInt("Version");
                this.creator = jSONObject.optString("Creator", "unknown");
                boolean plaintextNamesFlag = false;
                boolean emeNamesFlag = false;
                boolean dirIvFlag = false;
                boolean gcmIv128Flag = false;
                boolean hkdfFlag = false;
                boolean raw64Flag = false;
                boolean longNamesFlag = false;
                boolean forceDecodeFlag = false;
                boolean aesSivFlag = false;
                boolean xChaChaFlag = false;
                if (jSONObject.has("FeatureFlags")) {
                    JSONArray jSONArray = jSONObject.getJSONArray("FeatureFlags");
                    // Flag names match case-insensitively, so "DirIV" and "diriv" are the same;
                    // both AES-SIV spellings set aesSiv, and unknown names are ignored.
                    for (int i = 0; i < jSONArray.length(); i++) {
                        String lowerCase = jSONArray.getString(i).toLowerCase(Locale.US);
                        switch (lowerCase) {
                            case "xchacha20poly1305":
                                xChaChaFlag = true;
                                break;
                            case "aessivcustom":
                            case "aessiv":
                                aesSivFlag = true;
                                break;
                            case "hkdf":
                                hkdfFlag = true;
                                break;
                            case "gcmiv128":
                                gcmIv128Flag = true;
                                break;
                            case "forcedecode":
                                forceDecodeFlag = true;
                                break;
                            case "diriv":
                                dirIvFlag = true;
                                break;
                            case "raw64":
                                raw64Flag = true;
                                break;
                            case "longnames":
                                longNamesFlag = true;
                                break;
                            case "plaintextnames":
                                plaintextNamesFlag = true;
                                break;
                            case "emenames":
                                emeNamesFlag = true;
                                break;
                        }
                    }
                }
                // Flags not listed stay false, also when FeatureFlags is absent.
                this.plaintextNames = plaintextNamesFlag;
                this.dirIv = dirIvFlag;
                this.gcmIv128 = gcmIv128Flag;
                this.hkdf = hkdfFlag;
                this.longNames = longNamesFlag;
                this.raw64 = raw64Flag;
                this.aesSiv = aesSivFlag;
                this.emeNames = emeNamesFlag;
                this.forceDecode = forceDecodeFlag;
                this.xChaCha20Poly1305 = xChaChaFlag;
                if (xChaChaFlag && gcmIv128Flag) {
                    // the helper always throws
                    DocxValueConverter.throwException("XChaCha20Poly1305 has conflicts with GCMIV128.");
                    throw null;
                }
                JSONObject jSONObject2 = jSONObject.getJSONObject("ScryptObject");
                this.scryptN = jSONObject2.getInt("N");
                this.scryptR = jSONObject2.getInt("R");
                this.scryptP = jSONObject2.getInt("P");
                this.keyLen = jSONObject2.getInt("KeyLen");
                // Decoded with flags 0, Base64 default mode; writeConfig encodes with NO_WRAP (2)
                // so each value stays on one line.
                this.salt = Base64.decode(jSONObject2.getString("Salt"), 0);
                this.encryptedKey = Base64.decode(jSONObject.getString("EncryptedKey"), 0);
                return;
            }
            // With no stream, the last recorded open error is rethrown; only a clean miss reaches
            // the not-found error.
            if (openError != null) {
                throw sneakyThrow(openError);
            }
            // the helper always throws
            LongReducer.throwNullPointer("No GocryptFS configuration file found");
            throw null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Extract step: HMAC-SHA256 over keyMaterial, keyed by salt or by a new 32-byte array when
     * salt is null or empty, gives the pseudorandom key. Expand step: block i is the HMAC of the
     * previous block, info and i as one byte; blocks are concatenated and cut to length.
     */
    public static byte[] hkdfSha256(byte[] keyMaterial, int length, byte[] salt, byte[] info) {
        try {
            byte[] hmacKey = salt == null || salt.length == 0 ? new byte[32] : salt;
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
            byte[] prk = instance.doFinal(keyMaterial);
            instance.init(new SecretKeySpec(prk, "HmacSHA256"));
            // Number of 32-byte blocks: length 64 gives 2, length 40 also gives 2 and the 64 bytes
            // are cut to 40, length 0 gives an empty result.
            int blockCount = (int) Math.ceil(length / 32.0d);
            byte[] output = new byte[0];
            byte[] block = new byte[0];
            int i = 1;
            while (i <= blockCount) {
                instance.reset();
                instance.update(block);
                instance.update(info);
                instance.update((byte) i);
                block = instance.doFinal();
                byte[] combined = new byte[output.length + block.length];
                java.lang.System.arraycopy(output, 0, combined, 0, output.length);
                java.lang.System.arraycopy(block, 0, combined, output.length, block.length);
                i++;
                output = combined;
            }
            return Arrays.copyOf(output, length);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * With HKDF off, the given key array itself is returned and str is not used; otherwise str's
     * bytes in Charsets2.charsetInfo serve as info and no salt is passed.
     */
    public final byte[] deriveIfHkdf(String str, byte[] key, int length) {
        if (!this.hkdf) {
            return key;
        }
        return hkdfSha256(key, length, null, str.getBytes(Charsets2.charsetInfo));
    }

    /**
     * Flags are written in a fixed order with canonical capitalization, which the constructor
     * reads back since it matches case-insensitively. The JSON is indented by 2 and always written
     * to getConfigPath, even when it was read through the .lnk fallback.
     */
    public final void writeConfig(ConfigFileSource configFileSource) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("Salt", Base64.encodeToString(this.salt, 2));
        jSONObject.put("N", this.scryptN);
        jSONObject.put("R", this.scryptR);
        jSONObject.put("P", this.scryptP);
        jSONObject.put("KeyLen", this.keyLen);
        JSONArray jSONArray = new JSONArray();
        if (this.plaintextNames) {
            jSONArray.put("PlaintextNames");
        }
        if (this.dirIv) {
            jSONArray.put("DirIV");
        }
        if (this.gcmIv128) {
            jSONArray.put("GCMIV128");
        }
        if (this.hkdf) {
            jSONArray.put("HKDF");
        }
        if (this.longNames) {
            jSONArray.put("LongNames");
        }
        if (this.raw64) {
            jSONArray.put("Raw64");
        }
        if (this.aesSiv) {
            jSONArray.put("AESSIV");
        }
        if (this.emeNames) {
            jSONArray.put("EMENames");
        }
        if (this.forceDecode) {
            jSONArray.put("ForceDecode");
        }
        if (this.xChaCha20Poly1305) {
            jSONArray.put("XChaCha20Poly1305");
        }
        JSONObject jSONObject2 = new JSONObject();
        jSONObject2.put("Creator", this.creator);
        jSONObject2.put("Version", this.version);
        jSONObject2.put("FeatureFlags", jSONArray);
        jSONObject2.put("EncryptedKey", Base64.encodeToString(this.encryptedKey, 2));
        jSONObject2.put("ScryptObject", jSONObject);
        byte[] bytes = jSONObject2.toString(2).getBytes(Charsets2.TEXT);
        String configPath = configFileSource.getConfigPath();
        configFileSource.writeFile(new ByteArrayInputStream(bytes), configPath);
    }

    /**
     * Leaves every field at its default, for callers that fill them before writeConfig.
     */
    public GocryptfsConfig() {
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call, so the original exception propagates
        // unchanged; callers put throw in front only so the statement visibly ends there.
        throw (T) thrown;
    }
}
