package libs;

import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;

/**
 * Lets a FileVisitor walk a native MixBox listing (kind 13, the theme's drawable folder): each
 * entry listed under basePath is made a FileEntry7 and handed to the visitor.
 */
public final class VisitorAdapter implements MixBox$FileFilter {
	public final FileVisitor visitor;
	public final String basePath;
	public final byte kind;

	public VisitorAdapter(FileVisitor visitor, String basePath, byte kind) {
		this.visitor = visitor;
		this.basePath = basePath;
		this.kind = kind;
	}

	@Override
	public final boolean accept(MixBox$FileData data) {
		if (data == null) {
			return false;
		}
		visitor.isVpType(RootFileProvider.toFileEntry(data, basePath));
		return true;
	}
}
