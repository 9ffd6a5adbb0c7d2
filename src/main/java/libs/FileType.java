/*
 * Two note kinds, footnote and endnote, with no extra data.
 */
package libs;

public enum FileType {
	FOOTNOTE,
	ENDNOTE;

	FileType() {
	}
}
