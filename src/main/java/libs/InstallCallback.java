package libs;

import com.fenbemex.beta.R;

/**
 * Status of the selection menu's install (install true) or uninstall of packages, as the package
 * installer reports it through PackageUtils.processInstallOrRemove: a failure (code 2) is shown
 * with the installer's message.
 */
public final class InstallCallback implements ResultListener2 {
    public final BrowseGridView grid;
    public final boolean install;

    public InstallCallback(BrowseGridView grid, boolean install) {
        this.grid = grid;
        this.install = install;
    }

    @Override
    public final void onResult(int result, String target, FileEntry7 entry) {
        if (result != 2) {
            return;
        }
        AppLogger.errorFormat("INSTALL", install ? "INSTALL" : "REMOVE", target);
        ToastUtils.showError(StringUtils2.isEmpty(target) ? LocaleHelper.getString(R.string.failed) : target);
    }
}
