/*
 * Talks to a cloud storage web API over HTTP, building on BaseHttp. checkAccount obtains a session
 * token that almost every call sends, both in the query built by getClientQuery and often in the
 * form body, and most calls start by invoking it. Downloads, uploads and thumbnails go to server
 * addresses that fetchDispatcher loads into shared fields, each with a use counter that callers
 * decrement and reload when it runs low. Uploading takes two steps: putFile sends the bytes, then
 * addFile registers the returned hash at a path. Several calls repeat themselves after renewing
 * the token when a 403 arrives while the login has lapsed, and createCredentials runs the password
 * login with an optional second-factor prompt.
 */
package libs;

import com.fenbemex.beta.R;

import com.fenbemex.ProgressListener;

import exceptions.NotExistsException;
import exceptions.UnauthorizedException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.MatchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MailRuStorage extends BaseHttp {
   /**
    * Use counters and address prefixes for the thumbnail, upload and download servers.
    * fetchDispatcher fills all of them at once, and getThumbnail, putFile and openContext read
    * them. Each of those callers reloads when its prefix is null or its counter is 2 or less, then
    * decrements the counter. With a count of 5, the first three calls run at 5, 4 and 3, and the
    * fourth call sees 2 and reloads first.
    */
   public int thumbnailItemCount;
   public int uploadItemCount;
   public String uploadPrefix;
   public String thumbnailPrefix;
   public int downloadItemCount;
   public String downloadPrefix;

   /**
    * An empty host falls back to RenameKeys.defaultHost, and the threads value is passed to the
    * base class three times.
    */
   public MailRuStorage(String server, Charset charset, boolean secure, String path, boolean hidden, boolean thumbs, boolean keepDates, long timeout, String host, int threads) {
      super(server, charset, secure, path, hidden, thumbs, keepDates, timeout, !StringUtils2.isEmpty(host) ? host : RenameKeys.defaultHost, threads, threads, threads, true, null);
      this.itemCache.put("/", new CloudFileItem((byte)0));
      // Until checkAccount or createCredentials replace them, the credentials hold a fixed client
      // name and an empty secret. Throughout this class, Credentials.token is used as the account
      // email and Credentials.secret as the session token.
      this.credentials = new Credentials("postmaster_api_client", "");
   }

   /**
    * Publishes or unpublishes one item. Publishing posts the path under "home" and unpublishing
    * posts it under "weblink", and the token and email also go in the body. Only publishing
    * returns a value: the reply's "body" field appended to the public-link base, so a body of
    * "abc/def" yields that base followed by "abc/def". Unpublishing returns null.
    */
   @Override
   public final String addEntry(FileEntry7 entry, String path, boolean publish) throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
      this.checkAccount();
      String key = publish ? "home" : "weblink";
      Credentials creds = this.credentials;
      String token = creds.secret;
      String email = creds.token;
      String body = StringUtils.joinToBuilder(key, "=", path, "&api=2&token=", token).append("&email=").append(email).append("&x-email=").append(email).toString();
      byte[] bytes = body.getBytes(this.charsetName);
      UsbStorageHelper request = BaseHttp.newRequest((publish ? "https://cloud.mail.ru/api/v2/file/publish" : "https://cloud.mail.ru/api/v2/file/unpublish").concat(this.getClientQuery()));
      ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
      ((HttpHeaders) request.cache).set("Accept", this.acceptAll);
      request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
      UrlBuilder response = this.execute(request);
      this.checkResponse(response);
      String weblink = response.toJsonObject().optString("body");
      if(!publish) {
         return null;
      }
      ("api=2&token=" + this.credentials.secret).getBytes(this.charsetName);
      return "https://cloud.mail.ru/public/" + weblink;
   }

   // Loads the download, upload and thumbnail endpoints together with their remaining use counts.
   public final void fetchDispatcher() throws JSONException {
      // The token goes in the query only. Each of the three lists in the reply is read at index 0,
      // so only the first server of each kind is used.
      UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/dispatcher?token=" + this.credentials.secret);
      ((HttpHeaders) request.cache).set("Accept", this.jsonContentType);
      UrlBuilder response = this.execute(request);
      this.checkResponse(response);
      JSONObject body = response.getJsonObject("body");
      JSONObject download = body.getJSONArray("get").getJSONObject(0);
      // parseIntOr is given 1 as its fallback. A count of 1 is already at or below the threshold
      // of 2, so the next caller reloads the dispatcher before using it.
      this.downloadItemCount = AppUtils4.parseIntOr(1, download.getString("count"));
      this.downloadPrefix = download.getString("url");
      JSONObject upload = body.getJSONArray("upload").getJSONObject(0);
      this.uploadItemCount = AppUtils4.parseIntOr(1, upload.getString("count"));
      this.uploadPrefix = upload.getString("url");
      JSONObject thumbnails = body.getJSONArray("thumbnails").getJSONObject(0);
      this.thumbnailItemCount = AppUtils4.parseIntOr(1, thumbnails.getString("count"));
      this.thumbnailPrefix = thumbnails.getString("url");
   }

   /**
    * Lists one folder in a single request with offset 0 and limit 65535, so entries past that
    * limit are not fetched. The root is sent as an empty "home" and other paths are URL-encoded. A
    * reply without a "list" array yields an empty list. The loop stops when the current thread is
    * interrupted and returns the items built so far. refreshAccount runs after the loop, not on
    * the empty-list return.
    */
   @Override
   public final List listChildren(String path) throws NotExistsException, UnauthorizedException, JSONException {
      this.checkAccount();
      UsbStorageHelper request = BaseHttp.newRequest(new StringBuilder("https://cloud.mail.ru/api/v2/folder").append(this.getClientQuery()).append("&home=" + (path.equals("/") ? "" : BaseHttp.toSafeUrl(path)) + "&offset=0&limit=65535").toString());
      ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
      ((HttpHeaders) request.cache).set("Accept", this.jsonContentType);
      UrlBuilder response = this.execute(request);
      this.checkResponse(response);
      JSONArray array = response.toJsonObject().getJSONObject("body").optJSONArray("list");
      if(array == null) {
         return new ArrayList();
      }
      List items = new ArrayList();
      int length = array.length();
      Thread thread = Thread.currentThread();
      for(int i = 0; i < length && !thread.isInterrupted(); i++) {
         items.add(new CloudFileItem(array.optJSONObject(i), (byte)0));
      }
      this.refreshAccount();
      return items;
   }

   /**
    * Opens a download stream for path starting at byte offset. The URL is the dispatcher's
    * download prefix followed by the encoded path, with its first character removed by
    * substring(1). The response is checked and then returned unclosed for the caller to read.
    */
   @Override
   public final UrlBuilder openContext(long offset, String path) throws NotExistsException, UnauthorizedException, JSONException {
      this.checkAccount();
      if(this.downloadPrefix == null || this.downloadItemCount <= 2) {
         this.fetchDispatcher();
      }
      this.downloadItemCount--;
      UsbStorageHelper request = BaseHttp.newRequest(this.downloadPrefix + BaseHttp.toSafeUrl(path).substring(1));
      ((HttpHeaders) request.cache).set("Accept", this.acceptAll);
      BaseHttp.applyRange(request, offset, 0L);
      UrlBuilder response = this.executeLogged(request, false);
      this.checkResponse(response);
      return response;
   }

   /**
    * Moves path into folder by posting both to the move endpoint. Once the reply passes
    * checkResponse, the result is always null, and the response is closed because nothing is read
    * from it.
    */
   public final CloudItem2 getItem(String path, String folder, boolean overwrite) throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
      this.checkAccount();
      String token = this.credentials.secret;
      byte[] bytes = StringUtils.joinToBuilder("home=", path, "&folder=", folder, "&token=").append(token).toString().getBytes(this.charsetName);
      UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/file/move".concat(this.getClientQuery()));
      ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
      ((HttpHeaders) request.cache).set("Accept", this.acceptAll);
      request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
      UrlBuilder response = this.execute(request);
      // An expired token is renewed and the request repeated.
      if(response.portOrCode == 403 && !this.isLoggedIn()) {
         response.close();
         this.checkAccount();
         return this.getItem(path, folder, overwrite);
      }
      this.checkResponse(response);
      response.close();
      return null;
   }

   /**
    * Fetches a preview image by id, choosing the size code from width alone. A width of 600 or
    * more gives "w16", 450 to 599 gives "w15", and anything smaller gives "w6", so a width of 500
    * requests "w15". The email is URL-encoded into the query. Any failure, including login or
    * dispatcher errors, is swallowed and returns null, so a null result does not say which step
    * failed.
    */
   @Override
   public final CountingInputStream2 getThumbnail(String id, int width, int height) {
      try {
         this.checkAccount();
         if(this.thumbnailPrefix == null || this.thumbnailItemCount <= 2) {
            this.fetchDispatcher();
         }
         this.thumbnailItemCount--;
         String prefix = this.thumbnailPrefix;
         String size = "w6";
         if(width >= 600) {
            size = "w16";
         } else if(width >= 450) {
            size = "w15";
         }
         UsbStorageHelper request = BaseHttp.newRequest(prefix + size + "/" + id + "?x-email=" + android.net.Uri.encode(this.credentials.token));
         ((HttpHeaders) request.cache).set("Accept", this.acceptAll);
         UrlBuilder response = this.execute(request);
         this.checkResponse(response);
         return response.parseBody();
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Each API URL is built as endpoint plus this string, so it begins with "?" and further
    * parameters must be joined with "&". It reads the current secret on every call, so it has to
    * be called after checkAccount has renewed the token.
    */
   public final String getClientQuery() {
      return "?client_id=cloud-win&token=" + this.credentials.secret;
   }

   public final boolean supportsDirectories() {
      return true;
   }

   /**
    * Uploads in two steps. First the raw bytes are PUT to the dispatcher's upload prefix, with the
    * email as Login and a progress-reporting body of the given size. Then addFile registers the
    * hash at folder/name. The reply text is split on ";" and its first field is taken, so a reply
    * "H;xyz" registers hash "H". The upload counter is consumed as in openContext.
    */
   @Override
   public final CloudItem2 putFile(String folder, String name, long size, long modified, InputStream stream, boolean overwrite, ProgressListener listener) throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
      this.checkAccount();
      if(this.uploadPrefix == null || this.uploadItemCount <= 2) {
         this.fetchDispatcher();
      }
      this.uploadItemCount--;
      String prefix = this.uploadPrefix;
      String path = StringUtils2.joinPath(folder, name);
      StringBuilder builder = StringBuilders.newBuilder(prefix);
      Locale locale = Locale.ENGLISH;
      UsbStorageHelper request = BaseHttp.newRequest(builder.append("?cloud_domain=2&Login=" + android.net.Uri.encode(this.credentials.token)).toString());
      ((HttpHeaders) request.cache).set("Origin", "https://cloud.mail.ru");
      ((HttpHeaders) request.cache).set("Content-Type", this.octetContentType);
      request.put(DeviceInfo.progressBody(this.octetMediaType, stream, size, listener));
      UrlBuilder response = this.execute(request);
      this.checkResponse(response);
      // The upload answers with the content hash, which registers the file in the folder.
      return this.addFile(size, modified, path, response.bodyString().split(";")[0], overwrite);
   }

   /**
    * Searches below path with one recursive listing, limited to 65535 entries. It keeps items
    * whose path contains query as a plain case-sensitive substring, so an empty query keeps every
    * item. A failed reply is thrown as the exception built by toException, and a reply without
    * "list" gives an empty list.
    */
   @Override
   public final List listFolder(String path, String query) throws Exception {
      this.checkAccount();
      byte[] bytes = StringBuilders.joinQuery("client_id=cloud-win&token=", this.credentials.secret, "&home=", path, "&offset=0&limit=65535").getBytes(this.charsetName);
      UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/folder/recursive".concat(this.getClientQuery()));
      ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
      ((HttpHeaders) request.cache).set("Accept", this.jsonContentType);
      request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
      UrlBuilder response = this.execute(request);
      if(response.checkFailed()) {
         throw response.toException();
      }
      JSONArray array = response.getJsonObject("body").optJSONArray("list");
      if(array == null) {
         return new ArrayList();
      }
      int length = array.length();
      List items = new ArrayList();
      for(int i = 0; i < length; i++) {
         CloudFileItem item = new CloudFileItem((JSONObject)array.get(i), (byte)0);
         if(item.path.contains(query)) {
            items.add(item);
         }
      }
      return items;
   }

   public final String getProviderName() {
      return "MailRu";
   }

   /**
    * Renames the item at path to name through the rename endpoint and returns null on success.
    * Checked exceptions are rethrown unchanged through sneakyThrow, so callers receive them even
    * though the signature declares none.
    */
   @Override
   public final CloudItem2 createTask(String path, String name, boolean overwrite) {
      try {
         this.checkAccount();
         String token = this.credentials.secret;
         byte[] bytes = StringUtils.joinToBuilder("home=", path, "&name=", name, "&token=").append(token).toString().getBytes(this.charsetName);
         UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/file/rename".concat(this.getClientQuery()));
         ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
         ((HttpHeaders) request.cache).set("Accept", this.acceptAll);
         request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
         UrlBuilder response = this.execute(request);
         // On 403 with an expired token, checkAccount renews it and the rename is repeated with
         // the same arguments.
         if(response.portOrCode == 403 && !this.isLoggedIn()) {
            response.close();
            this.checkAccount();
            return this.createTask(path, name, overwrite);
         }
         this.checkResponse(response);
         response.close();
         return null;
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Registers already-uploaded content under path by its hash, size and modified value. The
    * conflict mode is "rewrite" when overwrite is set and "rename" otherwise. This method does not
    * call checkAccount first, so it relies on its caller, as putFile does, to have a current
    * token. It returns null after a successful reply.
    */
   public final CloudItem2 addFile(long size, long modified, String path, String hash, boolean overwrite) throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
      Locale locale = Locale.ENGLISH;
      String token = this.credentials.secret;
      String conflict = overwrite ? "rewrite" : "rename";
      byte[] bytes = StringUtils.joinToBuilder("api=2&home=", path, "&token=", token, "&size=").append(size).append("&hash=").append(hash).append("&conflict=").append(conflict).append("&dateTime=").append(modified).toString().getBytes(this.charsetName);
      UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/file/add".concat(this.getClientQuery()));
      ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
      ((HttpHeaders) request.cache).set("Accept", this.jsonContentType);
      ((HttpHeaders) request.cache).set("Origin", "https://cloud.mail.ru");
      request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
      UrlBuilder response = this.execute(request);
      // A 403 with an expired token renews it and registers again with the same size, date and hash.
      if(response.portOrCode == 403 && !this.isLoggedIn()) {
         response.close();
         this.checkAccount();
         return this.addFile(size, modified, path, hash, overwrite);
      }
      this.checkResponse(response);
      response.close();
      return null;
   }

   /**
    * Requires a non-empty user and password; otherwise throwUnauthorized is called. If a login
    * already holds, the call does nothing. Otherwise it installs credentials built from user and
    * password with -1 as the last argument. If that still does not count as logged in,
    * checkAccount requests a token and the resulting credentials are passed to applyCredentials
    * under key.
    */
   @Override
   public final void login(String key, String user, String password, String extra) throws NotExistsException, UnauthorizedException, JSONException {
      if(!StringUtils2.isEmpty(user) && !StringUtils2.isEmpty(password)) {
         if(!this.isLoggedIn()) {
            this.credentials = new Credentials(user, password, null, -1L);
            if(!this.isLoggedIn()) {
               this.checkAccount();
               BaseHttp.applyCredentials(key, this.credentials);
            }
         }
         return;
      }
      ErrorThrower.throwUnauthorized();
   }

   /**
    * Runs the base class check first. If the login has lapsed, it posts the email to the
    * csrf-token endpoint and replaces the credentials with the same email, the returned token and
    * 3600 as the last argument. Since most calls start here, this is where an expired token is
    * renewed, and the 403 retries elsewhere depend on it.
    */
   @Override
   public final void checkAccount() throws NotExistsException, UnauthorizedException, JSONException {
      super.checkAccount();
      if(this.isLoggedIn()) {
         return;
      }
      byte[] bytes = ("api=v2&email=" + this.credentials.token + "&x-email=" + this.credentials.token).getBytes();
      UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/tokens/csrf".concat(this.getClientQuery()));
      ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
      ((HttpHeaders) request.cache).set("Accept", this.jsonContentType);
      ((HttpHeaders) request.cache).set("Referer", "https://cloud.mail.ru");
      request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
      UrlBuilder response = this.execute(request);
      this.checkResponse(response);
      String token = response.toJsonObject().getJSONObject("body").getString("token");
      this.credentials = new Credentials(this.credentials.token, token, null, 3600L);
   }

   /**
    * Copies path into folder through the copy endpoint and returns null on success. When overwrite
    * is set, it throws a plain Exception before any request is made. That exception and every
    * other failure leave through sneakyThrow.
    */
   @Override
   public final CloudItem2 createFolder(String path, String folder, boolean overwrite, boolean preserve) {
      try {
         if(overwrite) {
            throw new Exception();
         }
         this.checkAccount();
         String token = this.credentials.secret;
         byte[] bytes = StringUtils.joinToBuilder("home=", path, "&folder=", folder, "&token=").append(token).toString().getBytes(this.charsetName);
         UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/file/copy".concat(this.getClientQuery()));
         ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
         ((HttpHeaders) request.cache).set("Accept", this.acceptAll);
         request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
         UrlBuilder response = this.execute(request);
         // A 403 with an expired token renews it and repeats the request unchanged.
         if(response.portOrCode == 403 && !this.isLoggedIn()) {
            response.close();
            this.checkAccount();
            return this.createFolder(path, folder, overwrite, preserve);
         }
         this.checkResponse(response);
         response.close();
         return null;
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Creates a folder named name inside parent by posting the joined path to the folder-add
    * endpoint, and returns null on success.
    */
   @Override
   public final CloudItem2 moveFile(String parent, String name) {
      try {
         this.checkAccount();
         String path = StringUtils2.joinPath(parent, name);
         byte[] bytes = StringBuilders.joinPair("token=", this.credentials.secret, "&home=", path).getBytes(this.charsetName);
         UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/folder/add".concat(this.getClientQuery()));
         ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
         ((HttpHeaders) request.cache).set("Accept", this.jsonContentType);
         request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
         UrlBuilder response = this.execute(request);
         // A 403 with an expired token renews it and repeats with the same parent and name.
         if(response.portOrCode == 403 && !this.isLoggedIn()) {
            response.close();
            this.checkAccount();
            return this.moveFile(parent, name);
         }
         this.checkResponse(response);
         response.close();
         return null;
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Removes the item at path. The form body holds only the token and the path.
    */
   @Override
   public final void deleteFile(String path, boolean recursive, boolean permanently) {
      try {
         this.checkAccount();
         byte[] bytes = StringBuilders.joinPair("token=", this.credentials.secret, "&home=", path).getBytes(this.charsetName);
         UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/file/remove".concat(this.getClientQuery()));
         ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
         ((HttpHeaders) request.cache).set("Accept", this.acceptAll);
         request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
         UrlBuilder response = this.execute(request);
         // A 403 with a lapsed login renews the token and repeats the removal, returning right
         // after the repeated call.
         if(response.portOrCode == 403 && !this.isLoggedIn()) {
            response.close();
            this.checkAccount();
            this.deleteFile(path, recursive, permanently);
            return;
         }
         this.checkResponse(response);
         response.close();
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Reads storage usage from the user-space endpoint and wraps the reply's "body" object in
    * CloudQuotaInfo.
    */
   @Override
   public final PointNameProvider createAccountInfo() throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
      this.checkAccount();
      byte[] bytes = StringBuilders.joinFields("token=", this.credentials.secret).getBytes(this.charsetName);
      UsbStorageHelper request = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/user/space".concat(this.getClientQuery()));
      ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
      ((HttpHeaders) request.cache).set("Accept", this.jsonContentType);
      request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
      UrlBuilder response = this.execute(request);
      // A 403 with an expired token renews it and asks for the quota again.
      if(response.portOrCode == 403 && !this.isLoggedIn()) {
         response.close();
         this.checkAccount();
         return this.createAccountInfo();
      }
      this.checkResponse(response);
      return new CloudQuotaInfo(response.getJsonObject("body"), (byte)14);
   }

   /**
    * Runs the password login and returns credentials for it. A login without "@" gets the
    * service's default domain appended, and the address is then split at "@" into the Login and
    * Domain form fields. The whole sequence holds this object's lock, so two logins on the same
    * instance cannot interleave. csrf doubles as the success flag: any path that ends with it null
    * throws UnauthorizedException after the streams are closed.
    */
   @Override
   public final Credentials createCredentials(String login, String password) throws UnauthorizedException {
      String email = !login.contains("@") ? login.concat("@mail.ru") : login;
      Credentials result;
      synchronized(this) {
         Scanner scanner = null;
         String csrf = null;
         CountingInputStream2 stream = null;
         try {
            String[] parts = StringUtils2.splitCached(email, 0, "@");
            byte[] bytes = ("page=" + android.net.Uri.encode("https://cloud.mail.ru/?from=promo") + "&FailPage=&Domain=" + android.net.Uri.encode(parts[1]) + "&Login=" + android.net.Uri.encode(parts[0]) + "&Password=" + android.net.Uri.encode(password) + "&new_auth_form=1&saveauth=1").getBytes();
            UsbStorageHelper request = BaseHttp.newRequest("https://auth.mail.ru/cgi-bin/auth?lang=ru_RU&from=authpopup");
            ((HttpHeaders) request.cache).set("Content-Type", this.formContentType);
            ((HttpHeaders) request.cache).set("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
            ((HttpHeaders) request.cache).set("Referer", "https://cloud.mail.ru");
            request.post(MapHelper.createBodyFromBytes(this.formMediaType, bytes));
            UrlBuilder response = this.execute(request);
            // A failing reply to the password form stops at once with UnauthorizedException. The
            // outer catch turns this into a null csrf, so the login fails at the end.
            if(response.checkFailed()) {
               throw new UnauthorizedException();
            }
            stream = response.parseBody();
            scanner = new Scanner(stream, Charsets.UTF_8.name());
            // The csrf token is read from the login page.
            while(true) {
               // Every match of HtmlPatterns.TOKEN is inspected, but only matches starting with
               // the quoted word csrf update csrf, taken from group 2. If the page holds several,
               // the last one wins.
               String match = scanner.findWithinHorizon(HtmlPatterns.TOKEN, 0);
               if(match == null) {
                  break;
               }
               MatchResult matchResult = scanner.match();
               if(match.startsWith("\"csrf\"")) {
                  csrf = matchResult.group(2);
                  continue;
               }
               if(match.startsWith("\"x-page-id\"")) {
                  continue;
               }
               match.startsWith("\"BUILD\"");
            }
            boolean failed;
            // A token found on the page is installed as temporary credentials, with 20 as the last
            // argument, and probed against the user-space endpoint. The probe's outcome decides
            // whether the code prompt below is shown.
            if(!StringUtils2.isEmpty(csrf)) {
               this.credentials = new Credentials(email, csrf, null, 20L);
               byte[] spaceBytes = ("token=" + csrf).getBytes(this.charsetName);
               UsbStorageHelper spaceRequest = BaseHttp.newRequest("https://cloud.mail.ru/api/v2/user/space" + this.getClientQuery());
               ((HttpHeaders) spaceRequest.cache).set("Content-Type", this.formContentType);
               ((HttpHeaders) spaceRequest.cache).set("Accept", this.jsonContentType);
               spaceRequest.post(MapHelper.createBodyFromBytes(this.formMediaType, spaceBytes));
               UrlBuilder spaceResponse = this.execute(spaceRequest);
               failed = spaceResponse.checkFailed();
               if(failed) {
                  Logger3.i("BaseHttp", "2Fa - " + spaceResponse.checkFailed() + " " + spaceResponse.schemeOrError);
               }
            } else {
               Logger3.i("BaseHttp", "No access token!");
               failed = true;
            }
            // A failed check means the account asks for a second factor.
            if(failed) {
               // The prompt is shown on the app's main activity, and the user's answer comes back
               // as code.
               String code = MessageDialog.prompt(AppUtils4.mainActivity, "2FA", null, R.string.enter_key, 129, LocaleHelper.getString(R.string.ok), LocaleHelper.getString(R.string.cancel));
               // An empty or cancelled code skips the second step and fails the login.
               if(!StringUtils2.isEmpty(code)) {
                  // The code goes out with the login name and the first page's csrf. The reply
                  // page is then scanned the same way as the first for a fresh csrf, which
                  // replaces the old one.
                  byte[] codeBytes = ("Login=" + android.net.Uri.encode(parts[0]) + "&csrf=" + csrf + "&AuthCode=" + code).getBytes();
                  UsbStorageHelper codeRequest = BaseHttp.newRequest("https://auth.mail.ru/cgi-bin/secstep?lang=ru_RU");
                  ((HttpHeaders) codeRequest.cache).set("Content-Type", this.formContentType);
                  ((HttpHeaders) codeRequest.cache).set("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                  ((HttpHeaders) codeRequest.cache).set("Referer", "https://cloud.mail.ru");
                  codeRequest.post(MapHelper.createBodyFromBytes(this.formMediaType, codeBytes));
                  // Failures in the second step are logged and clear csrf.
                  try {
                     UrlBuilder codeResponse = this.execute(codeRequest);
                     if(codeResponse.checkFailed()) {
                        throw new UnauthorizedException();
                     }
                     // Closing the first scanner also closes its source, the first response
                     // stream, before stream is pointed at the second page. That leaves only the
                     // latest stream and scanner for finally to release.
                     scanner.close();
                     stream = codeResponse.parseBody();
                     scanner = new Scanner(stream, Charsets.UTF_8.name());
                     while(true) {
                        String match = scanner.findWithinHorizon(HtmlPatterns.TOKEN, 0);
                        if(match == null) {
                           break;
                        }
                        MatchResult matchResult = scanner.match();
                        if(match.startsWith("\"csrf\"")) {
                           csrf = matchResult.group(2);
                           continue;
                        }
                        if(match.startsWith("\"x-page-id\"")) {
                           continue;
                        }
                        match.startsWith("\"BUILD\"");
                     }
                  } catch (Throwable e) {
                     Logger3.errorFormat("BaseHttp", "2FA", StringUtils2.stackTraceOf(e));
                     csrf = null;
                  }
               } else {
                  csrf = null;
               }
            }
         } catch (Throwable e) {
            // Any failure is logged and clears csrf, so the login fails below.
            Logger3.errorFormat("BaseHttp", "AUTH", StringUtils2.stackTraceOf(e));
            csrf = null;
         } finally {
            // Closes whichever stream and scanner are current, on success and on failure alike.
            IoUtils.closeQuietly(stream);
            if(scanner != null) {
               scanner.close();
            }
         }
         if(csrf == null) {
            throw new UnauthorizedException();
         }
         // The instance keeps credentials with 604800 as the last argument, while the caller
         // receives a separate object with 3600. Both hold the same email and csrf.
         this.credentials = new Credentials(email, csrf, null, 604800L);
         result = new Credentials(email, csrf, null, 3600L);
      }
      return result;
   }

   /**
    * Always throws a plain Exception without reading anything.
    */
   @Override
   public final String readSecret() throws Exception {
      throw new Exception();
   }

   /**
    * Rethrows any Throwable without wrapping. The cast to T is unchecked and erased, so checked
    * exceptions pass out of methods that do not declare them. The declared return type lets
    * callers write throw sneakyThrow(t) so the compiler sees the branch end, but the method never
    * returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
