/*
 * Implements a cloud-drive backend over the service's HTTP JSON API on top of BaseHttp. Each file
 * and account operation first calls checkAccount, which refreshes the access token when not logged
 * in and then reloads apiDomain and uploadDomain. It then sends a form POST or a GET through
 * executeAuthorized, validates the reply with checkResponse, and usually wraps the JSON in a
 * CloudFileItem. The OAuth flow uses readSecret for the login address, hasFile to spot the
 * redirect carrying a code, createCredentials to trade that code for tokens, and login to store
 * tokens and load the domains.
 */
package libs;

import com.fenbemex.ProgressListener;

import exceptions.UnauthorizedException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TeraBoxStorage extends BaseHttp {

	/**
	 * Set only by loadDomains; the base of most file and account requests.
	 */
	public java.lang.String apiDomain;
	/**
	 * Host for putFile's content upload, also set by loadDomains.
	 */
	public java.lang.String uploadDomain;
	public final java.lang.String privateSecret;

	public TeraBoxStorage(java.lang.String accountName, Charset charset, boolean isFtpsEnabled, java.lang.String keyAlias, boolean forceKeyGeneration, boolean proxyEnabled, boolean reuseConnections, long connectTimeout, java.lang.String proxy, int readTimeout) {
		super(accountName, charset, isFtpsEnabled, keyAlias, forceKeyGeneration, proxyEnabled, reuseConnections, connectTimeout, proxy, readTimeout);
		this.entryMap.put("/", new CloudFileItem((byte) 2));
		this.credentials = new Credentials("", "");
		this.privateSecret = "";
	}

	/**
	 * Shares newPath and returns the sharelink of the first item in the reply's list; an absent or
	 * empty list raises "Failed to get share link!".
	 */
	@java.lang.Override
	public final java.lang.String addEntry(FileEntry7 filePath, java.lang.String newPath, boolean shortName) throws UnsupportedEncodingException, JSONException {
		this.checkAccount();

		byte[] requestBody = ("filelist=[\"" + newPath + "\"]").getBytes(this.charsetName);
		UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/share/set");
		((HttpHeaders) request.cache).add("Content-Type", this.formContentType);
		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);
		request.post(MapHelper.createBodyFromBytes(this.formMediaType, requestBody));
		UrlBuilder response = this.executeAuthorized(request, 0);

		this.checkResponse(response);

		JSONObject json = response.toJsonObject();
		JSONArray list = json.optJSONArray("list");
		if (list != null && list.length() > 0) {
			return list.getJSONObject(0).optString("sharelink");
		}

		DocxValueConverter.throwException("Failed to get share link!");
		return null;
	}

	/**
	 * resolvedPath replaces %s in the list URL. A reply without entries returns an empty list and
	 * skips refreshAccount; an interrupt ends the loop early, returning the items read so far
	 * after refreshAccount.
	 */
	@java.lang.Override
	public final java.util.List listChildren(java.lang.String resolvedPath) {
		this.checkAccount();

		java.lang.String listUrl = StringBuilders.appendToString(new StringBuilder(), this.apiDomain, "/openapi/api/list?dir=%s");
		UsbStorageHelper request = BaseHttp.newRequest(java.lang.String.format(listUrl, resolvedPath));
		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		UrlBuilder response = this.executeAuthorized(request, 0);
		this.checkResponse(response);

		JSONObject json = response.toJsonObject();
		JSONArray entries = json.optJSONArray("entries");

		if (entries == null)
			return new ArrayList();

		java.util.List<CloudFileItem> items = new ArrayList<>();
		// Stop when the thread is interrupted
		for (int i = 0, len = entries.length(); i < len && !Thread.currentThread().isInterrupted(); i++) {
			items.add(new CloudFileItem(entries.optJSONObject(i), (byte) 2));
		}

		refreshAccount();
		return items;
	}

	/**
	 * Makes two requests. The first gets download metadata for the URI-encoded path and takes
	 * list[0].dlink, throwing JSONException if any part is missing. That reply is closed, and the
	 * second request fetches the link from offset, returning the open response for the caller to
	 * read.
	 */
	@java.lang.Override
	public final UrlBuilder openContext(long offset, java.lang.String filePath) throws JSONException {
		this.checkAccount();

		UrlBuilder response = this.executeAuthorized(BaseHttp.newRequest(java.lang.String.format(StringBuilders.appendToString(new StringBuilder(), this.apiDomain, "/openapi/api/download?path=%s"), android.net.Uri.encode(filePath))), 0);
		this.checkResponse(response);

		// Get the download link from the response
		JSONObject json = response.toJsonObject();
		java.lang.String downloadUrl = json.getJSONArray("list").getJSONObject(0).getString("dlink");
		response.close();

		// Use the download URL with Range header for resume support
		UsbStorageHelper request = BaseHttp.newRequest(downloadUrl);
		((HttpHeaders) request.cache).add("Accept", this.acceptAll);

		BaseHttp.applyRange(request, offset, 0L);
		// Sent through executeRequest with cookieHandler, not through executeAuthorized like the
		// other calls.
		response = this.executeRequest(request, 0, this.cookieHandler, false);
		this.checkResponse(response);
		return response;
	}

	/**
	 * Moves one item via opera=move, with src and dst in a one-element JSON filelist; the reply
	 * JSON becomes the result.
	 */
	public final CloudItem2 move(java.lang.String sourceFilePath, java.lang.String destinationFilePath, boolean forceOverwrite) {
		this.checkAccount();

		java.lang.String requestBody = "opera=move&filelist=[{\"src\":\"" + sourceFilePath + "\",\"dst\":\"" + destinationFilePath + "\"}]";
		byte[] bytes = requestBody.getBytes();

		UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/filemanager");
		((HttpHeaders) request.cache).add("Content-Type", this.formContentType);
		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		request.post(MapHelper.createBodyFromBytes(this.formMediaType,
				bytes));

		UrlBuilder response = this.executeAuthorized(
				request,
				0
		);

		this.checkResponse(response);

		return new CloudFileItem(
				response.toJsonObject(),
				(byte) 2
		);
	}

	/**
	 * Any Exception, including a failed account check, yields null instead of propagating.
	 */
	@java.lang.Override
	public final CountingInputStream2 getThumbnail(java.lang.String url, int timestamp, int size) {
		try {
			this.checkAccount();
			UrlBuilder response = this.executeAuthorized(BaseHttp.newRequest(url), 0);
			this.checkResponse(response);
			return response.parseBody();
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * OAuth redirect address; readSecret, hasFile and createCredentials embed the same value, so
	 * all four must change together.
	 */
	@java.lang.Override
	public final java.lang.String getCallbackUrl() {
		return "fenbemex://teraboxOauth";
	}

	/**
	 * Uploads in up to three requests. Step 1 pre-creates the target with autoinit=1 and ondup set
	 * to overwrite or newcopy. A return_type of 2 means the server has already finished the file,
	 * so content is never read and that reply is returned. Otherwise step 2 sends the whole stream
	 * as part 0 to uploadDomain, and step 3 commits it with the same uploadid.
	 */
	@java.lang.Override
	public final CloudItem2 putFile(java.lang.String filePath, java.lang.String fileName, long size, long offset, InputStream content, boolean overwrite, ProgressListener pl) throws JSONException {
		this.checkAccount();

		java.lang.String targetPath = StringUtils2.joinPath(filePath, fileName);

		// 1. Pre-create to check Rapid Upload
		byte[] createForm = ("path=" + android.net.Uri.encode(targetPath) + "&size=" + size
				+ "&isdir=0&autoinit=1&block_list=[]&ondup=" + (overwrite ? "overwrite" : "newcopy")).getBytes();

		UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/create");
		((HttpHeaders) request.cache).add("Content-Type", this.formContentType);
		request.post(MapHelper.createBodyFromBytes(this.formMediaType, createForm));
		UrlBuilder response = this.executeAuthorized(request, 0);

		this.checkResponse(response);

		JSONObject json = response.toJsonObject();
		// This is read before the return_type check, so a reply without uploadid throws
		// JSONException even on the fast path.
		java.lang.String uploadid = json.getString("uploadid");

		if (json.optInt("return_type") == 2) {
			AppLogger.debugTagged("BaseHttp", "Fast upload completed for: " + targetPath);
			return new CloudFileItem(response.toJsonObject(), (byte) 2);
		}

		// 2. Upload the content as a single part
		java.lang.String uploadUrl = this.uploadDomain + StringUtils.concatToBuilder("/rest/2.0/pcs/superfile2?method=upload&app_id=",
				this.credentials.token,
				"&path=",
				android.net.Uri.encode(targetPath),
				"&uploadid=")
				.append(uploadid)
				.append("&partseq=0")
				.toString();
		// Built directly instead of through newRequest; app_id carries the client id from
		// credentials.token.
		request = new UsbStorageHelper((byte) 6);
		request.setUrl(uploadUrl);
		request.post(DeviceInfo.progressBody(this.octetMediaType, content, size, pl));

		response = this.executeAuthorized(request, 0);
		this.checkResponse(response);
		response.toJsonObject();


		// 3. Create the file from the uploaded part
		byte[] finalCreate = ("path=" + android.net.Uri.encode(targetPath) + "&size=" + size + "&isdir=0&uploadid=" + uploadid + "&block_list=[]").getBytes();
		// The commit repeats path and size together with the uploadid, without autoinit or ondup.
		request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/create");
		((HttpHeaders) request.cache).add("Content-Type", this.formContentType);
		request.post(MapHelper.createBodyFromBytes(this.formMediaType, finalCreate));
		response = this.executeAuthorized(request, 0);
		this.checkResponse(response);

		AppLogger.debugTagged("BaseHttp", "Standard upload completed for: " + targetPath);
		return new CloudFileItem(response.toJsonObject(), (byte) 2);
	}

	/**
	 * Searches through the search endpoint, and missing entries give an empty list. Entries are
	 * cast from get, so a non-object element throws ClassCastException, and there is no interrupt
	 * check or refreshAccount as in listChildren.
	 */
	@java.lang.Override
	public final java.util.List listFolder(java.lang.String resolvedPath, java.lang.String query) throws JSONException {
		this.checkAccount();

		java.lang.String searchUrl = StringBuilders.appendToString(new StringBuilder(), this.apiDomain, "/openapi/api/search");
		UsbStorageHelper request = BaseHttp.newRequest(java.lang.String.format(searchUrl, android.net.Uri.encode(query)));

		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		UrlBuilder response = this.executeAuthorized(request, 0);
		this.checkResponse(response);

		JSONObject json = response.toJsonObject();
		java.util.List<CloudFileItem> items = new ArrayList<>();

		JSONArray entries = json.optJSONArray("entries");
		if (entries == null)
			return items;

		int len = entries.length();
		items = new ArrayList<>();

		for (int i = 0; i < len; i++) {
			items.add(new CloudFileItem((JSONObject) entries.get(i), (byte) 2));
		}

		return items;
	}

	public final java.lang.String getServiceName() {
		return "TeraBox";
	}

	/**
	 * Renames listKey to name via opera=rename; any Throwable, checked ones included, is rethrown
	 * unchanged through sneakyThrow.
	 */
	@java.lang.Override
	public final CloudItem2 createTask(java.lang.String listKey, java.lang.String name, boolean append) {
		try {
			this.checkAccount();

			java.lang.String requestBody = "opera=rename&filelist=[{\"path\":\"" + listKey + "\",\"newname\":\"" + name + "\"}]";
			byte[] bytes = requestBody.getBytes(this.charsetName);

			UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/filemanager");
			((HttpHeaders) request.cache).add("Content-Type", this.formContentType);
			((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

			request.post(MapHelper.createBodyFromBytes(this.formMediaType,
					bytes));
			UrlBuilder response = this.executeAuthorized(
					request,
					0
			);

			this.checkResponse(response);
			return new CloudFileItem(
					response.toJsonObject(),
					(byte) 2
			);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Reads the account's host names from the token info endpoint and adds the https scheme. If
	 * upload_domain is missing, getString throws after apiDomain has already been replaced,
	 * leaving uploadDomain as it was.
	 */
	public final void loadDomains() throws JSONException {
		UsbStorageHelper request = BaseHttp.newRequest("https://www.terabox.com/oauth/tokeninfo");
		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);
		UrlBuilder response = this.executeAuthorized(request, 0);
		this.checkResponse(response);
		JSONObject json = response.toJsonObject();
		this.apiDomain = "https://" + json.getString("api_domain");
		this.uploadDomain = "https://" + json.getString("upload_domain");
	}

	/**
	 * Both tokens must be non-empty, or an unauthorized error is raised; when already logged in,
	 * nothing changes. The new credentials get an expiry of -1. If they then count as logged in,
	 * the domains load directly; otherwise checkAccount refreshes first. A null result from
	 * applyCredentials for key raises a null-pointer error naming key.
	 */
	@java.lang.Override
	public final void login(java.lang.String key, java.lang.String accessToken, java.lang.String refreshToken, java.lang.String tokenType) throws JSONException {
		if (!StringUtils2.isEmpty(accessToken) && !StringUtils2.isEmpty(refreshToken)) {
			if (!this.isLoggedIn()) {
				this.userCredentials = new Credentials(accessToken, refreshToken, tokenType, -1L);
				if (this.isLoggedIn()) {
					loadDomains();
				} else {
					this.checkAccount();
				}

				if (BaseHttp.applyCredentials(key, this.userCredentials) == null) {
					LongReducer.throwNullPointer(StringBuilders.concat("UriItem Null > ", key));
					return;
				}
			}
			return;
		}

		ErrorThrower.throwUnauthorized();
	}

	/**
	 * After super.checkAccount, returns at once when logged in, without reloading the domains.
	 * Otherwise it posts a refresh_token grant with the stored refresh token and the client and
	 * private secrets. It replaces userCredentials with the returned tokens and expires_in, then
	 * reloads the domains with the new token. Any Throwable is rethrown through sneakyThrow.
	 */
	@java.lang.Override
	public final void checkAccount() {
		try {
			super.checkAccount();
			if (this.isLoggedIn()) return;

			java.lang.String refreshToken = this.userCredentials.secret;
			java.lang.String clientId = this.credentials.token;
			java.lang.String clientSecret = this.credentials.secret;

			byte[] requestBody = StringUtils.concatToBuilder("grant_type=refresh_token&refresh_token=", refreshToken, "&client_id=", clientId, "&client_secret=")
					.append(clientSecret)
					.append("&private_secret=")
					.append(this.privateSecret)
					.toString()
					.getBytes();


			UsbStorageHelper request = BaseHttp.newRequest("https://www.terabox.com/oauth/refreshtoken");

			((HttpHeaders) request.cache).add("Content-Type", this.formContentType);

			((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

			request.post(MapHelper.createBodyFromBytes(this.formMediaType, requestBody));

			// Uses execute, not executeAuthorized; a failed reply becomes UnauthorizedException
			// instead of going through checkResponse.
			UrlBuilder response = this.execute(request);

			if (response.checkFailed())
				throw new UnauthorizedException(response.toException());

			JSONObject json = response.toJsonObject();

			this.userCredentials = new Credentials(json.getString("access_token"), json.getString("refresh_token"), json.getString("token_type"), json.getInt("expires_in"));

			loadDomains();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * True only for a non-empty string that starts with the OAuth redirect address and contains
	 * "code="; the redirect with ?code=x passes, and with ?error=denied it does not.
	 */
	@java.lang.Override
	public final boolean hasFile(java.lang.String filePath) {
		return !StringUtils2.isEmpty(filePath) && filePath.startsWith("fenbemex://teraboxOauth") && filePath.contains("code=");
	}

	/**
	 * Copies key to the path given as invitationCode via opera=copy; the reply JSON becomes the
	 * result.
	 */
	@java.lang.Override
	public final CloudItem2 createFolder(java.lang.String key, java.lang.String invitationCode, boolean shouldRetry, boolean oauthId) {
		this.checkAccount();

		java.lang.String requestBody = "opera=copy&filelist=[{\"src\":\"" + key + "\",\"dst\":\"" + invitationCode + "\"}]";
		byte[] bytes = requestBody.getBytes();

		UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/filemanager");

		((HttpHeaders) request.cache).add("Content-Type", this.formContentType);

		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		request.post(MapHelper.createBodyFromBytes(this.formMediaType,
				bytes));

		UrlBuilder response = this.executeAuthorized(
				request,
				0
		);

		this.checkResponse(response);

		return new CloudFileItem(
				response.toJsonObject(),
				(byte) 2
		);

	}

	/**
	 * Creates a directory at key through the create endpoint with isdir=1 and size 0; checked
	 * exceptions pass through sneakyThrow.
	 */
	@java.lang.Override
	public final CloudItem2 moveFile(java.lang.String key, java.lang.String invitationCode) {
		try {
			this.checkAccount();

			java.lang.String requestBody = "path=" + key + "&size=0&isdir=1";
			byte[] bytes = requestBody.getBytes(this.charsetName);

			UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/create");

			((HttpHeaders) request.cache).add("Content-Type", this.formContentType);

			((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

			request.post(MapHelper.createBodyFromBytes(this.formMediaType,
					bytes));
			UrlBuilder response = this.executeAuthorized(
					request,
					0
			);
			this.checkResponse(response);
			return new CloudFileItem(
					response.toJsonObject(),
					(byte) 2
			);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Deletes key via opera=delete; only the status matters, so the reply is closed after
	 * checkResponse.
	 */
	@java.lang.Override
	public final void deleteFile(java.lang.String key, boolean shouldRetry, boolean oauthId) {
		this.checkAccount();

		java.lang.String requestBody = "opera=delete&filelist=[\"" + key + "\"]";
		byte[] bytes = requestBody.getBytes();

		UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/filemanager");

		((HttpHeaders) request.cache).add("Content-Type", this.formContentType);

		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		request.post(MapHelper.createBodyFromBytes(this.formMediaType,
				bytes));

		UrlBuilder response = this.executeAuthorized(
				request,
				0);

		this.checkResponse(response);

		response.close();
	}

	/**
	 * Makes two authorized GETs in order, user info then quota, and passes both JSON replies to
	 * CloudQuotaInfo.
	 */
	@java.lang.Override
	public final PointNameProvider createAccountInfo() {
		this.checkAccount();

		UsbStorageHelper request = BaseHttp.newRequest(this.apiDomain + "/openapi/uinfo");

		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		UrlBuilder response = this.executeAuthorized(request, 0);
		this.checkResponse(response);

		JSONObject json = response.toJsonObject();

		request = BaseHttp.newRequest(this.apiDomain + "/openapi/api/quota");

		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		response = this.executeAuthorized(request, 0);

		this.checkResponse(response);

		JSONObject quotaJson = response.toJsonObject();


		return new CloudQuotaInfo(json, quotaJson);

	}

	/**
	 * Trades the authorization code, taken from the "code" query parameter of key, for tokens with
	 * an authorization_code grant whose redirect_uri must match readSecret's. Stores and returns
	 * the new credentials but does not load the domains.
	 */
	@java.lang.Override
	public final Credentials createCredentials(java.lang.String key, java.lang.String invitationCode) throws JSONException {
		java.lang.String id = this.credentials.token;
		java.lang.String secret = this.credentials.secret;
		java.lang.String code = IoUtils.getQueryParam(key, "code");

		byte[] requestBody = StringUtils.concatToBuilder("client_id=", id, "&client_secret=", secret, "&private_secret=")
				.append(this.privateSecret)
				.append("&code=")
				.append(code)
				.append("&grant_type=authorization_code&redirect_uri=fenbemex://teraboxOauth")
				.toString()
				.getBytes();

		UsbStorageHelper request = BaseHttp.newRequest("https://www.terabox.com/oauth/gettoken");
		((HttpHeaders) request.cache).add("Content-Type", this.formContentType);
		((HttpHeaders) request.cache).add("Accept", this.jsonContentType);

		request.post(MapHelper.createBodyFromBytes(this.formMediaType, requestBody));

		UrlBuilder response = this.execute(request);

		this.checkResponse(response);

		JSONObject json = response.toJsonObject();

		return this.userCredentials = new Credentials(json.getString("access_token"),
				json.getString("refresh_token"),
				json.getString("token_type"),
				json.getInt("expires_in"));
	}

	/**
	 * Login page address built from the client id, the redirect address and a state value made by
	 * compressString from consumerKey.
	 */
	@java.lang.Override
	public final java.lang.String readSecret() {
		return StringBuilders.concatAll("https://www.terabox.com/wap/outside/login?client_id=", this.credentials.token,
				"&redirect_uri=fenbemex://teraboxOauth&state=",
				AppUtils4.compressString(consumerKey));
	}

	/**
	 * Rethrows without wrapping. The cast to T is unchecked and erased, and T is inferred as
	 * RuntimeException at call sites, so callers need not declare checked exceptions. The return
	 * type only lets callers write throw sneakyThrow(e); it never returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
