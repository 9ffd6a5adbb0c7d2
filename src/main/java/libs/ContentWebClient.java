package libs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.PreferenceActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.String;
import java.util.HashMap;

public abstract class ContentWebClient extends WebViewClient {
   public static String stripFileScheme(String url) {
      return IoUtils.hasPrefix(url, "file://")?url.substring("file://".length()):url;
   }

   /**
    * Joins up to four parts into one javascript: URL, in this order: lazy image loading when ready
    * is set, CSS from the palette colors when customSkin is set, media source rewriting when width
    * is above zero, and the done call, which always comes last. The javascript: prefix lets the
    * same string go to loadUrl as well as to evaluateScript.
    */
   public static String buildPageScript(CodeWebView webView, int width) {
      // The lazy-load part queues every img that has data-src and copies data-src into src once
      // the image is within 200 pixels of the viewport. It checks at most once per 200 ms on
      // scroll or resize and drops both listeners when the queue is empty. Images wider than width
      // plus 10 pixels lose their width and height attributes, so the max-width rule can shrink
      // them.
      StringBuilder script = (new StringBuilder("javascript:")).append(webView.ready?"var imgcss=\"img{display:inline;max-width:100%;height:auto}.lazy-load,.lazy-loaded{-webkit-transition:opacity 0.3s;-moz-transition:opacity 0.3s;-ms-transition:opacity 0.3s;-o-transition:opacity 0.3s;transition:opacity 0.3s;opacity:0}.lazy-loaded{opacity:1}\";var style2=document.createElement('style');style2.type='text/css';if(style2.styleSheet){style2.styleSheet.cssText=imgcss;}else{style2.appendChild(document.createTextNode(imgcss));};document.head.appendChild(style2);var cache=[];var timer=new Date().getTime();var ctrlLoad=function(){ var now=new Date().getTime(); if ((now-timer)>=200){   timer=now;   loadVisibles(); };};var loadVisibles=function(){ var scrollY=window.pageYOffset || document.documentElement.scrollTop; var pageHeight=window.innerHeight || document.documentElement.clientHeight; var i=0; while(i<cache.length){   var image=cache[i];   var imagePosition=image.offsetTop;   var imageHeight=image.height || 0;   if((imagePosition>=(scrollY-200)-imageHeight) && (imagePosition<=(scrollY+pageHeight+200))){       image.onload = function() {           this.className = this.className.replace(/(^|\\s+)lazy-load(\\s+|$)/, '$1lazy-loaded$2');       };       image.src = image.getAttribute('data-src');       image.removeAttribute('data-src');       cache.splice(i, 1);       continue;   };   i++; }; if (cache.length === 0) {   window.removeEventListener('scroll',ctrlLoad);   window.removeEventListener('resize',ctrlLoad); }};var imgNodes=document.querySelectorAll('img[data-src]');for(var i=0;i<imgNodes.length;i++){ var img=imgNodes[i]; cache.push(img); if(img.naturalWidth-10>" + width + "){   img.removeAttribute('width');   img.removeAttribute('height'); }; if(img.style.width>" + width + "){   img.removeAttribute('style'); };};window.addEventListener('scroll',ctrlLoad);window.addEventListener('resize',ctrlLoad);loadVisibles();":"").append(!webView.customSkin?"":StringBuilders.build(new StringBuilder("var css9=\"img{display:inline;max-width:100%;height:auto}body{font-size:110%;color:").append(webView.palette.stringColor).append(";}p{padding:5px 0}a{color:"), webView.palette.linkColor, ";text-decoration:none;}\";var style3=document.createElement('style');style3.type='text/css';if(style3.styleSheet){style3.styleSheet.cssText=css9;}else{style3.appendChild(document.createTextNode(css9));};document.head.appendChild(style3);"));
      // Width is above zero only when onPageFinished measured it, which happens only for views
      // with thumbHidden set. Each audio, video source and track src is replaced with what
      // window.Android.getLink returns, and the element is then reloaded.
      String mediaScript = width > 0?"var audios = document.body.getElementsByTagName('audio');for (var i=0; i<audios.length; i++) {var aud = audios[i];aud.setAttribute('src', window.Android.getLink(aud.src));aud.load();}var videos = document.body.getElementsByTagName('video');for (var i=0; i<videos.length; i++) {var vid = videos[i];var sources = vid.getElementsByTagName('source');for (var j=0; j<sources.length; j++) {var source = sources[j];source.setAttribute('src', window.Android.getLink(source.src));}var tracks = vid.getElementsByTagName('track');for (var j=0; j<tracks.length; j++) {var track = tracks[j];track.setAttribute('src', window.Android.getLink(track.src));}vid.load();}":"";
      // Sends the whole document markup back to the app after the earlier parts have made their
      // synchronous changes.
      String doneScript = "window.Android.done(\'<html>\'+document.getElementsByTagName(\'html\')[0].innerHTML+\'</html>\');";
      return StringBuilders.build(script, mediaScript, doneScript);
   }

   /**
    * Logs under the WebView tag in the form code, " > ", description, a newline, then the url.
    */
   public static void logError(String description, int errorCode, String url) {
      AppLogger.errorFormat("WebView", "WV", errorCode + " > " + description + "\n" + url);
   }

   /**
    * Where DeviceInfo reports CORS support, the response uses the constructor that takes status
    * 200 "OK" and a header allowing any origin. Otherwise the short constructor without headers is
    * used.
    */
   public static WebResourceResponse buildResponse(InputStream stream, String mimeType, String encoding) {
      if(!DeviceInfo.supportsCors()) {
         ResponseStream responseStream = new ResponseStream(stream);
         return new WebResourceResponse(mimeType, encoding, responseStream);
      } else {
         HashMap<String, String> headers = new HashMap<>();
         headers.put("Access-Control-Allow-Origin", "*");
         ResponseStream responseStream = new ResponseStream(stream);
         return new WebResourceResponse(mimeType, encoding, 200, "OK", headers, responseStream);
      }
   }

   /**
    * Returns null for a null or data: URI, for an entry without a stream, and after logging any
    * thrown error, which leaves the request to the WebView's own loading. A missing entry is
    * raised as an exception so that it is logged the same way.
    */
   public final WebResourceResponse interceptRequest(CodeWebView webView, Uri uri) {
      try {
         if(uri != null && !uri.toString().startsWith("data:")) {
            String url = IoUtils.getUriString(uri);
            if(url.startsWith("asset://")) {
               return buildResponse(ThemeUtils.openThemeStream(url.substring("asset://".length()), false), "text/javascript", "UTF-8");
            }
            FileEntry7 info = this.findLocalResource(stripFileScheme(url));
            if(info == null) {
               // For file URIs, an existing file is looked up directly and a missing one goes to
               // the subclass's asset lookup; other schemes go straight to AppUtils3.findEntry.
               if("file".equalsIgnoreCase(uri.getScheme())) {
                  if((new File(url)).exists()) {
                     info = AppUtils3.findEntry(url);
                  } else {
                     info = this.findAssetResource(stripFileScheme(url));
                  }
               } else {
                  info = AppUtils3.findEntry(url);
               }
            }

            if(info == null) {
               throw new Exception("Not found2 > ".concat(url));
            }
            InputStream stream = info.openStream(0L);
            if(stream != null) {
               // The type comes from the extension of the URI path's file name, not from the
               // content.
               String ext = StringUtils2.getExtension(StringUtils2.getFileName(uri.getPath(), false, false));
               long typeCode = FileUrlCheck.typeCodeOf(ext);
               String contentType;
               String encoding;
               // Type codes 65536 and 32768 get the wildcard video and audio types with no
               // encoding, and a CountingInputStream2 supplies its own type and charset.
               if(typeCode == 65536L) {
                  contentType = "video/*";
                  encoding = null;
               } else if(typeCode == 32768L) {
                  contentType = "audio/*";
                  encoding = null;
               } else if(stream instanceof CountingInputStream2) {
                  contentType = ((CountingInputStream2)stream).mimeType;
                  encoding = ((CountingInputStream2)stream).charsetName;
               } else {
                  contentType = MimeTypes.getMimeType(ext);
                  // An unknown type is guessed as text/html only for entries of at most 512000
                  // bytes, so a larger one keeps the empty type. Text types other than HTML, CSS
                  // and JavaScript are downgraded: text/xml becomes text/plain, while text/html
                  // stays.
                  if(StringUtils2.isEmpty(contentType) && info.size <= 512000L) {
                     contentType = "text/html";
                  } else if(contentType != null && contentType.startsWith("text/") && !contentType.startsWith("text/htm")
                        && !contentType.equalsIgnoreCase("text/css") && !contentType.equalsIgnoreCase("text/javascript")) {
                     contentType = "text/plain";
                  }
                  encoding = null;
               }

               // With no encoding chosen yet, the view's lastUrl field is used, and UTF-8 when
               // that is empty too.
               if(StringUtils2.isEmpty(encoding)) {
                  encoding = webView.lastUrl;
                  if(StringUtils2.isEmpty(encoding)) {
                     encoding = Charsets.UTF_8.name();
                  }
               }
               return buildResponse(stream, contentType, encoding);
            }
         }
      } catch (Throwable e) {
         AppLogger.errorFormat("WebView", "WEB_RESPONSE", StringUtils2.formatThrowable(e));
      }
      return null;
   }

   public final boolean handleUrl(String url) {
      // The URL is parsed and turned back into a string, so that both checks below see the string
      // IoUtils produces.
      String uriString = IoUtils.getUriString(IoUtils.parseUri(url, false));
      // A true result from the subclass means the link is consumed and the WebView does not load
      // it.
      if(this.matchesLink(stripFileScheme(uriString), uriString)) {
         return true;
      }
      if(!StringUtils2.isRelativePath(uriString) && !uriString.startsWith("cid:") && !uriString.startsWith("http://127.0.0.1") && !AppImpl.blockExternalLinks
            || uriString.startsWith("geo:")) {
         BrowseGridView holder = BaseActivity.browseGrid;
         BaseActivity activity = AppUtils4.mainActivity;
         return PreferenceActivity.openUrl(activity, uriString);
      }
      // False lets the caller fall back to the default WebViewClient decision.
      return false;
   }

   public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return this.interceptRequest((CodeWebView)view, IoUtils.parseUri(url, false));
   }

   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Re-enables the view that onPageStarted disabled; 8 is View.GONE, which hides the progress
      // circle.
      view.setEnabled(true);
      CodeWebView webView = (CodeWebView)view;
      if(webView.circleView != null) {
         webView.circleView.setVisibility(8);
         webView.circleView.hide();
      }

      // Width stays -1 unless thumbHidden is set. Otherwise it is the view width in page units, so
      // 1080 px at scale 2.0 gives 540, and the script compares image widths against that value.
      int width = -1;
      if(webView.thumbHidden) {
         width = (int)((float)view.getWidth() / webView.getScale());
      }

      // The script runs through evaluateScript where supported, otherwise through loadUrl where
      // allowed. With neither, no script runs and done is never called for this page.
      if(DeviceInfo.hasEvaluateJavascript()) {
         Echo.evaluateScript(view, buildPageScript(webView, width));
      } else if(DeviceInfo.useLoadUrl()) {
         view.loadUrl(buildPageScript(webView, width));
      }

      if(webView.eventListener != null) {
         webView.eventListener.onTextChanged(url);
      }

   }

   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      return this.interceptRequest((CodeWebView)view, request.getUrl());
   }

   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      // The view stays disabled until onPageFinished. 0 is View.VISIBLE, and the circle is shown
      // only when it is not already visible.
      view.setEnabled(false);
      super.onPageStarted(view, url, favicon);
      CodeWebView webView = (CodeWebView)view;
      if(webView.circleView != null && webView.circleView.getVisibility() != 0) {
         webView.circleView.setVisibility(0);
         webView.circleView.show();
      }
   }

   public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // True when handleUrl consumed the link; otherwise the default decision from super is
      // returned.
      boolean handled = true;
      String url = request.getUrl().toString();
      if(!this.handleUrl(url)) {
         handled = super.shouldOverrideUrlLoading(view, request);
      }

      return handled;
   }

   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      logError(description, errorCode, failingUrl);
   }

   public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      int errorCode = error.getErrorCode();
      // Concatenation turns the CharSequence into a String and gives "null" when the description
      // is null.
      String description = "" + error.getDescription();
      String url = request.getUrl().toString();
      logError(description, errorCode, url);
   }

   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean handled = true;
      if(!this.handleUrl(url)) {
         handled = super.shouldOverrideUrlLoading(view, url);
      }

      return handled;
   }

   public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
      // The listener gets the key first through onKeyUp2. Super sees the key only when the
      // listener leaves it unconsumed or when there is no listener.
      FindListener listener = ((CodeWebView)view).eventListener;
      if(listener == null || !listener.onKeyUp2(event)) {
         super.onUnhandledKeyEvent(view, event);
      }

   }

   public abstract FileEntry7 findAssetResource(String path);

   public abstract FileEntry7 findLocalResource(String path);

   /**
    * Receives the stripped path and the full URI string; returning true makes handleUrl report the
    * link as handled.
    */
   public abstract boolean matchesLink(String path, String url);
}
