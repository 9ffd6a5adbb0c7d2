package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.DocProvider;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Visits the folders on the app's home page and offers each as a documents-provider root (a link
 * offers the folder it points at): the root title is the app's, its folder path the summary. count
 * says how many were added.
 */
public final class RootLoadCallback extends TypeProbe {
    public final DocProvider provider;
    public final ListCursor result;
    public final String title;
    public final AtomicInteger count;

    public RootLoadCallback(DocProvider provider, ListCursor result, String title, AtomicInteger count) {
        this.provider = provider;
        this.result = result;
        this.title = title;
        this.count = count;
    }

    @Override
    public boolean isVpType(FileEntry7 entry) {
        if (entry != null && entry.isFolder()) {
            // A home page link (".lnk") offers the folder it points at, as the browse screen opens it.
            if (entry.hasLinkTarget()) {
                entry = FileEntry7.create(entry.linkTarget, "", EncryptionChecker.get(entry.linkTarget), false);
            }
            String path = entry.getPath();
            CallerInfo volume = AppImpl.volumeRegistry.getVolume(path);
            boolean isVolume = volume != null && path.equals(volume.path);
            this.provider.addRootRow(this.result, entry, path, this.title, volume, isVolume);
            this.count.incrementAndGet();
        }
        return false;
    }
}
