/*
 * Background check for a newer app build and newer builds of installed add-ons. It fetches a JSON
 * description from the update server's latest endpoint, builds a styled message and a set of
 * download items for each newer package, and hands them to a dialog task on the main activity's UI
 * thread. When nothing is offered it optionally shows a latest-version toast.
 * PreferenceActivity.checkingUpdates is cleared on every exit from run except the path that posts
 * the dialog.
 */
package libs;

import android.content.pm.PackageInfo;
import android.text.Editable;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateChecker
implements Runnable {
    /**
     * When true, the main build is always listed and forced, and add-ons are skipped.
     */
    public final boolean mainUpdate;
    /**
     * When true, a toast reports that the installed build is current if no dialog was posted.
     */
    public final boolean notifyLatest;

    public UpdateChecker(boolean bl, boolean bl2) {
        this.mainUpdate = bl;
        this.notifyLatest = bl2;
    }

    @Override
    public final void run() {
        boolean checking = PreferenceActivity.checkingUpdates;
        Thread thread = Thread.currentThread();
        LinkedHashSet links;
        Editable message;
        JSONObject json;
        java.lang.String latestUrl;
        try {
            // The scheme follows whether the device supports HTTPS.
            java.lang.String baseUrl = DeviceInfo.supportsHttps() ? "https://updates.example" : "http://updates.example";
            latestUrl = baseUrl.concat("/latest");
            BaseHttp http = new BaseHttp(baseUrl, Charsets.DEFAULT, true, null, false, false, true, 300L, RenameKeys.DEFAULT, 60);
            // The current locale's values qualifier is sent as the l query parameter.
            UrlBuilder result = http.fetchWithAccept(latestUrl + "?l=" + LocaleHelper.toValuesQualifier(LocaleHelper.currentLocale), http.acceptAll);
            // An interrupt during the fetch ends the check through the catch below, which logs and
            // clears the flag.
            if (thread.isInterrupted()) {
                throw new InterruptedException();
            }
            links = new LinkedHashSet<>();
            message = Editable.Factory.getInstance().newEditable("");
            json = result.getJsonObject("MiX");
        }
        catch (Throwable throwable) {
            AppLogger.errorFormat("PrefAct", "UPDATE", StringUtils.stackTraceOf(throwable));
            PreferenceActivity.checkingUpdates = false;
            return;
        }
        try {
            // A server-side force flag or a main update makes the dialog appear even with no
            // download items.
            boolean force = this.mainUpdate || json.optBoolean("force");
            java.lang.String version = json.getString("version");
            long build = json.getLong("build");
            java.lang.String description = json.getString("description");
            java.lang.String fileName = json.getString("filename");
            java.lang.String link = json.optString("link");
            // An explicit link wins; otherwise the file name is joined onto the latest URL.
            java.lang.String downloadUrl = StringUtils2.isEmpty(link) ? StringUtils2.joinPath(latestUrl, fileName) : link;
            int secondaryColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
            int linkColor = ThemeUtils.getColor("TEXT_LINK", "#000000");
            // The main entry is added when requested outright or when the server build code
            // exceeds the installed version code.
            if (this.mainUpdate || build > PackageHelper.getOwnVersionCode()) {
                message.append(AppUtils2.buildSpannedTitle("FenbeMex " + version + " B" + build, "", secondaryColor, DisplayUtils.titleTextSize, DisplayUtils.secondaryTextSize, null));
                message.append("\n");
                message.append(AppUtils2.buildTitledText("", secondaryColor, PreferenceActivity.buildVersionLine(PackageHelper.getOwnPackageInfo(), R.string.installed_version).toString()));
                links.add(AppUtils3.toDownloadItem(downloadUrl, false));
                PreferenceActivity.appendChangelog(json, "com.fenbemex.beta", message, linkColor, secondaryColor, this.mainUpdate);
            }
            if (!this.mainUpdate) {
                JSONArray addons = json.getJSONArray("addons");
                java.lang.String abi = null;
                for (int n4 = 0; n4 < addons.length(); n4++) {
                    JSONObject addonJson = addons.getJSONObject(n4);
                    java.lang.String packageName = "com.fenbemex.addon." + addonJson.optString("name");
                    long addonBuild = addonJson.optLong("build");
                    // Only installed add-ons whose version code is below the listed build are
                    // offered; a package that is not installed gives null and is skipped.
                    PackageInfo packageInfo = PackageHelper.getPackageInfo(128, packageName);
                    if (packageInfo != null && PackageHelper.getVersionCode(packageInfo) < addonBuild) {
                        Addon addon = Addon.from(packageName);
                        if (addon != null) {
                            java.lang.String addonFileName = addonJson.optString("filename");
                            java.lang.String addonUrl = addonJson.optString("link");
                            // URL resolution order: link, then filename joined to the latest URL,
                            // then the per-ABI lists below.
                            if (StringUtils2.isEmpty(addonUrl) && !StringUtils2.isEmpty(addonFileName)) {
                                addonUrl = StringUtils2.joinPath(latestUrl, addonFileName);
                            }
                            if (StringUtils2.isEmpty(addonUrl)) {
                                // per-ABI builds: either full links or file names relative to the latest url
                                JSONArray candidates = addonJson.optJSONArray("links");
                                boolean fullLinks;
                                if (candidates == null) {
                                    candidates = addonJson.optJSONArray("filenames");
                                    fullLinks = false;
                                } else {
                                    fullLinks = true;
                                }
                                if (candidates != null) {
                                    // The device's first ABI is looked up once and reused for
                                    // later add-ons.
                                    if (abi == null) {
                                        abi = DeviceUtils.getAbis()[0];
                                    }
                                    if (abi != null) {
                                        for (int n5 = 0; n5 < candidates.length(); n5++) {
                                            java.lang.String candidate = candidates.getString(n5);
                                            // A candidate matches when it ends with the ABI plus
                                            // .apk, e.g. arm64-v8a matches addon-arm64-v8a.apk;
                                            // the first match wins.
                                            if (candidate.endsWith(abi + ".apk")) {
                                                addonUrl = fullLinks ? candidate : StringUtils2.joinPath(latestUrl, candidate);
                                                break;
                                            }
                                        }
                                        // On an armeabi device with no match, the first list entry
                                        // is used as it stands.
                                        if (StringUtils2.isEmpty(addonUrl) && abi.contains("armeabi")) {
                                            addonUrl = candidates.optString(0);
                                        }
                                    }
                                }
                            }
                            // Add-ons left with no URL are kept out of both the message and the
                            // links.
                            if (!StringUtils2.isEmpty(addonUrl)) {
                                message.append(AppUtils2.buildSpannedTitle(addon.displayName + " B" + addonBuild, "", secondaryColor, DisplayUtils.titleTextSize, DisplayUtils.secondaryTextSize, null));
                                message.append("\n");
                                message.append(AppUtils2.buildTitledText("", secondaryColor, (LocaleHelper.getString(R.string.installed_version) + ": " + (LocaleHelper.persian ? "\u0634" : "B") + LocaleHelper.formatNumber(PackageHelper.getVersionCode(packageInfo), false)).toString()));
                                links.add(AppUtils3.toDownloadItem(addonUrl, false));
                                PreferenceActivity.appendChangelog(addonJson, packageName, message, linkColor, secondaryColor, this.mainUpdate);
                            }
                        }
                    }
                }
            }
            BaseActivity activity = AppUtils4.mainActivity;
            // The dialog is posted only if the main activity exists, is neither finishing nor
            // destroyed, and there is something to show or the update is forced.
            if (activity != null && !activity.isFinishing()) {
                BaseActivity current = AppUtils4.mainActivity;
                if (!current.isDestroyed() && (force || links.size() > 0)) {
                    BaseActivity target = AppUtils4.mainActivity;
                    target.runOnUiThread(new ActivityTask2(target, description, this.mainUpdate, links, message));
                    // Returning here skips the toast and leaves checkingUpdates as it is.
                    return;
                }
            }
        }
        catch (Throwable throwable) {
            AppLogger.errorFormat("PrefAct", "UPDATE", StringUtils.stackTraceOf(throwable));
            PreferenceActivity.checkingUpdates = false;
            return;
        }
        try {
            if (this.notifyLatest) {
                ToastUtils.show(R.string.auto_update_latest);
            }
            PreferenceActivity.checkingUpdates = false;
            return;
        }
        catch (Throwable throwable) {
            AppLogger.errorFormat("PrefAct", "UPDATE", StringUtils.stackTraceOf(throwable));
        }
        PreferenceActivity.checkingUpdates = false;
    }
}
