/*
 * Walks a directory listing one entry at a time. For each entry it maps the name from its encoded
 * form under the source path to the target path's form. Subdirectories are listed with a new
 * instance whose source, target and base paths each go one level deeper. Each call overwrites
 * sourceName and targetName, so these fields only hold the names of the last entry processed.
 */
package libs;

public final class CopyTask extends TypeProbe{
    public final LocalStorageRoot context;
    public String sourceName;
    public final String sourcePath;
    public String targetName;
    public final String baseUrl;
    public final String targetPath;
    CopyTask(LocalStorageRoot encfsExplorer, String from, String to, String base) {
        super();
        this.context=encfsExplorer;
        this.sourcePath=from;
        this.targetPath=to;
        this.baseUrl=base;
    }
    @Override
    public final boolean isVpType(FileEntry7 entry) {
        String from=this.sourcePath;
        AbstractFileSystem fs = this.context.delegate;
        CryptoVolume cipherState = this.context.cipherState;
        String bkp = entry.getName();
        this.targetName = bkp;
        try {
            this.sourceName = cipherState.encryptFileName(bkp, from, null);
        }
        catch (Throwable e) {
            // An entry whose name the cipher state cannot process is skipped.
            return false;
        }
        String to=this.targetPath;
        this.targetName=fs.withName(entry, this.targetName=cipherState.decryptFileName(this.sourceName, to, null)).getName();
        if(entry.isDirectory) {
            final String baseUrl = this.baseUrl + "/" + this.targetName;
            final String source = StringUtils.builderOf(from, "/").append(this.sourceName).toString();
            final String target=StringUtils2.joinPath(to, cipherState.encryptFileName(this.targetName, to, null));
            fs.listFiles(baseUrl, new CopyTask(context, source, target, baseUrl));
        }
        // Every entry, directory or not, ends with false.
        return false;
    }
}
