/*
 * Keeps either a URL being parsed and assembled (kind 0) or an HTTP response (kind 1) in one set
 * of fields. For URLs, parse splits a string, optionally resolved against a base Request2, into
 * scheme, user info, host, port, path segments, query and fragment; toString joins them again and
 * build wraps the builder in a Request2. For responses, the status code drives checkFailed and
 * toException, while bodyString, toJsonObject, toXmlElement and parseBody all read the one body
 * stream. bodyString caches its text and closes the stream, so reading the body a second way after
 * it only works through the cache.
 */
package libs;

import android.text.TextUtils;

import com.fenbemex.beta.R;
import exceptions.UnauthorizedException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Kind 0 builds a URL; kind 1 holds a response. The fields are shared by both roles,
 * so each name gives the URL meaning first and the response meaning second.
 */
public final class UrlBuilder {
	/**
	 * URL: the host as a String. Response: a HeaderValidator that header() queries.
	 */
	public Object hostOrHeaders;
	/**
	 * URL: the fragment String. Response: the body InputStream, which close() closes.
	 */
	public Object fragmentOrStream;
	/**
	 * URL: a List that alternates names and values, as toString reads it. Response: a
	 * ResponseCloser, run by checkFailed and handed to the stream in parseBody.
	 */
	public Object queryOrHandler;
	public final byte kind;
	public String userOrBody;
	/**
	 * URL: the percent-encoded password. Response: the source Response, closed by close().
	 */
	public Object passwordOrSource;
	/**
	 * URL: the port, where -1 means unset. Response: the status code, where -1 means unset.
	 */
	public int portOrCode;
	/**
	 * URL: an ArrayList of path segments. Response: an HttpClient2 that carries contentType and
	 * charset.
	 */
	public Object pathSegmentsOrMediaType;
	public String schemeOrError;
	/** Kind 1: the body's length, -1 when unknown. */
	public long length = -1L;

	/**
	 * Kind 1 starts with code -1 and an empty error, and leaves the body cache null so the first
	 * bodyString reads the stream. Every other kind starts as a URL with empty user and password,
	 * port -1 and one empty path segment.
	 */
	public UrlBuilder(byte kind) {
		this.kind = kind;
		switch(kind) {
			case 1:
				this.portOrCode = -1;
				this.schemeOrError = "";
				return;
			default:
				this.userOrBody = "";
				this.passwordOrSource = "";
				this.portOrCode = -1;
				List list = new ArrayList<>();
				this.pathSegmentsOrMediaType = list;
				// parse overwrites the last segment, and toString prints [""] as "/", so the list
				// must never start empty.
				list.add("");
				return;
		}
	}

	/**
	 * Needs both scheme and host. If the ErrorThrower call returns instead of throwing, null comes
	 * back.
	 */
	public Request2 build() {
		if(this.schemeOrError != null) {
			if(this.hostOrHeaders != null) {
				return new Request2(this);
			}
			ErrorThrower.throwIllegalState("host == null");
			return null;
		}
		ErrorThrower.throwIllegalState("scheme == null");
		return null;
	}

	/**
	 * Casts both fields to stream types, so call it only on kind 1: on a URL they hold Strings.
	 */
	public void close() {
		IoUtils.closeQuietly((InputStream) this.fragmentOrStream);
		IoUtils.closeQuietly((Response) this.passwordOrSource);
	}

	/**
	 * Logging sits in its own try so that a logging failure still yields an exception. Codes 401
	 * and 403 become UnauthorizedException and every other code a plain Exception. For example,
	 * 404 gives "404: Resource not found.", 418 gives the generic "Response failure (418)." text,
	 * and 503 uses the localized try_again string.
	 */
	public Exception toException() {
		try {
			AppLogger.errorTagged("Response", this.portOrCode + ": " + IoUtils.orEmpty(this.schemeOrError));
		} catch (Throwable ignored) {
		}
		int code = this.portOrCode;
		String message;
		if(code != 204) {
			if(code != 406) {
				if(code != 408) {
					if(code != 416) {
						if(code != 500) {
							if(code != 503) {
								if(code != 307) {
									if(code == 308) {
										message = StringBuilders.withCode(code, ": Resume incomplete.");
									} else if(code == 400) {
										message = StringBuilders.withCode(code, ": Bad request. You can't do that.");
									} else {
										if(code == 401) {
											return new UnauthorizedException(StringBuilders.withCode(code,
													": Unauthorized. Please log in again."));
										}
										if(code == 403) {
											String forbidden = StringBuilders.withCode(code, ": Forbidden. Please log in again.");
											return new UnauthorizedException(forbidden);
										}
										if(code == 404) {
											message = StringBuilders.withCode(code, ": Resource not found.");
										} else {
											switch(code) {
												case 301:
												case 302:
												case 303:
													message = StringBuilders.withCode(code, ": Not following redirect.");
													break;
												default:
													Locale locale = Locale.US;
													message = StringBuilders.formatCode("Response failure (", code, ").");
													break;
											}
										}
									}
								} else {
									message = StringBuilders.withCode(code, ": Not following redirect.");
								}
							} else {
								message = code + ": " + LocaleHelper.getString(R.string.try_again);
							}
						} else {
							message = StringBuilders.withCode(code, ": Problem on the server.");
						}
					} else {
						message = StringBuilders.withCode(code, ": Range Not Satisfiable.");
					}
				} else {
					message = StringBuilders.withCode(code, ": Request timeout.");
				}
			} else {
				message = StringBuilders.withCode(code, ": No acceptable.");
			}
		} else {
			message = StringBuilders.withCode(code, ": No content.");
		}
		return new Exception(message);
	}

	/**
	 * Returns "" rather than null when there are no headers, the name is empty or the header is
	 * absent, so callers test with isEmpty.
	 */
	public String header(String name) {
		if(this.hostOrHeaders != null && !StringUtils2.isEmpty(name)) {
			String value = ((HeaderValidator) this.hostOrHeaders).get(name);
			if(value != null) {
				return value;
			}
		}
		return "";
	}

	/**
	 * JSONException is checked, and sneakyThrow rethrows it unchanged without a throws clause.
	 */
	public JSONObject toJsonObject() {
		try {
			return new JSONObject(bodyString());
		} catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public JSONObject getJsonObject(String name) throws JSONException {
		return toJsonObject().getJSONObject(name);
	}

	/**
	 * Wraps the body in a CountingInputStream2 and copies into it the media type, charset, length,
	 * modification time and a file name taken from the headers. Any throwable closes the body and
	 * source and returns null. The stream is read lazily, so this must run before bodyString
	 * consumes it.
	 */
	public CountingInputStream2 parseBody() {
		InputStream stream = (InputStream) this.fragmentOrStream;
		if (stream == null) {
			return null;
		}
		try {
			CountingInputStream2 handlerInputStream = new CountingInputStream2((InputStream) this.fragmentOrStream);
			handlerInputStream.handler = (ResponseCloser) this.queryOrHandler;
			HttpClient2 mediaType = (HttpClient2) this.pathSegmentsOrMediaType;
			int dispositionsIndex = 0;
			if(mediaType != null) {
				String contentType = mediaType.contentType;
				try {
					if(!StringUtils2.isEmpty(contentType)) {
						// Keeps only the bare type, so "text/html; charset=utf-8" becomes
						// "text/html". A ';' at index 0 leaves the value unchanged.
						int separator = contentType.indexOf(';');
						if(separator > 0) {
							contentType = contentType.substring(0, separator).trim();
						}
					}
				} catch (Throwable ignored) {
				}
				handlerInputStream.mimeType = contentType;

				Charset charset;
				try {
					String charsetName = mediaType.charset;
					if(charsetName != null) {
						// An unknown charset throws UnsupportedCharsetException, a subclass of
						// IllegalArgumentException, so it gives a null name instead of failing.
						charset = Charset.forName(charsetName);
					} else {
						charset = null;
					}
				} catch (IllegalArgumentException e) {
					charset = null;
				}
				handlerInputStream.charsetName = charset != null ? charset.displayName() : null;
			}

			String length = this.header("Content-Length");
			// isDigitsOnly rules out signs and spaces, but a number past Long.MAX_VALUE still
			// makes parseLong throw, and the outer catch then closes the body.
			if(!StringUtils2.isEmpty(length) && TextUtils.isDigitsOnly(length)) {
				handlerInputStream.length = Long.parseLong(length);
			} else {
				String originalLength = this.header("Original-Content-Length");
				if(!StringUtils2.isEmpty(originalLength) && TextUtils.isDigitsOnly(originalLength)) {
					handlerInputStream.length = Long.parseLong(originalLength);
				}
			}

			// Last-Modified comes first and Date is the fallback. A date that fails to parse is
			// only logged and leaves lastModified unset.
			String modified = this.header("Last-Modified");
			if(StringUtils2.isEmpty(modified)) {
				String date = this.header("Date");
				if(!StringUtils2.isEmpty(date)) {
					try {
						handlerInputStream.lastModified = WebDavResource.parseDate(date);
					} catch (Throwable e) {
						AppLogger.errorFormat("Response", "DATE", date + " > " + StringUtils2.describe(e));
					}
				}
			} else {
				try {
					handlerInputStream.lastModified = WebDavResource.parseDate(modified);
				} catch (Throwable e) {
					AppLogger.errorFormat("Response", "MODIFIED", modified + " > " + StringUtils2.describe(e));
				}
			}

			String disposition = this.header("content-disposition");
			if(!StringUtils2.isEmpty(disposition)) {
				Matcher dispositions = HeaderPatterns.disposition.matcher(disposition);
				if(dispositions.matches()) {
					String parameters = dispositions.group(2);
					// Concatenating with "" turns a null group into the text "null" so the matcher
					// still gets input.
					Matcher parameterMatcher = HeaderPatterns.parameter.matcher("" + parameters);
					String paramFilename = null;
					String paramName = null;

					// Each filename parameter overwrites the one before, so the last filename in
					// the header is the one kept, even when it is empty.
					while(parameterMatcher.find()) {
						String key = parameterMatcher.group(1);
						if("name".equalsIgnoreCase(key)) {
							paramName = parameterMatcher.group(2);
							continue;
						}
						if("filename".equalsIgnoreCase(key)) {
							paramFilename = parameterMatcher.group(2);
							if (!StringUtils2.isEmpty(paramFilename)) {
								if (dispositionsIndex > 0) {
									paramName = paramName + String.valueOf(dispositionsIndex);
								}
								dispositionsIndex++;
							}
						}
					}

					handlerInputStream.fileName = paramFilename;
				} else if(disposition.contains("filename")) {
					try {
						handlerInputStream.fileName = disposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
						handlerInputStream.fileName = IoUtils.unquote(handlerInputStream.fileName);
					} catch (Throwable e) {
						handlerInputStream.fileName = null;
					}
				} else if(disposition.contains("name")) {
					try {
						handlerInputStream.fileName = disposition.replaceFirst("(?i)^.*name=\"?([^\"]+)\"?.*$", "$1");
						handlerInputStream.fileName = IoUtils.unquote(handlerInputStream.fileName);
					} catch (Throwable e) {
						handlerInputStream.fileName = null;
					}
				}

				// Only a non-empty name is passed through toSafeFileName.
				if(!StringUtils2.isEmpty(handlerInputStream.fileName)) {
					handlerInputStream.fileName = StringUtils2.toSafeFileName(handlerInputStream.fileName);
				}
			}

			return handlerInputStream;
		} catch (Throwable ignored) {
		}
		// Reached only after a throwable inside the try, so the body and source do not stay open.
		this.close();
		AppLogger.errorTagged("Response", "Body stream closed!");
		return null;
	}

	/**
	 * Reads the body once and caches it in userOrBody, so later calls return the cached text
	 * without the stream. The body is always decoded as UTF-8, whatever charset the headers
	 * declare.
	 */
	public String bodyString() {
		String cached = this.userOrBody;
		if(cached != null) {
			return cached;
		}
		InputStream stream = (InputStream) this.fragmentOrStream;
		String toReturn = "";
		if(stream != null) {
			StringBuilder sb = new StringBuilder();
			PushbackLineReader plr = null;
			try {
				plr = new PushbackLineReader(
						new InputStreamReader(
								new CountingInputStream((InputStream) this.fragmentOrStream),
								Charsets2.utf8
						), 8192);
				while(true) {
					String line = plr.readLine();
					if(line == null) {
						break;
					}
					// A '\n' goes after every line, so lines "a" and "b" build "a\nb\n", which
					// becomes "a\nb" after the last character is cut.
					sb.append(line);
					sb.append('\n');
				}

				sb.trimToSize();
				toReturn = sb.toString();
				// drop the trailing line break
				if(toReturn.length() > 0) {
					toReturn = toReturn.substring(0, toReturn.length() - 1);
				}
			} catch(Exception e) {
				AppLogger.errorFormat("Response", "WTF", StringUtils2.describe(e) + "\n" + toReturn);
				throw e;
			} finally {
				IoUtils.closeQuietly(plr);
				// Closes the response whether reading worked or failed, so the body cannot be read
				// a second time.
				this.close();
			}

			this.userOrBody = toReturn;
			return toReturn;
		}
		// With no stream, "" is cached so later calls skip the check.
		this.userOrBody = "";
		return "";
	}

	/**
	 * Returns null when there is no stream, when parseXml returns null or when it throws. The
	 * stream is closed only in the failure case.
	 */
	public Element toXmlElement() {
		InputStream stream = (InputStream) this.fragmentOrStream;
		if(stream != null) {
			try {
				Document document = AppUtils3.parseXml(stream);
				if(document != null) {
					return document.getDocumentElement();
				}
			} catch(Throwable e) {
				this.close();
			}
		}

		return null;
	}

	/**
	 * Any code outside 200–299 fails, because integer division maps 204 to 2, but 199, 300 and the
	 * unset -1 to other values.
	 */
	public boolean checkFailed() {
		boolean failed;
		if(this.portOrCode / 100 != 2) {
			failed = true;
		} else {
			failed = false;
		}

		if(failed) {
			try {
				// Reading the body here stores its text as the error and closes the stream.
				this.schemeOrError = this.bodyString();
			} catch (Throwable ignored) {
			}

			ResponseCloser handler = (ResponseCloser) this.queryOrHandler;
			if(handler != null) {
				handler.run();
			}
		}

		return failed;
	}

	/**
	 * Resolves input against an optional base. It finds the scheme, then either parses an
	 * authority or inherits the base's user, host, port and path, then applies the path with dot
	 * segments removed, the query and the fragment. It throws IllegalArgumentException for a
	 * scheme other than http or https, a bad port or a bad host.
	 */
	public void parse(Request2 base, String input) {
		List pathSegments = (ArrayList) this.pathSegmentsOrMediaType;
		int start = Slices.trimStart(0, input.length(), input);
		int end = Slices.trimEnd(start, input.length(), input);
		int schemeDelimiter;
		label64: {
			if(end - start >= 2) {
				char firstChar = input.charAt(start);
				if(firstChar >= 'a' && firstChar <= 'z' || firstChar >= 'A' && firstChar <= 'Z') {
					schemeDelimiter = start + 1;
					while(schemeDelimiter < end) {
						char c = input.charAt(schemeDelimiter);
						if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
								|| c >= '0' && c <= '9' || c == '+' || c == '-'
								|| c == '.') {
							schemeDelimiter++;
							continue;
						}
						if(c == ':') {
							break label64;
						}
						break;
					}
				}
			}
			schemeDelimiter = -1;
		}

		if(schemeDelimiter != -1) {
			if(input.regionMatches(true, start, "https:", 0, 6)) {
				this.schemeOrError = "https";
				start += 6;
			} else {
				if(!input.regionMatches(true, start, "http:", 0, 5)) {
					throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '"
							+ input.substring(0, schemeDelimiter) + "'");
				}
				this.schemeOrError = "http";
				start += 5;
			}
		} else {
			if(base == null) {
				ErrorThrower.throwIllegalArgumentMessage("Expected URL scheme 'http' or 'https' but no colon was found");
				return;
			}
			this.schemeOrError = base.scheme;
		}

		// Backslashes count as slashes.
		int slashCount = 0;
		for(int index = start; index < end; index++) {
			char c = input.charAt(index);
			if(c != '\\' && c != '/') {
				break;
			}
			slashCount++;
		}

		// An authority is parsed when there are at least two slashes, no base, or a scheme that
		// differs from the base's. A same-scheme "/x" with a base has one slash, so it inherits
		// the base authority.
		if(slashCount >= 2 || base == null || !base.scheme.equals(this.schemeOrError)) {
			int authorityStart = start + slashCount;
			boolean hasPassword = false;
			boolean hasUserInfo = false;
			// walk the authority up to the last '@' collecting user info
			while(true) {
				start = IoUtils2.indexOfAny(input, authorityStart, "@/\\?#", end);
				int c;
				if(start != end) {
					c = input.charAt(start);
				} else {
					c = -1;
				}
				if(c == -1 || c == '#' || c == '/' || c == '\\' || c == '?') {
					break;
				}
				if(c != '@') {
					continue;
				}
				// The first '@' splits user from password at the first ':'. Later '@'s are joined
				// as %40 to the password if one exists, and otherwise to the user. For example,
				// "a:b@c@host" gives user a and password b%40c, and "a@b@host" gives user a%40b.
				if(!hasPassword) {
					int passwordColon = Slices.indexOfChar(':', authorityStart, start, input);
					String percentEncodedUser = Request2.percentEncode(input, authorityStart, passwordColon, " \"':;<=>@[]^`{}|/\\?#", true, false,
							false, true);
					if(hasUserInfo) {
						percentEncodedUser = StringBuilders.concat(new StringBuilder(), this.userOrBody, "%40", percentEncodedUser);
					}
					this.userOrBody = percentEncodedUser;
					if(passwordColon != start) {
						this.passwordOrSource = Request2.percentEncode(input, passwordColon + 1, start, " \"':;<=>@[]^`{}|/\\?#", true, false, false, true);
						hasPassword = true;
					}
					hasUserInfo = true;
				} else {
					this.passwordOrSource = (String) this.passwordOrSource + "%40"
							+ Request2.percentEncode(input, authorityStart, start, " \"':;<=>@[]^`{}|/\\?#", true, false, false, true);
				}
				// Moving past each '@' leaves the host starting after the last one.
				authorityStart = start + 1;
			}

			int portColon = authorityStart;
			while(true) {
				if(portColon >= start) {
					portColon = start;
					break;
				}
				char c = input.charAt(portColon);
				if(c == ':') {
					break;
				}
				// Colons inside a bracketed literal such as "[::1]:8080" are skipped, so the port
				// colon is found after ']'.
				if(c == '[') {
					// skip over an IPv6 literal
					while(++portColon < start && input.charAt(portColon) != ']') {
					}
				}
				portColon++;
			}

			int portStart = portColon + 1;
			// A port is read only when at least one character follows the colon. "host:" falls
			// through to the scheme's default port.
			if(portStart < start) {
				this.hostOrHeaders = Slices.toAsciiHost(Request2.decodeHost(input, false, authorityStart, portColon));
				int port;
				try {
					// A non-numeric value and any port outside 1–65535 both become -1 and throw,
					// so "0" is rejected.
					port = Integer.parseInt(Request2.percentEncode(input, portStart, start, "", false, false, false, true));
					if(port <= 0 || port > 65535) {
						port = -1;
					}
				} catch (NumberFormatException e) {
					port = -1;
				}
				this.portOrCode = port;
				if(port == -1) {
					throw new IllegalArgumentException("Invalid URL port: \"" + input.substring(portStart, start) + "\"");
				}
			} else {
				this.hostOrHeaders = Slices.toAsciiHost(Request2.decodeHost(input, false, authorityStart, portColon));
				this.portOrCode = Request2.defaultPort(this.schemeOrError);
			}

			// A null host means the decode or ASCII conversion rejected it. The raw host text is
			// quoted in the error.
			if(this.hostOrHeaders == null) {
				throw new IllegalArgumentException("Invalid URL host: \"" + input.substring(authorityStart, portColon) + "\"");
			}
		} else {
			// Without an authority the base's values are inherited. The base query is kept only
			// when the input is empty or starts with '#'.
			this.userOrBody = base.username();
			this.passwordOrSource = base.password();
			this.hostOrHeaders = base.host;
			this.portOrCode = base.port;
			pathSegments.clear();
			pathSegments.addAll(base.pathSegments());
			if(start == end || input.charAt(start) == '#') {
				String baseQuery = base.query();
				this.queryOrHandler = baseQuery != null ? Request2.toQueryList(Request2.percentEncode(baseQuery, 0, baseQuery.length(), " \"'<>#",
						true, false, true, true)) : null;
			}
		}

		int pathEnd = IoUtils2.indexOfAny(input, start, "?#", end);
		if(start != pathEnd) {
			char segmentStart = input.charAt(start);
			// A relative segment replaces the base's last segment, so base [a,b] with "c" gives
			// [a,c]. A leading slash resets the path to [""] and skips past it.
			if(segmentStart != '/' && segmentStart != '\\') {
				pathSegments.set(pathSegments.size() - 1, "");
			} else {
				pathSegments.clear();
				pathSegments.add("");
				start++;
			}

			int segmentEnd;
			// Segments "." and "%2e" are dropped, while ".." forms remove one level. A segment
			// fills the trailing empty slot, and a following slash adds a new slot. For example,
			// "/a/b/../c" goes [""]→["a",""]→["a","b",""]→["a",""]→["a","c"].
			for(; start < pathEnd; start = segmentEnd) {
				segmentEnd = IoUtils2.indexOfAny(input, start, "/\\", pathEnd);
				boolean hasSlash = segmentEnd < pathEnd;
				String segment = Request2.percentEncode(input, start, segmentEnd, " \"<>^`{}|/\\?#", true, false, false, true);
				if(!segment.equals(".") && !segment.equalsIgnoreCase("%2e")) {
					if(!segment.equals("..") && !segment.equalsIgnoreCase("%2e.") && !segment.equalsIgnoreCase(".%2e")
							&& !segment.equalsIgnoreCase("%2e%2e")) {
						if(StringUtils2.isEmpty((CharSequence) pathSegments.get(pathSegments.size() - 1))) {
							pathSegments.set(pathSegments.size() - 1, segment);
						} else {
							pathSegments.add(segment);
						}
						if(hasSlash) {
							pathSegments.add("");
						}
					} else if(StringUtils2.isEmpty((String) pathSegments.remove(pathSegments.size() - 1)) && !pathSegments.isEmpty()) {
						pathSegments.set(pathSegments.size() - 1, "");
					} else {
						pathSegments.add("");
					}
				}
				if(hasSlash) {
					// Steps past the separator so the next segment starts after it.
					segmentEnd++;
				}
			}
		}

		if(pathEnd < end && input.charAt(pathEnd) == '?') {
			// The query runs from after '?' to '#' or to end, and is stored as a name/value list.
			int queryEnd = Slices.indexOfChar('#', pathEnd, end, input);
			this.queryOrHandler = Request2.toQueryList(
					Request2.percentEncode(input, pathEnd + 1, queryEnd, " \"'<>#", true, false, true, true));
			pathEnd = queryEnd;
		}

		if(pathEnd < end && input.charAt(pathEnd) == '#') {
			// The fragment is stored as a String, which toString appends after '#'.
			this.fragmentOrStream = Request2.percentEncode(input, pathEnd + 1, end, "", true, false, false, false);
		}
	}

	@Override
	public String toString() {
		// Only kind 0 is rendered as a URL. Other kinds use Object.toString.
		switch(this.kind) {
			case 0:
				StringBuilder builder = new StringBuilder();
				String scheme = this.schemeOrError;
				if(scheme != null) {
					builder.append(scheme);
					builder.append("://");
				} else {
					builder.append("//");
				}

				// User info is written when either part is non-empty. The ':' goes in only when a
				// password exists.
				if(!StringUtils2.isEmpty(this.userOrBody) || !StringUtils2.isEmpty((String) this.passwordOrSource)) {
					builder.append(this.userOrBody);
					if(!StringUtils2.isEmpty((String) this.passwordOrSource)) {
						builder.append(':');
						builder.append((String) this.passwordOrSource);
					}

					builder.append('@');
				}

				String host = (String) this.hostOrHeaders;
				if(host != null) {
					// A host with ':' is an IPv6 literal and gets brackets.
					if(host.indexOf(':') != -1) {
						builder.append('[');
						builder.append(host);
						builder.append(']');
					} else {
						builder.append(host);
					}
				}

				int port = this.portOrCode;
				// A port equal to the scheme's default is left out, so http with 80 prints no port
				// while 8080 prints ":8080". An unset port without a scheme prints nothing.
				if(port != -1 || this.schemeOrError != null) {
					if(port == -1) {
						port = Request2.defaultPort(this.schemeOrError);
					}
					if(this.schemeOrError == null || port != Request2.defaultPort(this.schemeOrError)) {
						builder.append(':');
						builder.append(port);
					}
				}

				List segments = (ArrayList) this.pathSegmentsOrMediaType;
				int segmentCount = segments.size();
				// Every segment gets a leading '/', so [""] prints "/" and ["a",""] prints "/a/".
				for(int index = 0; index < segmentCount; index++) {
					builder.append('/');
					builder.append((String) segments.get(index));
				}

				if(this.queryOrHandler != null) {
					builder.append('?');
					List query = (ArrayList) this.queryOrHandler;
					int querySize = query.size();
					// the query list holds name and value pairs
					for(int index = 0; index < querySize; index += 2) {
						String name = (String) query.get(index);
						String value = (String) query.get(index + 1);
						if(index > 0) {
							builder.append('&');
						}
						builder.append(name);
						if(value != null) {
							builder.append('=');
							builder.append(value);
						}
					}
				}

				if(this.fragmentOrStream != null) {
					builder.append('#');
					builder.append((String) this.fragmentOrStream);
				}

				return builder.toString();
			default:
				return super.toString();
		}
	}

	/**
	 * The cast to T is unchecked and erased, so the original throwable propagates unwrapped. The
	 * return type lets callers write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
