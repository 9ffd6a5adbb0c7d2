package libs;

/**
 * The theme colours a CodeWebView puts into its generated pages (CSS colour strings), its page
 * style sheet and the background colour used with a custom skin.
 */
public final class WebPalette {
	public String pageBackground;
	public String linkColor;
	public String keywordColor;
	public String commentColor;
	public String stringColor;
	public String symbolColor;
	public String attrColor;
	public String attrValueColor;
	public String typeColor;
	public String customStyle;
	public int skinColor;
}
