/*
 * Matches files with an .rsa extension, compared case-insensitively. Entries also need their
 * parent directory, measured from the base path, to be "/META-INF".
 */
package libs;

import java.util.Locale;

public final class RsaSignatureFilter extends TypeProbe {

    public final int prefixLength;

    public RsaSignatureFilter(FileEntry7 rp) {
        this.prefixLength = rp.basePath.length();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean acceptsName(java.lang.String fileName, boolean isFolder) {
        return fileName.toLowerCase(Locale.ROOT).endsWith(".rsa");
    }

    @Override
    public final boolean acceptsEntry(FileEntry7 rp) {
        // With basePath "/x/app" and parent "/x/app/META-INF", the substring is "/META-INF".
        return (rp.extension.toLowerCase(Locale.ROOT).equals("rsa")) && ("/META-INF".equals(rp.getParentPath().substring(this.prefixLength)));
    }

}
