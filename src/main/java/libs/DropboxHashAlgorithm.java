/*
 * Adapts the network file system to one cloud provider. The engine is a CloudProvider built with
 * mode byte 3. Paths and results both pass through IoUtils.normalizeName, a single hash name is
 * reported, and two empty defaults are added.
 */
package libs;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

public final class DropboxHashAlgorithm extends NetFileSystem {
	
	public DropboxHashAlgorithm(String address, Charset charset, boolean enabled, String login, boolean strict, boolean cached, boolean visible, long timeout, String extra, int mode) {
		super.engine = new CloudProvider(address, charset, enabled, login, strict, cached, visible, timeout, extra, mode, (byte) 3);
	}
	
	@Override
	public String getBasePath(FileEntry7 rp) {
		return IoUtils.normalizeName(rp.path);
	}
	
	@Override
	public String computeHash(FileEntry7 rp, boolean hash) throws Exception {
		// With hash set, the engine gets the normalized local path; otherwise the entry's remote
		// path is passed unchanged.
		return engine.getHash(rp, hash ? IoUtils.normalizeName(rp.path) : rp.remotePath, hash);
	}
	
	@Override
	public String normalizeResult(String result) {
		return IoUtils.normalizeName(result);
	}
	
	@Override
	public String[] getHashNames() {
		return new String[]{"DropBoxHash"};
	}
	
	@Override
	public LinkedHashMap<String, String> getDefaults() {
		LinkedHashMap<String, String> defaults = super.getDefaults();
		defaults.put("short_url", "");
		defaults.put("external_login", "");
		return defaults;
	}
	
}
