package libs;

import java.util.List;

/**
 * The privileged installer: with root or Shizuku each apk of a package is handed to the package
 * manager through RootAccess.installApk, without the system's confirmation screen.
 */
public final class InstallerHolder extends PackageInstallBase {
    public static InstallerHolder instance;

    public static synchronized InstallerHolder getInstaller() {
        if (instance == null) {
            instance = new InstallerHolder();
        }
        return instance;
    }

    @Override
    public final boolean installPackage(long progressId, List files, FileEntry7 originalFile) {
        boolean ok = !files.isEmpty();
        String message = "";
        for (Object item : files) {
            StringBuilder output = new StringBuilder();
            // installApk reports 1 or 2 with the package manager's output; the last one is kept.
            boolean installed = RootAccess.getInstance().installApk((FileEntry7) item, (code, text, entry) -> output.append(text));
            message = output.toString();
            if (!installed) {
                ok = false;
                break;
            }
        }
        notifyResult(originalFile, ok ? 1 : 2, progressId, message);
        return ok;
    }
}
