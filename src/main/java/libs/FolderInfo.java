/*
 * Builds a directory entry from one folder JSON object. The constructor copies the folder's key,
 * name, item counts, creation time and privacy flag into fields. The CloudItem2 getters then
 * return those fields, or fixed values such as null, empty strings and true for isDirectory.
 */
package libs;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/*
 * This class contains information about a folder, parsed from a JSON object.
 */
public final class FolderInfo extends CloudItem2 {
	public java.lang.String folderKey;
	public java.lang.String name;
	public AtomicBoolean isPublic;
	public long createdTime;
	public int fileCount;
	public int folderCount;

	public FolderInfo(JSONObject folder) {
		// parse folderkey info, falling back to the alternative key name
		folderKey = folder.optString("folderkey");
		// optString gives an empty string for a missing key, so an empty result triggers the retry
		// under the other spelling; if both are absent, folderKey stays empty.
		if ("".equals(folderKey)) {
			folderKey = folder.optString("folder_key");
		}
		name = folder.optString("name");

		// parse counts
		try {
			folderCount = Integer.parseInt(folder.optString("folder_count"));
		} catch (Exception e) {
			folderCount = 0;
		}
		try {
			fileCount = Integer.parseInt(folder.optString("file_count"));
		} catch (Exception e) {
			fileCount = 0;
		}

		// read but unused values
		folder.optString("tags");
		folder.optString("revision");
		folder.optString("flag");

		java.lang.String created = folder.optString("created");
		SimpleDateFormat dateFormat = DateFormats.dateFormat;
		RestUtils.parseDate(created, dateFormat);
		created = folder.optString("created");
		createdTime = RestUtils.parseDate(created, dateFormat);

		folder.optString("description");

		// Only a privacy value equal to "public", ignoring case, sets the flag: "PUBLIC" gives
		// true, and a missing key gives false.
		isPublic = new AtomicBoolean("public".equalsIgnoreCase(folder.optString("privacy")));
		folder.optString("dropbox_enabled").equalsIgnoreCase("yes");

	}

	@Override
	public java.lang.String getName() {
		return name;
	}

	@Override
	public java.lang.String getHash() {
		return null;
	}

	@Override
	public long getSize() {
		// Size counts child entries, not bytes: 3 files and 2 folders give 5.
		return fileCount + folderCount;
	}

	@Override
	public java.lang.String getOwner() {
		return null;
	}

	@Override
	public long getModified() {
		return createdTime;
	}

	public java.lang.String getQuickkey() {
		return null;
	}

	@Override
	public java.lang.String getRemotePath() {
		return folderKey;
	}

	public java.lang.String getParentKey() {
		return "";
	}

	@Override
	public java.lang.String getMimeType() {
		return "";
	}

	@Override
	public boolean isDirectory() {
		return true;
	}

	@Override
	public AtomicBoolean getFlags() {
		return this.isPublic;
	}

	public java.lang.String getRevision() {
		return "";
	}

	@Override
	public java.lang.Object[] getDimensions() {
		return null;
	}

	@Override
	public java.lang.String getLink() {
		return "";
	}

	public java.lang.String getZipUrl() {
		return "";
	}

	public java.lang.String getStreamUrl() {
		return "";
	}

	public FolderInfo() {
	}

}
