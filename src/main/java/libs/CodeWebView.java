/*
 * A WebView that shows themed HTML and XML. The constructor reads syntax colours from the theme
 * into a WebPalette and builds CSS from them. Styled bodies are wrapped with that CSS and loaded
 * after a delay. XML streams are escaped into a local .htm page whose own scripts beautify the XML
 * and call prettyPrint. The destroyed flag turns pending delayed loads into no-ops. Text search
 * remembers the last query, and a FastScrollBar replaces the disabled scrollbars and is moved from
 * onScrollChanged.
 */
package libs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiWebView$MyJavascriptInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.String;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class CodeWebView extends WebView implements FastScrollable {
	/**
	 * White with alpha 1 of 255, so the background is almost, but not fully, transparent.
	 */
	public static final int TRANSPARENT = Color.argb(1, 255, 255, 255);
	public final Handler mainHandler = AppContext.mainHandler();
	public ContentWebClient webViewClient;
	public boolean thumbHidden;
	/**
	 * destroyed is set by destroy() and checked by loadHtml and loadUrlTagged, so loads posted
	 * before destruction do nothing when they run.
	 */
	public boolean ready, destroyed, customSkin;
	public final FastScrollBar scrollThumb;
	public MiCircleView circleView;
	public String lastUrl;
	public libs.FindListener eventListener;
	public boolean detachOnDestroy;
	public final WebPalette palette;
	/**
	 * Kept in the same directory as the .htm pages that renderXmlStream writes, so their relative
	 * script src "./vkbeautify.js" resolves to it.
	 */
	public final File vkBeautifyFile = new File(AppUtils2.getCodeEditorDir(), "vkbeautify.js");
	/**
	 * An empty string means no search is active. findText compares against it to decide between a
	 * new search and stepping to the next match.
	 */
	public String lastSearch = "";

	/**
	 * Footer for renderXmlStream pages. It opens by closing the text/xml script tag that ends the
	 * header, %s takes the page background colour, and onload runs updateText before prettyPrint
	 * so the beautified text is in place before highlighting.
	 */
	public static String PAGE_TEMPLATE = (new StringBuilder()).append("</script></head><body onload=\"updateText(),prettyPrint()\" bgcolor=\"%s\"")
			.append("><pre class=\"prettyprint\" id=\"xml\"></pre></body></html>").toString();

	public CodeWebView(Context context) {
		super(context, null, 0);
		setFocusable(true);
		setFocusableInTouchMode(true);

		WebSettings ss = getSettings();
		ss.setUseWideViewPort(false);
		ss.setBuiltInZoomControls(true);
		ss.setSupportZoom(true);
		ss.setLoadsImagesAutomatically(true);
		ss.setSupportMultipleWindows(true);
		// With no caching, plus the cache and history clears below, each view starts without
		// content from earlier pages.
		ss.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ss.setJavaScriptCanOpenWindowsAutomatically(true);
		ss.setJavaScriptEnabled(true);
		ss.setDomStorageEnabled(true);
		ss.setAllowFileAccess(true);

		if (DeviceInfo.isJellyBeanMr2()) {
			Platform.allowMixedContent(ss);
		}
		if (DeviceInfo.isOreo()) {
			Api26Calls.disableSafeBrowsing(ss);
		}

		// Password saving and the plugin state are only set below JellyBean MR2.
		if (!DeviceInfo.isJellyBeanMr2()) {
			ss.setSavePassword(false);
			ss.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}

		if (DeviceInfo.isJellyBeanMr1()) {
			UiCompat.disableZoomControls(ss);
			MediaPlaybackSettings.enableAutoplay(ss);
		}
		// File URLs may not read other file URLs or other origins from JellyBean on, although
		// general file access stays enabled above.
		if (DeviceInfo.isJellyBean()) {
			ss.setAllowFileAccessFromFileURLs(false);
			ss.setAllowUniversalAccessFromFileURLs(false);
		}

		ss.setLoadWithOverviewMode(true);

		if (DeviceInfo.isLollipop()) {
			Platform.allowMixedContent(ss);
		}

		ss.setUserAgentString(RenameKeys.userAgent);

		clearCache(true);
		clearHistory();

		if (DeviceInfo.isJellyBean()) {
			setFindListener(new FindResultListener(this));
		}

		setDownloadListener(new DownloadStartListener(this));
		setWebChromeClient(new ProgressWebChromeClient(this));

		// The JavaScript bridge is exposed to pages as "Android", and only from JellyBean MR1 on.
		if (DeviceInfo.isJellyBeanMr1()) {
			addJavascriptInterface(new MiWebView$MyJavascriptInterface(this), "Android");
		}

		final GestureDetector dect = new GestureDetector(getContext(), new ViewGestureListener(this, (byte) 3));

		setOnTouchListener(new GestureTouchListener(this, dect, (byte) 0));
		// The platform scrollbars are off; the scroll position is shown through scrollThumb
		// instead, which starts invisible and is updated in onScrollChanged.
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		scrollThumb = new FastScrollBar(context);
		ViewUtils.setBackground(scrollThumb, ThemeUtils.getDrawable(IconRes.scroll_thumb_editor, false, false));

		scrollThumb.setVisibility(View.INVISIBLE);
		scrollThumb.setupLayout(this);

		palette = new WebPalette();
		// Each colour comes from the theme by key, with the given hex string as fallback.
		// typeColor reuses attrColor.
		palette.pageBackground = ThemeUtils.getStringColor("BG_PAGE", "#f9f9f9");
		palette.linkColor = ThemeUtils.getStringColor("TEXT_LINK", "#000000");
		palette.keywordColor = ThemeUtils.getStringColor("SYNTAX_KEYWORD", "#000000");
		palette.commentColor = ThemeUtils.getStringColor("SYNTAX_COMMENT", "#000000");
		palette.stringColor = ThemeUtils.getStringColor("SYNTAX_STRING", "#000000");
		palette.symbolColor = ThemeUtils.getStringColor("SYNTAX_SYMBOL", "#000000");
		palette.attrColor = ThemeUtils.getStringColor("SYNTAX_ATTR", "#000000");
		palette.attrValueColor = ThemeUtils.getStringColor("SYNTAX_ATTR_VALUE", "#000000");
		palette.typeColor = palette.attrColor;

		// Builds the CSS block stored in palette.customStyle and later inserted into every page by
		// loadStyledBody. The list-item rule is completed with attrColor and italics on the next
		// step.
		final StringBuilder sb = new StringBuilder();

		sb.append("<style>body{background-color:");
		sb.append(palette.pageBackground);
		sb.append("}a{color:");
		sb.append(palette.linkColor);
		sb.append(";text-decoration:none}p{color:");
		sb.append(palette.stringColor);
		sb.append("}h1{font-weight:bold;font-size:140%;color:");
		sb.append(palette.keywordColor);
		sb.append("}h2{font-weight:bold;font-size:120%;color:");
		sb.append(palette.keywordColor);
		sb.append("}h3{font-weight:bold;font-size:100%;");
		sb.append("color:");
		sb.append(palette.keywordColor);
		sb.append("}table{border:0.01em solid ");
		sb.append(palette.symbolColor);
		sb.append(";border-style:none;border-collapse:collapse;");
		sb.append("border-spacing:0;table-layout:auto}th,td{border:0.01em solid ");
		sb.append(palette.symbolColor);
		sb.append(";width:auto;padding:4px 10px;overflow:hidden;color:");
		sb.append(palette.stringColor);
		sb.append("}ol,ul{display:block;list-style-type:disk;padding:0 20px 0 20px}li{color:");

		palette.customStyle = StringConcat.appendAndBuild(sb, palette.attrColor, ";font-style:italic}</style>");
		// skinColor is the page background parsed to an int, used by setCustomSkin(true).
		palette.skinColor = ColorMath.parseColor(1001, palette.pageBackground);

		// Starts with the near-transparent background rather than the skin colour.
		setCustomSkin(false);
	}

	/**
	 * Repeating the current query steps to the next match in the given direction. A new query is
	 * stored and searched with findAllAsync on JellyBean and later. On older versions it uses the
	 * synchronous findAll and then reflectively calls setFindIsUp, ignoring any failure of that
	 * call.
	 */
	public final void findText(String sOld, boolean down) {
		final String sNew = sOld;

		if (lastSearch.equals(sNew)) {
			super.findNext(down);
			return;
		}

		lastSearch = sNew;
		AppLogger.debugTagged("WebView", "Searching for ".concat(sNew));

		if (DeviceInfo.isJellyBean()) {
			findAllAsync(sNew);
			return;
		}

		findAll(sNew);

		try {
			WebView.class.getMethod("setFindIsUp", Boolean.TYPE).invoke(this, Boolean.TRUE);
		} catch (Throwable ignored) {}
	}

	@Override
	public final void loadData(String data, String mimeType, String encoding) {
		// Raw loadData is refused outright, so content must go through loadDataWithBaseURL,
		// loadStyledBody, renderXmlStream or a URL load.
		AppLogger.errorTagged("WebView", "loadData is not supported!");
		throw new RuntimeException();
	}

	/**
	 * Defers the load by 100 ms on the main handler.
	 */
	@Override
	public final void loadDataWithBaseURL(final String tag2, final String data2, final String mime2, final String encode2, final String his2) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				// Arguments are reordered for loadHtml. The base URL goes into its base slot and
				// the encoding into its tag slot. loadHtml records the tag as lastUrl and passes
				// it to the platform as the encoding.
				loadHtml(encode2, tag2, data2, mime2, his2);
			}
		}, 100);
	}

	/**
	 * Returns without loading after destroy(). A null or empty mimeType falls back to
	 * "text/plain".
	 */
	public final void loadHtml(String tag, String base, String data, String mimeType, String his) {
		if (destroyed) return;
		lastUrl = tag;
		super.loadDataWithBaseURL(base, data, StringUtils2.isEmpty(mimeType) ? "text/plain" : mimeType, tag, his);
	}

	/**
	 * Loads immediately, without the delay used by loadUrl(String), but still skips the load once
	 * destroyed and records tag as lastUrl.
	 */
	public final void loadUrlTagged(String tag, String str) {
		if (destroyed) return;
		lastUrl = tag;
		super.loadUrl(str);
	}

	public final void loadDelayed(final String url, final String data) {
		// Posts a DispatchRunnable2 holding this view, data and url to run after 100 ms.
		mainHandler.postDelayed(new DispatchRunnable2(this, data, url, (byte)0x16), 100);
	}

	@Override
	public final void clearMatches() {
		super.clearMatches();
		// Resetting lastSearch makes the next findText start a new search even for the same text.
		lastSearch = "";
	}

	/**
	 * Writes the XML stream into "<id>.htm" in the code editor directory and then loads that file.
	 * A later call with the same id overwrites the earlier page.
	 */
	public final void renderXmlStream(String title, InputStream stream, String charset, int id) {
		final WebPalette palette = this.palette;
		final File jsFile = vkBeautifyFile;

		try {
			// vkbeautify.js is unpacked from a gzipped theme asset only when the file is not
			// already valid. An extraction failure is only logged, and rendering continues.
			if (!ThreadUtils.isValidFile(jsFile)) {
				IoUtils3.copyToStream(new GZIPInputStream(ThemeUtils.openThemeStream("data/vkbeautify", false)), SdFileSystem.openOutput(jsFile, false), 131072);
			}
		} catch (Throwable th) {
			AppLogger.errorFormat("WebView", "WEB_XML", StringUtils2.describeError(th));
		}

		final InputStream aStream = stream;

		final File targetFile = new File(AppUtils2.getCodeEditorDir(), StringConcat.concat(id, ".htm"));

		// The header ends by opening a text/xml script element, so the escaped XML written next
		// sits inside it unparsed. At load, updateText reads its innerHTML, decodes the entities
		// through a textarea, beautifies the text with vkbeautify.xml, re-escapes it, turns
		// newlines into <br> and places the result in the pre element with id "xml".
		final String header = (new StringBuilder())
				.append("<html><head><title>")
				.append(title)
				.append("</title><script src=\"./vkbeautify.js\"></script>\n")
				.append("<style>.pln{color:").append(palette.stringColor)
				.append("}@media screen{.str{color:").append(palette.stringColor)
				.append("}.kwd{color:").append(palette.keywordColor)
				.append("}.com{color:").append(palette.commentColor)
				.append("}.typ{color:").append(palette.typeColor)
				.append("}.lit{color:").append(palette.attrColor)
				.append("}.pun,.opn,.clo{color:").append(palette.symbolColor)
				.append("}.tag{color:").append(palette.keywordColor)
				.append("}.atn{color:").append(palette.attrColor)
				.append("}.atv{color:").append(palette.attrValueColor)
				.append("}.dec,.var{color:").append(palette.symbolColor)
				.append("}.fun{color:#656aa9}}@media print,projection{.str{color:").append(palette.stringColor)
				.append("}.kwd{color:").append(palette.keywordColor)
				.append(";font-weight:bold}.com{color:").append(palette.commentColor)
				.append(";font-style:italic}.typ{color:").append(palette.typeColor)
				.append(";font-weight:bold}.lit{color:").append(palette.attrValueColor)
				.append("}.pun,.opn,.clo{color:").append(palette.symbolColor)
				.append("}.tag{color:").append(palette.keywordColor)
				.append(";font-weight:bold}.atn{color:").append(palette.attrColor)
				.append("}.atv{color:").append(palette.attrValueColor)
				.append("}}pre.prettyprint{}ol.linenums{margin-top:0;margin-bottom:0}li.L0,li.L1,li.L2,li.L3,li.L5,li.L6,li.L7,li.L8{list-style-type:none}li.L1,li.L3,li.L5,li.L7,li.L9{background:#656aa9}")
				.append("</style>\n")
				.append("<script>var pr_amp=/&/g,pr_lt=/</g,pr_gt=/>/g,pr_quot=/\\\"/g;function textToHtml(e){")
				.append("return e.replace(pr_amp,\"&amp;\").replace(pr_lt,\"&lt;\").replace(pr_gt,\"&gt;\")}")
				.append("function htmlToText(e){var t=document.createElement(\"textarea\");return t.innerHTML=e,t.value}")
				.append("function updateText(){var e=")
				.append("textToHtml(vkbeautify.xml(htmlToText(document.getElementById(\"xml2\").innerHTML))),")
				.append("t=new RegExp(\"\\n\",\"g\");")
				.append("document.getElementById(\"xml\").innerHTML=e.replace(t,\"<br>\")}</script>\n")
				.append("<script type=\"text/xml\" id=\"xml2\">")
				.toString();

		BufferingOutputStream ao = null;
		BufferedReader textReader = null;
		BufferedWriter writer = null;

		try {
			ao = SdFileSystem.openOutput(targetFile, false);
			textReader = new BufferedReader(new InputStreamReader(aStream, charset), 131072);

			writer = new BufferedWriter(new OutputStreamWriter(ao, charset), 131072);
			// The same charset is used to decode the input stream and to encode the output file.
			writer.write(header, 0, header.length());

			int len = 0;
			final char[] readBuf = new char[131072];

			// The input is read in chunks of 131072 characters until end of stream, and each chunk
			// is escaped as it is written.
			while ((len = textReader.read(readBuf, 0, 131072)) >= 0) {
				writeEscaped(writer, readBuf, len);
			}

			// String.format places pageBackground in the bgcolor attribute of the footer.
			final String footer = String.format(PAGE_TEMPLATE, new Object[] { palette.pageBackground });
			writer.write(footer, 0, footer.length());

		} catch (Throwable th2) {
			AppLogger.errorFormat("WebView", "WEB_XML", StringUtils2.describeError(th2));
		} finally {
			// The writer is closed first so its buffer is flushed into ao before ao is closed. The
			// source stream is always closed, even if writing failed.
			IoUtils.closeQuietly(writer);
			IoUtils.closeQuietly(ao);
			IoUtils.closeQuietly(textReader);
			IoUtils.closeQuietly(aStream);
		}

		// The file is loaded even when writing failed, in which case the page may be incomplete.
		loadDelayed(IoUtils.toFileUri(targetFile.getPath()), charset);
	}

	/**
	 * Replaces &, < and > with entities and copies every other character, so "a<b" is written as
	 * "a&lt;b". Only the first len characters of buf are used.
	 */
	private static void writeEscaped(BufferedWriter w, char[] buf, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			final char c = buf[i];
			if (c == '&') w.write("&amp;");
			else if (c == '<') w.write("&lt;");
			else if (c == '>') w.write("&gt;");
			else w.write(c);
		}
	}

	/**
	 * Wraps body in a page carrying palette.customStyle and the title, and loads it through the
	 * delayed loadDataWithBaseURL. When isText is true, body is plain text and is first converted
	 * to HTML from a SpannableString, using AndroidCompat.spannedToHtml on Nougat and later and
	 * Html.toHtml before that.
	 */
	public final void loadStyledBody(final String baseUrl, final String title, String body, final String mimeType, final String encoding, final String historyUrl, final boolean isText) {
		final StringBuilder sb = new StringBuilder();

		sb.append("<!DOCTYPE html><html><head>");
		sb.append(palette.customStyle);
		sb.append("</head><title>");
		sb.append(title);
		sb.append("</title><body><div>");

		if (isText) {
			SpannableString chars = new SpannableString(body);
			body = DeviceInfo.isNougat() ? AndroidCompat.spannedToHtml(chars) : Html.toHtml(chars);
		}

		loadDataWithBaseURL(baseUrl, StringConcat.appendAndBuild(sb, body, "</div></body></html>"), mimeType, encoding, historyUrl);
	}

	@Override
	public final void destroy() {
		// The flag is set before the platform teardown so that delayed loads arriving afterwards
		// return early.
		destroyed = true;
		clearCache(true);
		clearHistory();
		super.destroy();
	}

	@Override
	public final void loadUrl(final String str) {
		// A plain URL load goes through the same 100 ms delayed path with null data.
		loadDelayed(str, null);
	}

	@Override
	public final void loadUrl(String val, Map<String, String> map) {
		// The background is reset to near-transparent on each header-carrying load, replacing any
		// custom skin colour.
		setBackgroundColor(TRANSPARENT);
		super.loadUrl(val, map);
	}

	public void setWebViewClient(ContentWebClient client) {
		// Registers the client with the platform and keeps the typed reference for later use.
		setWebViewClient((WebViewClient) client);
		webViewClient = client;
	}

	public void setOnEventListener(libs.FindListener listener) {
		eventListener = listener;
	}

	public String getCustomStyle() {
		return palette.customStyle;
	}

	public void setUseWideViewPort(boolean enabled) {
		getSettings().setUseWideViewPort(enabled);
	}

	public void setCustomSkin(boolean enabled) {
		customSkin = enabled;
		// true uses the parsed page background; false uses TRANSPARENT.
		setBackgroundColor(enabled ? palette.skinColor : TRANSPARENT);
	}

	@Override
	public float getScale() {
		return super.getScale();
	}

	@Override
	public final void onScrollChanged(int l, int t, int oldl, int oldt) {
		final FastScrollBar fastScrollBar = scrollThumb;
		// While the thumb is being dragged, the method returns before super.onScrollChanged, so
		// the drag alone sets the thumb position.
		if (fastScrollBar.dragging) {
			return;
		}
		final float contentHeight = getContentHeight();
		// The thumb gets the fraction of the scrollable range. For example, with scale 1, content
		// height 3000 and view height 1000, t = 1000 gives 1000 / 2000 = 0.5.
		fastScrollBar.setScroll((float)t / (getScale() * contentHeight - this.getMeasuredHeight()));
		// Each scroll posts the hide task again for one second later.
		fastScrollBar.handler.postDelayed(fastScrollBar.hideTask, 1000L);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Records thumbHidden and, when a layout is given, finds its circle view and shows it. Returns
	 * scrollThumb so the caller can place it.
	 */
	public final FastScrollBar attachToLayout(final ViewGroup nullable, final boolean thumbHidden) {
		this.thumbHidden = thumbHidden;
		if (nullable != null) {
			this.circleView = (MiCircleView) nullable.findViewById(R.id.circle_view);
			final MiCircleView circleView = this.circleView;
			if (circleView != null) {
				circleView.show();
			}
		}
		return this.scrollThumb;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action == MotionEvent.ACTION_MOVE) {
			getScrollY();
		}
		return super.onTouchEvent(event);
	}

	public String getJqueryPath() {
		try {
			// jquery.js is unpacked from a gzipped theme asset once and then reused from the app
			// files directory, and a file URI to it is returned.
			final File file = AppUtils2.getFilesFile("jquery.js");
			if (!file.exists()) {
				IoUtils3.copyToStream(new GZIPInputStream(ThemeUtils.openThemeStream("data/jquery", false)), SdFileSystem.openOutput(file, false), 131072);
			}
			return IoUtils.toFileUri(file.getPath());
		} catch (Throwable ignored) {
			// On any failure the message is passed to LongReducer.throwNullPointer; null is
			// returned only if that call returns.
			LongReducer.throwNullPointer("JQUERY NULL!");
		}
		return null;
	}
}
