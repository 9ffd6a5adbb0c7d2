/*
 * Shows one file inside a web view and picks a way to render it from the file's extension and MIME
 * type. onCreate reads the stored viewer settings, builds the web view, its find bar and its
 * scroll bar, and then passes the launching intent to handleIntent. onNewIntent sends later
 * intents to handleIntent too. handleIntent hands the path and intent to a task on a fresh
 * InterruptibleThread. loadContent resolves the entry, restores the saved page and scroll
 * position, and then runs exactly one format branch; any throwable shows a localized failure page.
 * The current page and scroll position are stored per entry id in the activity's preferences,
 * while encoding, orientation and fullscreen go through SettingsStore via savePrefs and readPref.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenbemex.AppImpl;

import exceptions.NotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import libs.MessageDialog;
import libs.ReaderHolder;
import libs.BinaryXmlDecoder;
import libs.MultiCallback;
import libs.Addon;
import libs.Addons;
import libs.FileSystemAdapter;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ByteStream;
import libs.ThemeConfig;
import libs.StringCallback;
import libs.TaskRunnable;
import libs.PeekStream;
import libs.PathUtils;
import libs.FastScrollBar;
import libs.ViewOptions;
import libs.LocaleHelper;
import libs.ThreadUtils;
import libs.MarkdownRenderer;
import libs.DefaultAuth;
import libs.PaletteQuantizer;
import libs.CryptoStreams;
import libs.IoRuntimeException;
import libs.IoUtils;
import libs.MimeTypes;
import libs.AppUtils;
import libs.StringBuilders;
import libs.PdfDocumentBridge;
import libs.MenuItemAdapter;
import libs.SdFileSystem;
import libs.DocumentConverter;
import libs.ContentPages;
import libs.TocClickListener;
import libs.LinkInfo;
import libs.ParseResult;
import libs.CodeWebView;
import libs.SettingsStore;
import libs.ArchiveProvider;
import libs.ListEntry;
import libs.FileEntry7;
import libs.StringUtils;
import libs.RenameTask;
import libs.Init;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.AppUtils2;
import libs.MediaMetadataHelper;
import libs.Charsets;
import libs.Dimens2;
import libs.ThemeUtils;
import libs.StringUtils2;
import libs.MenuClickListener;
import libs.AppLogger;
import libs.IntentHelper;
import libs.ResourceIds;
import libs.InterruptibleThread;
import libs.ItemClickListener;
import libs.IoUtils3;
import libs.AbstractKeyAgreement;
import libs.AbstractFileSystem;
import libs.LimbOps;
import libs.AppUtils4;
import libs.ActivityTask3;

public class ContentViewerActivity extends ToolbarActivity {

	private static final String LOG_TAG = "ContentViewerAct";	
	/**
	 * Key of the page being shown inside a multi-page document (chm or xlsx branches); saved as
	 * "PAGE" plus the entry id and replaced by the first page when the saved key is no longer
	 * present.
	 */
	public String currentPage;	
	/**
	 * Thread running the latest load request; it is interrupted when a new intent arrives or the
	 * activity is destroyed.
	 */
	public InterruptibleThread loadThread;
	/**
	 * Entry resolved by loadContent; it stays null until a path resolves, and saveState does
	 * nothing while it is null.
	 */
	public FileEntry7 currentEntry;
	public String contentUrl;
	public PdfDocumentBridge pdfReader;
	/**
	 * Page map taken from the document converter in the convertible-extension branch.
	 */
	public LinkedHashMap extractedPages;
	
	public Charset charset;
	
	public String mimeType;
	public String extension;

	public Object pdfDocument;
	
	/**
	 * Saved scroll offset for currentPage, read in restoreState and reset to 0 whenever a
	 * different first page is chosen.
	 */
	public int scrollPosition;
	/**
	 * Temporary directory holding converted output for the current file; onDestroy hands it to
	 * SdFileSystem.cleanup.
	 */
	public File workDir;
	/**
	 * Text decoded from binary XML in the xml branch.
	 */
	public String xmlEncoding;
	
	public ViewGroup findLayout;
	public CodeWebView webView;
	public EditText findBox;

	
	public static final int FLAG_NONE = 0;

	/**
	 * Maps lower-cased paths to entries; the chm and maff parsers fill it, and so does the
	 * fallback branch, which adds the current file under its path without a leading slash.
	 */
	public final LinkedHashMap entryIndex = new LinkedHashMap();

	public final MenuClickListener menuItemListener = new MenuClickListener(this, (byte) 1);
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView(true, ResourceIds.page_html_viewer);
		setTitle(LocaleHelper.getString(R.string.html_viewer));		
		styleTitleViews(0xFF000000);

		setupBackButton();
		setupOverflowButton();
		
		// Viewer settings are read before the web view exists. Charsets.DEFAULT is passed
		// as the fallback when the stored encoding cannot be parsed.
		setFullScreen(Boolean.parseBoolean(readPref("fullscreen", "true")));
		// Assigns the inherited orientation field and applies it in one step, so savePrefs later
		// writes back the same value.
		updateOrientationTracker(orientation = Integer.parseInt(readPref("orientation", "0")));	
		charset = Charsets.forName(readPref("encoding", Charsets.DEFAULT.name()), Charsets.DEFAULT);

		webView = ViewUtils.createWebView(this);
		// Without a web view nothing else can work, so the activity finishes before the find bar
		// or intent handling are set up.
		if (null == webView) {
			finishSafely();
			return;
		}
		
		// Index 0 puts the web view beneath the container's other children, so the find bar and
		// scroll bar stay on top.
		contentContainer.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		webView.setCustomSkin(true);
		
		findLayout = (ViewGroup) findViewById(R.id.find_layout);

		ImageView findNext = (ImageView) findViewById(R.id.find_next);
		findNext.setTag(LocaleHelper.getString(R.string.next));
		findNext.setImageDrawable(ThemeUtils.tintDrawable(0xFFFFFFFF, ThemeUtils.getDrawable(IconRes.icon_arrow_right, false, false)));		
		findNext.setScaleType(ImageView.ScaleType.CENTER);
		findNext.setOnClickListener(this);			

		ImageView findClose = (ImageView) findViewById(R.id.find_close);
		findClose.setTag(LocaleHelper.getString(R.string.back));
		findClose.setImageDrawable(ThemeUtils.tintDrawable(0xFFFFFFFF, ThemeUtils.getDrawable(IconRes.icon_find_clear, false, false)));		
		findClose.setScaleType(ImageView.ScaleType.CENTER);
		findClose.setOnClickListener(this);
		
		findBox = (EditText) findViewById(R.id.find_box);		
		ViewUtils.setupInput(findBox, null);
		findBox.setHint(LocaleHelper.getString(R.string.find));	
		findBox.setHintTextColor(0xFFFFFFFF);
		findBox.setTextColor(0xFFFFFFFF);		
		
		// attachToLayout returns the fast scroll bar view, which is added at the right edge with
		// FastScrollBar.thumbSize as its height.
		contentContainer.addView(webView.attachToLayout(contentContainer, false), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FastScrollBar.thumbSize, Gravity.RIGHT));

		
        webView.setWebViewClient(new FileSystemAdapter(this, (byte) 0));
        webView.setOnEventListener(new Init(this, (byte) 9));
        
        // Uses the same charset name that every load call passes, so pages without their own
        // declared encoding are decoded the same way.
        webView.getSettings().setDefaultTextEncodingName(charset.name());
        
        handleIntent(getIntent());
    }
	
	@Override
    public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	
	@Override
	public final void onPause() {
		// State is saved before super.onPause so the page and scroll position are written while
		// the web view still exists.
		saveState();
		super.onPause();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		saveState();
		super.onSaveInstanceState(outState, outPersistentState);
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		if (null != webView) {
			// Order matters here: the view leaves the layout, stops loading, drops its page and is
			// destroyed, and the field is then nulled so the load error path sees it as gone.
			contentContainer.removeView(webView);
			webView.stopLoading();
			webView.loadDelayed("about:blank", null);
			webView.destroy();
			webView = null;
		}
		
		// Interrupting lets a running load see thread.isInterrupted() and return before it touches
		// the destroyed view.
		if (null != loadThread && !loadThread.isInterrupted()) {
			loadThread.interrupt();
        }
		
		SdFileSystem.cleanup(workDir, false);
    }
	
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
    	switch (keyCode) {
 	    	// Back first closes a visible find bar, then steps back in web history, and only after
 	    	// that falls through to the normal back action; each case consumes the key.
 	    	case KeyEvent.KEYCODE_BACK: {
 	    		if (null != findLayout && findLayout.getVisibility() == View.VISIBLE) {
 	 				if (null != findLayout) {
 						webView.clearMatches();
 						findLayout.setVisibility(View.GONE);
 	 				}
 	                return true; 
 	    		} else if (webView.canGoBack()) {
 					webView.goBack();
 	                return true;
 				} else {
 					onBackPressed();
 				}
 	    		return true;
 	    	}
 	    	case KeyEvent.KEYCODE_ENTER: {
 	    		// Returning false for an empty query lets Enter pass through to other handlers.
 	    		if (StringUtils2.isEmpty(findBox.getText())) return false;
 	    		
 	    		refreshBrowser();

 	    		// The find box is disabled while the search is started and is re-enabled only on
 	    		// devices where DeviceInfo.isInputReenabled holds.
 	    		findBox.setEnabled(false);
 	    		
 	    		webView.findText("" + findBox.getText(), true);
 	    		
 	    		if (DeviceInfo.isInputReenabled()) {
	 	    		findBox.setEnabled(true);
 	    		}
 	    		
 	    		return true;
 	    	}
    	}
    	return false;
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.overflow) {
			onMoreMenuClick(view);
		} else if (view.getId() == R.id.toggle) {
			onBackPressed();
		} else if (view.getId() == R.id.find_next) {
			// Runs the same forward search as Enter, with the current find box text.
			webView.findText("" + findBox.getText(), true);
		} else if (view.getId() == R.id.find_close && null != findLayout) {
			// Closing the find bar also clears the highlighted matches.
			webView.clearMatches();
			findLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onMoreMenuClick(View anchor) {
    	ArrayList<ListEntry> menuItems = PathUtils.loadMenuItems(this, R.menu.viewer_html);
    	Drawable checkOn = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
    	Drawable checkOff = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
     	    
    	// An explicit iterator is used so the print entry can be removed during the loop without a
    	// ConcurrentModificationException.
    	for (final Iterator<ListEntry> iterator = menuItems.iterator(); iterator.hasNext();) {
			final ListEntry entry = iterator.next();

			if (entry.itemId == R.id.menu_fullscreen) {
				// The fullscreen entry shows a check icon that matches the current fullscreen
				// flag.
				entry.icon = fullScreen ? checkOn : checkOff;
				entry.setChecked(fullScreen);
			} else if (entry.itemId == R.id.menu_add_to) {
				entry.title = entry.getTitle() + " " + LocaleHelper.getString(R.string.home_screen);
			} else if (entry.itemId == R.id.menu_orientation_by || entry.itemId == R.id.menu_find) {
				StringBuilder sb = new StringBuilder();
				// These two entries get their titles rebuilt by StringUtils.buildTitle with a
				// trailing "…".
				entry.title = StringUtils.buildTitle(entry, sb, "…");
			} else if (entry.itemId == R.id.menu_print) {
				// Print is dropped from the menu when the device reports no print support.
				if (!DeviceInfo.isPrintSupported()) {
					iterator.remove();
				}
			}
		}
    	
		MenuItemAdapter adapter = new MenuItemAdapter(this, menuItems, Dimens2.popup_item_height, 0);
		popup.setAdapter(adapter);
		popup.setItemClickListener(menuItemListener);
		popup.show(anchor);
    }

	
	public final void handleIntent(final Intent intent) {
		final Uri uri = ViewUtils.extractUri(intent);
		
		// An intent without a resolvable URI leaves the current content and any running load as
		// they are.
		if (null == uri) {
			return;
		}
		
		AppLogger.info(LOG_TAG, "Uri: " + uri);		
		
		final String path = AppUtils2.uriToPath(uri);		
		// Any earlier load is interrupted first, so only the newest request should keep rendering.
		if (null != loadThread && !loadThread.isInterrupted()) {
			loadThread.interrupt();
        }
		loadThread = new InterruptibleThread(new RenameTask(this, path, intent, (byte) 3));
		loadThread.start();
	}
		
	
	public final void loadContent(final Intent intent, final String path) {
		// The running thread is captured so that, after restoring state, the load can see whether
		// it has been superseded.
		final Thread thread = Thread.currentThread();
		
		try {
			currentEntry = PathUtils.getEntry(path);

            // The thrown exception is caught by the handler at the bottom of this method, which
            // shows the failure page.
            if (null == currentEntry) {
            	throw new NullPointerException("Couldn't read the file!");
            }

			// For a name that ends in an archive extension, the entry with that extension stripped
			// is used if it exists; if not, the archive itself is shown.
			if (MimeTypes.ARCHIVE_EXTENSIONS.contains(currentEntry.extension.toLowerCase(Locale.ROOT))) {
				FileEntry7 overNamed = PathUtils.getEntry(StringUtils2.stripExtension(currentEntry.path));
				if (null != overNamed) {
					currentEntry = overNamed;
				}
			}

            contentUrl = BaseActivity.resolvePath(intent, currentEntry);
            
            runOnUiThread(new ActivityTask3(this, (byte) 2));
                        
            // Needs currentEntry to be set, because the saved page and position are keyed by its
            // id.
            restoreState();            
            
            // Returns without rendering when handleIntent or onDestroy has interrupted this
            // thread.
            if (thread.isInterrupted()) {
        		return;
        	}
            
            // Element 0 is the MIME type and element 1 is the extension.
            final String[] mineAndExt = resolveMimeInfo(intent, currentEntry);
    		mimeType = mineAndExt[0];
    		extension = mineAndExt[1];
            
            // KML is converted to a page by ContentPages and loaded with the custom skin turned
            // off.
            if ("kml".equals(extension)) {
            	final String kmlStr = ContentPages.convertKml(currentEntry.openStream(0L));            	
            	webView.setCustomSkin(false);
            	webView.loadDelayed(IoUtils.toUrl(kmlStr), charset.name());
	        	return;
            } else if ("chm".equals(extension)) {
            	final Addon addon = Addons.archive;
    			// Without the archive addon the user is prompted to update, and the thrown
    			// exception leads to the failure page.
    			if (!addon.isInstalled()) {
    				addon.promptUpdate();
    				throw new NotSupportedException("Archive addon not found!");
    			} 
    			
    			LinkedHashMap<String, LinkInfo> pages = ContentPages.parseChm(currentEntry, charset.name(), entryIndex);
    						
				// Keys in pages are matched against the lower-cased saved page. An empty or stale
				// page falls back to the first key with scroll 0, and an empty map makes next()
				// throw, which also ends at the failure page.
				if (StringUtils2.isEmpty(currentPage) || !pages.containsKey(currentPage.toLowerCase(Locale.ROOT))) {
					currentPage = pages.keySet().iterator().next();
					scrollPosition = 0;
				}
            	
	    		webView.setCustomSkin(false);				
	    		webView.loadDelayed(IoUtils.toUrl(currentPage), charset.name());
	    		showTocMap(pages);
	        	return; 				    			
    		} else if ("application/x-maff".equals(mimeType)) {
	    		final String pageString = ContentPages.parseMaff(currentEntry, entryIndex);
	    		
	    		webView.setCustomSkin(false);
				webView.loadDelayed(IoUtils.toUrl(pageString), charset.name());
				
	    		return;
			} else if ("text/markdown".contains(mimeType)) {
				String str = ThreadUtils.readAllText(currentEntry.openStream(0L), charset, 16384, -1, null);
				String html = new MarkdownRenderer().toHtml(str);				
				webView.loadDataWithBaseURL("md://", html, "text/html", charset.name(), null);
				return;
			} else if (MimeTypes.CONVERTIBLE_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT))) {
				// The directory name joins the base name and the last-modified value, so a file
				// with base name report and last-modified 1234 uses "report-1234", and a changed
				// file gets a new directory.
				workDir = new File(AppUtils2.getTempDir(), currentEntry.getBaseName() + "-" + currentEntry.getLastModified());
				SdFileSystem.ensureDir(workDir);
								
				File target = new File(workDir, "tmp" + currentEntry.id);
				// Any earlier output for this entry id is deleted before converting, and the
				// finally block removes it again even if conversion throws.
				SdFileSystem.deleteQuietly(target);
	
				try {
					DocumentConverter converter = new DocumentConverter(currentEntry.openStream(0L), workDir);
					converter.convert(extension, target, LocaleHelper.getString(R.string.to), LocaleHelper.getString(R.string.date));
					extractedPages = (LinkedHashMap) converter.pages;
					
					webView.setCustomSkin(false);  		
					webView.loadDelayed(IoUtils.toUrl((String) converter.outputPath), charset.name());
				} finally {
					SdFileSystem.cleanup(target, false);
				}
				
				return;
			} else if ("gpg".equals(extension)) {
				final InputStream fis = currentEntry.openStream(0L);
				final String password = MessageDialog.askText(this, LocaleHelper.getString(R.string.enter_key), null, R.string.enter_key, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, LocaleHelper.getString(R.string.ok), LocaleHelper.getString(R.string.cancel));
				// A null password closes the opened stream and finishes the activity without
				// rendering anything.
				if (null == password) {
					IoUtils.closeQuietly(fis);
	            	finish();
	            	return;
	            }
				
				// Decrypted text is read in chunks and shown as styled plain text.
				final String decrypted = ThreadUtils.readAllTextChunk(CryptoStreams.openDecrypted(fis, password.toCharArray()), 16384);				
				webView.setCustomSkin(false);				
				webView.loadStyledBody(null, contentUrl, decrypted, "text/plain", charset.name(), null, true);
				return;
			} else if ("pdf".equals(extension)) {				
				// Without the PDF addon the activity finishes and posts a TaskRunnable to the main
				// handler with a 200 ms delay.
				if (!Addons.pdf.isInstalled()) {
					finish();
					AppUtils4.mainHandler().postDelayed(new TaskRunnable((byte) 1), 200L);
					return;
				}
				
				pdfReader = new PdfDocumentBridge();
				pdfDocument = pdfReader.createDocument(getBaseContext(), mimeType);
				
				List<Object[]> tocList = pdfReader.getToc(pdfDocument);
				
				webView.setCustomSkin(false);  		
				showTocPopup(tocList);
				return;
			} else if ("lnk".equals(extension)) {	
				// The whole shortcut file is read into memory before parsing.
				final byte[] header = ThreadUtils.readAllBytes(currentEntry.openStream(0L), currentEntry.getSize());
				
				boolean isDir;
				boolean isAbsPath;
				String basePath;
				// Reads the target path from the Windows shortcut header and its link info block
				try {
					// Files under 100 bytes are rejected before any offsets are read.
					if (header.length < 100) {
						throw new ParseException("Small size!", 0);
					}
					
					int headerSize = 0x4c;
					// Combines the short at offset 2 (high half) with the short at offset 0 (low
					// half); the result must equal the header size.
					if (header.length < 32 || (DeviceInfo.readShort(2, header) << 16 | DeviceInfo.readShort(0, header)) != 0x4c) {
						throw new ParseException("Invalid shortcut; magic is missing", 0);
					}
					int flags = header[0x14];
					isDir = (header[0x18] & 0x10) > 0;
					int targetOffset = 0;
					// When bit 0x01 of the flags byte is set, a block whose length is stored at
					// 0x4c, plus 2 bytes for that length field, is skipped. For example, a stored
					// length of 20 gives rightOffset 0x4c + 22 = 98.
					if ((flags & 0x01) > 0) {
						targetOffset = DeviceInfo.readShort(0x4c, header) + 2;
					}
					int rightOffset = headerSize + targetOffset;
					int basePathType = header[rightOffset + 0x08];
					// Bit 0x02 of the byte at rightOffset + 0x08 picks the path form: when it is
					// clear, the local path at its stored offset is used, and when it is set, the
					// network name is joined to the suffix with a backslash.
					isAbsPath = (basePathType & 0x02) == 0;
					int pathSuffixOffset = header[rightOffset + 0x18];
					String pathSuffix = DeviceInfo.readString(rightOffset + pathSuffixOffset, header);
					if (isAbsPath) {
						int absolutePathOffset = header[rightOffset + 0x10];
						basePath = DeviceInfo.readString(rightOffset + absolutePathOffset, header).concat(pathSuffix);
					} else {
						int networkLinkOffset = rightOffset + header[rightOffset + 0x14];
						basePath = DeviceInfo.readString(networkLinkOffset + header[networkLinkOffset + 0x08], header) + "\\" + pathSuffix;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new ParseException("Could not be parsed, probably not a valid WindowsShortcut", 0);
				}
				// Backslashes become slashes and the first ":/" becomes "$/", so C:\dir\a.txt
				// turns into C$/dir/a.txt.
				final String targetPath = basePath.replace("\\", "/").replaceFirst("\\:\\/", "\\$/");
				final String parsedText = "Path: " + targetPath + "\nDir: " + isDir + "\nLocal: " + isAbsPath;
				
				webView.loadStyledBody(null, contentUrl, parsedText, "text/plain", charset.name(), null, true);
				return;
			} else if ("xlsx".equals(extension)) {				
				workDir = new File(AppUtils2.getTempDir(), "xlsx-" + currentEntry.getLastModified());
				// The directory is emptied and then recreated, so sheets from an earlier load of
				// the same timestamp do not remain.
				SdFileSystem.cleanDir(workDir);
				SdFileSystem.ensureDir(workDir);
				
				final AbstractFileSystem zipProvider = new ArchiveProvider(false, currentEntry, currentEntry.getPath(), currentEntry.getFileSystem(), null);
				final HashMap entries = new HashMap();				
				
				final String entryPath = currentEntry.getPath();
				// The callback collects the archive's listing into the entries map that the xlsx
				// converter reads.
				zipProvider.listEntries(entryPath, new StringCallback(entries, entryPath, (byte) 1));
				
				final ArrayList<String> pages = new ArrayList<String>();		
				final ArrayList<String> pinFiles = new ArrayList<String>();
				
				// Conversion fills pages with the generated page paths and pinFiles with names at
				// matching positions.
				ContentPages.convertXlsx(new PaletteQuantizer(this, entries, pinFiles, pages));
	            
                // A saved page is kept only if it is in the list; otherwise the first page is
                // used, and an empty list makes get(0) throw, which leads to the failure page.
                if (StringUtils2.isEmpty(currentPage) || !pages.contains(currentPage.toLowerCase(Locale.ROOT))) {
	                currentPage = pages.get(0);
	                scrollPosition = 0;
				}
				
				webView.loadDelayed(IoUtils.toUrl(currentPage), charset.name());	
			    showTocFromLists(pages, pinFiles);
	            return;
			} else if ("doc".equals(extension)) {
				workDir = new File(AppUtils2.getTempDir(), "doc-" + currentEntry.getLastModified());
				SdFileSystem.cleanDir(workDir);
				SdFileSystem.ensureDir(workDir);
				
				final File index = new File(workDir, "index.html");
				String html = "";
				IoUtils3.writeText(html, SdFileSystem.openForWrite(index, false), charset);

				webView.detachOnDestroy = true;
				webView.loadDelayed(IoUtils.toUrl(index.getPath()), charset.name());	
				return;
			} else if ("docx".equals(extension)) {
				workDir = new File(AppUtils2.getTempDir(), "docx-" + currentEntry.getLastModified());
				SdFileSystem.cleanDir(workDir);
				SdFileSystem.ensureDir(workDir);

				// The .docx body is wrapped with the web view's custom style and written as
				// index.html, which is then loaded by URL.
				final String html = buildHtmlDocument(currentEntry, contentUrl, workDir, webView.getCustomStyle());
				final File index = new File(workDir, "index.html");
				IoUtils3.writeText(html, SdFileSystem.openForWrite(index, false), charset);

				webView.detachOnDestroy = true;
				webView.loadDelayed(IoUtils.toUrl(index.getPath()), charset.name());	
				return;
			} else if (!"text/html".equals(mimeType) && MimeTypes.isViewable(extension)) {
				// Takes half the memory limit, capped at 1024 KiB on large-heap devices or 256 KiB
				// otherwise; for example, a limit of 200 MiB without a large heap gives min(100
				// MiB, 262144) = 262144 bytes.
				final long byteLimit = Math.min(DeviceInfo.getMemoryLimit() / 2L, (DeviceInfo.isLargeHeap() ? 1024 : 256) * 1024L);
				final PeekStream stream = new PeekStream(currentEntry.openStream(0L), currentEntry.getSize());	                
                // The length check keeps the int cast in range. Files that canParseAsXml accepts
                // are decoded by BinaryXmlDecoder and rendered as text in the default charset.
                if ("xml".equals(extension) && currentEntry.getLength() < Integer.MAX_VALUE && IntentHelper.canParseAsXml(stream, (int) currentEntry.getLength())) {
					final String text = BinaryXmlDecoder.decodeManifest(IoUtils.readAllBytes(stream));            	
					final byte[] data = StringUtils2.getBytesOrNull(text, Charsets.DEFAULT);  
					xmlEncoding = StringUtils2.decodeSafe(data, Charsets.DEFAULT);
                	final ByteStream bis = new ByteStream(data);
                	webView.renderXmlStream(contentUrl, bis, Charsets.DEFAULT.name(), currentEntry.id);
                } else if ((DeviceInfo.isNarrow() || !DeviceInfo.isWide()) && ("txt".equals(extension) || currentEntry.getLength() > byteLimit)) {
                	IoUtils.closeQuietly(stream);
                	webView.loadDelayed(IoUtils.toUrl(currentEntry.getPath()), charset.name());
                } else {	                	
                	webView.renderXmlStream(contentUrl, stream, charset.name(), currentEntry.id);
                }
				return;
			} else {	
				webView.setCustomSkin(false);				
				final String relPath = currentEntry.getPath(), rp = relPath.startsWith("/") ? relPath.substring(1) : relPath;
				// The key drops a leading slash and is lower-cased, so "/Docs/A.html" is stored as
				// "docs/a.html", the same form used by the other entryIndex keys.
				entryIndex.put(rp.toLowerCase(Locale.ROOT), currentEntry);
				
				if (DeviceInfo.isNarrow() || !DeviceInfo.isWide()) {
	            	webView.loadDelayed(IoUtils.toUrl(currentEntry.getPath()), charset.name());
	            } else if (currentEntry.mode == 16384L) {
    				final String uriStr = currentEntry.getUri().toString();
    				final String html = "<img src=\"" + currentEntry.getPath() + "\">";
    				webView.loadStyledBody(uriStr, contentUrl, html, "text/html", charset.name(), "", false);
        		} else {
	            	// Other files are read in full and loaded with the entry's URI as the base
	            	// URL, so relative links resolve next to the file.
	            	final String htmlStr = ThreadUtils.readAllText(currentEntry.openStream(0L), charset, 16384, -1, null);
	            	final String urlStr = IoUtils.toUrl(currentEntry.getUri().toString());
    				webView.loadDataWithBaseURL(urlStr, htmlStr, mimeType, charset.name(), urlStr);
        		}
				
				return;
            }
		} catch (final Throwable e) {
			AppLogger.error(LOG_TAG, "CTV", StringUtils2.stackTraceOf(e));
			
			final String important = StringUtils2.capitalizeWords(LocaleHelper.getString(R.string.failed));
			
			try {
				// The web view may already be destroyed; a second error while showing the message
				// is only logged, so nothing escapes this method.
				if (null != webView) {
                    webView.loadStyledBody(null, important, important, "text/html", charset.name(), "about:blank", true);
				}
			} catch (Throwable e1) {
				AppLogger.error(LOG_TAG, "", StringUtils2.stackTraceOf(e1));
			}
		}
	}

	// Wraps the converted document body into a standalone HTML page
	public static String buildHtmlDocument(final FileEntry7 entry, final String title, final File imageDir, final String style) throws IOException {
		final ViewOptions defaults = ViewOptions.DEFAULT;
		// Builds a one-rule style map ("comment-reference => sup") and merges it into the default
		// options, keeping the other default settings.
		final ThemeConfig extraStyles = AppUtils.parseStyleMap(Arrays.asList("comment-reference => sup".split("\\r?\\n")));
		final ThemeConfig styles = ThemeConfig.merge(extraStyles, defaults.sortBy);
		final ViewOptions options = new ViewOptions(defaults.name, defaults.hidden, styles,
				defaults.sortOrder, defaults.showHidden, defaults.foldersFirst, new MultiCallback(imageDir, (byte) 6));
		final InputStream stream = entry.openStream(0L);
		String body;
		try {
			final ReaderHolder reader = new ReaderHolder(options, (byte) 26);
			ParseResult parsed;
			try {
				// An IoRuntimeException thrown during parsing is unwrapped and its cause is
				// rethrown to the caller.
				parsed = (ParseResult) ReaderHolder.parse(stream, new MultiCallback(reader, (byte) 20));
			} catch (IoRuntimeException e) {
				throw e.cause;
			}
			body = (String) parsed.value;
		} finally {
			// The entry stream is closed whether parsing succeeds or throws.
			IoUtils.closeQuietly(stream);
		}
		return StringBuilders.concat(new StringBuilder("<!DOCTYPE html><html><head>").append(style).append("</head><title>").append(title),
				"</title><body><div>", body, "</div></body></html>");
	}

	public final void saveState() {
		// Nothing is saved until a load has resolved an entry.
		if (null == currentEntry) {
			return;
		}

		// Viewer settings are saved first, even when there is no page to record.
		savePrefs();
		
		try {
			// Page and scroll offset are stored only for documents with a current page, under keys
			// such as "PAGE42" and "POS42" for entry id 42; failures in this block are ignored.
			if (!StringUtils2.isEmpty(currentPage)) {		
				SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
				editor.putString("PAGE" + currentEntry.id, currentPage);
				editor.putInt("POS" + currentEntry.id, webView.getScrollY());
				ViewUtils.applyEditor(editor);
			}
		} catch (Throwable e) {
			
		}
	}
	
	public final void restoreState() {
		try {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Missing keys give a null page and a scroll of 0, which the format branches treat as
			// "start at the first page".
			currentPage = prefs.getString("PAGE" + currentEntry.id, null);
			scrollPosition = prefs.getInt("POS" + currentEntry.id, 0);
			
			// Drop all stored positions once too many have piled up
			if (prefs.getAll().size() > 100) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				ViewUtils.applyEditor(editor);
			}
		} catch (Throwable e) {
			
		}
	}

	public static String readPref(String key, String defaultValue) {
		// The "html_viewer" properties are loaded once and cached on the shared settings object;
		// savePrefs replaces the cache when it writes.
		SettingsStore settings = AppImpl.settings;
		Properties properties = settings.htmlViewerProps;
		if (properties == null) {
			properties = settings.loadProperties("html_viewer");
			settings.htmlViewerProps = properties;
		}
		return properties.getProperty(key, defaultValue);
	}
	
	public final void savePrefs() {		
		// Without a charset there is nothing to save.
		if (null == charset) {
			return;
		}

		SettingsStore settings = AppImpl.settings;
		String name = charset.name();
		int currentOrientation = orientation;
		boolean currentFullscreen = fullScreen;
		Properties properties = new Properties();
		properties.setProperty("encoding", name);
		properties.setProperty("orientation", String.valueOf(currentOrientation));
		properties.setProperty("fullscreen", String.valueOf(currentFullscreen));
		// The same three values are stored as key=value lines under "html_viewer", and commit
		// writes them synchronously.
		String text = "encoding=" + name + "\norientation=" + currentOrientation + "\nfullscreen=" + currentFullscreen;
		SharedPreferences.Editor editor = settings.editor;
		editor.putString("html_viewer", text);
		editor.commit();
		// Refreshing the cache means readPref returns the new values without loading them again.
		settings.htmlViewerProps = properties;
	}
	
	public final void showTocPopup(final List<Object[]> tocList) {
		// Only the PDF branch sets pdfReader, so other formats never build this list.
		if (null == pdfReader) {
			return;
		}
		
		final ArrayList<ListEntry> tocItems = new ArrayList<ListEntry>();

		try {
			final int fade = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
			final String goTo = LocaleHelper.getString(R.string.go_to) + "…";
			// The first entry is a "Go to…" item carrying page -1 and an empty string in place of
			// a TOC row.
			ListEntry entry = new ListEntry(-1, null, goTo, "", new Object[]{-1, ""});
			entry.selectable = true;
			tocItems.add(entry);
			int i = 0;
			int page;
			for (Object[] row : tocList) {
				// row[0] is a zero-based page index shown one higher, so page 4 is listed as
				// "(5)"; row[3] is used only when the row has at least four cells and it is not
				// null.
				page = (Integer) row[0];
				SpannableStringBuilder title = new SpannableStringBuilder("" + row[1])
						.append(MediaMetadataHelper.colorText(fade, " (" + (page + 1) + ")"));
				entry = new ListEntry(i, null, title, "", new Object[]{page, row.length >= 4 && null != row[3] ? ("" + row[3]) : ""});
				entry.selectable = true;
				tocItems.add(entry);
				++i;
			}
		} catch (Throwable e) {
			AppLogger.error(LOG_TAG, "TOC", StringUtils2.stackTraceOf(e));
		}
		
		final MenuItemAdapter adapter = new MenuItemAdapter(this, tocItems, Dimens2.popup_item_height, 0);
		// The adapter is attached through a click listener on the root layout in mode 1.
		rootLayout.setOnClickListener(new TocClickListener(this, adapter, (byte) 1));
	}
	
	public final void showTocFromLists(final ArrayList<String> pages, final ArrayList<String> pinFiles) {
		// An empty page list leaves the root layout's click listener as it is.
		if (pages.isEmpty()) {
			return;
		}
		
		final ArrayList<ListEntry> tocItems = new ArrayList<ListEntry>();
		
		try {
			int i = 1;
			String name = null;
			ListEntry entry;
			for (String page : pages) {
				// Names from pinFiles are matched by position (i is 1-based); a missing or empty
				// name falls back to the page's file name without its extension.
				name = pinFiles.size() >= i ? pinFiles.get(i - 1) : null;
				if (StringUtils2.isEmpty(name)) {
					name = StringUtils2.stripExtension(StringUtils2.getFileName(page, false, false));
				}
				entry = new ListEntry(i, null, name, null, new Object[]{page});
				entry.selectable = true;
				tocItems.add(entry);
				++i;
			}
		} catch (Throwable e) {
			AppLogger.error(LOG_TAG, "TOC", StringUtils2.stackTraceOf(e));
		}
		
		final MenuItemAdapter adapter = new MenuItemAdapter(this, tocItems, 0, 0);
		// The listener is set through runOnUiThread, so it changes the layout on the UI thread.
		runOnUiThread(() -> rootLayout.setOnClickListener(new TocClickListener(this, adapter, (byte) 0)));
	}
	
	public final void showTocMap(final LinkedHashMap<String, LinkInfo> pages) {
		// An empty map leaves the root layout's click listener as it is.
		if (pages.size() == 0) {
			return;
		}
		
		final ArrayList<ListEntry> tocItems = new ArrayList<ListEntry>();
		
		try {
			int i = 0;
			String name;
			ListEntry entry;
			for (LinkInfo page : pages.values()) {
				name = page.breadcrumb;
				// Titles longer than 50 characters are added to the subtitle below the breadcrumb,
				// with a newline only when the breadcrumb is not empty.
				if (page.title.length() > 50) {
					name += (!StringUtils2.isEmpty(page.breadcrumb) ? "\n" : "") + page.title;
				}
				// Each entry carries the page's lower-cased name, which has the same form as the
				// keys of the chm page map.
				entry = new ListEntry(i, null, page.title, name, new Object[]{page.lowerCaseName});
				entry.selectable = true;
				tocItems.add(entry);
				++i;
			}
		} catch (Throwable e) {
			AppLogger.error(LOG_TAG, "TOC", StringUtils2.stackTraceOf(e));
		}
		
		final MenuItemAdapter adapter = new MenuItemAdapter(this, tocItems, 0, 0);
		rootLayout.setOnClickListener(new TocClickListener(this, adapter, (byte) 2));
	}
	
}
