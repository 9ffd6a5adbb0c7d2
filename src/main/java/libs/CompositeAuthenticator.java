/*
 * Picks a scheme-specific authenticator for a 401 or 407 response by parsing its challenge
 * headers, and passes follow-up requests to those authenticators that can also act as Transformer.
 * authenticate splits each WWW-Authenticate or Proxy-Authenticate value into AuthChallenge objects
 * with HttpHeaderParser, then hands the response to the first authenticator registered under a
 * challenge's lower-cased scheme name. The schemes map is kept as passed in, while delegates is
 * filled once in the constructor, so entries added to schemes later reach authenticate but not
 * followUp.
 */
package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CompositeAuthenticator implements Transformer {
    /**
     * Keys are matched against lower-cased scheme names in authenticate, so a key must be lower
     * case to be found; values are cast to SchemeAuthenticator there.
     */
    public final LinkedHashMap schemes;
    /**
     * Holds the schemes entries whose values also implement Transformer, in the insertion order
     * that followUp walks.
     */
    public final LinkedHashMap delegates;

    public CompositeAuthenticator(LinkedHashMap schemes) {
        this.schemes = schemes;
        this.delegates = new LinkedHashMap();
        // Scheme authenticators that also implement Transformer are asked in followUp.
        for (Map.Entry entry : (Set<Map.Entry>) schemes.entrySet()) {
            if (entry.getValue() instanceof Transformer) {
                this.delegates.put((String) entry.getKey(), (Transformer) entry.getValue());
            }
        }
    }

    @Override // libs.Transformer
    public final Request authenticate(Route route, Response response) {
        List challenges;
        String headerName;
        // Only 401 and 407 name a challenge header; any other code leaves the list empty and the
        // method returns null.
        int code = response.code;
        if (code == 401) {
            headerName = "WWW-Authenticate";
        } else if (code == 407) {
            headerName = "Proxy-Authenticate";
        } else {
            headerName = null;
        }
        if (headerName == null) {
            challenges = Collections.EMPTY_LIST;
        } else {
            challenges = new ArrayList();
            HeaderValidator headers = response.headers;
            int size = headers.size();
            // Every header whose name matches case-insensitively is parsed on its own, and
            // challenges from all of them are collected in header order.
            for (int index = 0; index < size; index++) {
                String nameAt = headers.nameAt(index);
                ByteString delimiters = HttpHeaderParser.TOKEN_DELIMITERS;
                if (headerName.equalsIgnoreCase(nameAt)) {
                    Buffer2 buffer = new Buffer2();
                    buffer.writeString(headers.valueAt(index));
                    String scheme = null;
                    // Each pass reads one challenge: a scheme followed by a single token or by name=value parameters.
                    loop1: while (true) {
                        if (scheme == null) {
                            HttpHeaderParser.consumeSeparators(buffer);
                            String readToken = HttpHeaderParser.readToken(buffer);
                            if (readToken == null) {
                                break;
                            }
                            scheme = readToken;
                        }
                        // Whether a separator came before the second token helps decide between
                        // parameter syntax and a single token value.
                        boolean separatorBefore = HttpHeaderParser.consumeSeparators(buffer);
                        String token = HttpHeaderParser.readToken(buffer);
                        // A scheme with nothing after it gives a challenge with an empty parameter
                        // map; unreadable leftover input instead ends this header without adding
                        // it.
                        if (token == null) {
                            if (!buffer.exhausted()) {
                                break;
                            }
                            challenges.add(new AuthChallenge(scheme, Collections.EMPTY_MAP));
                            break;
                        }
                        // The result is used as the number of '=' characters that follow the
                        // token.
                        int equalsCount = HttpHeaderParser.readDecimalInt(buffer);
                        boolean separatorAfter = HttpHeaderParser.consumeSeparators(buffer);
                        // Parameters are assumed when a separator preceded the token, or when more
                        // text follows it with no separator; otherwise the token and its '=' signs
                        // form one value.
                        if (separatorBefore || !(separatorAfter || buffer.exhausted())) {
                            LinkedHashMap params = new LinkedHashMap();
                            int paramEquals = HttpHeaderParser.readDecimalInt(buffer) + equalsCount;
                            String paramName = token;
                            while (true) {
                                // Each later parameter name is read here; a separator right after
                                // it means the name is really the next challenge's scheme, handed
                                // on through paramName.
                                if (paramName == null) {
                                    paramName = HttpHeaderParser.readToken(buffer);
                                    if (HttpHeaderParser.consumeSeparators(buffer)) {
                                        break;
                                    } else {
                                        paramEquals = HttpHeaderParser.readDecimalInt(buffer);
                                    }
                                }
                                // A name with no '=' is not a parameter, so the loop ends and
                                // paramName becomes the next scheme.
                                if (paramEquals == 0) {
                                    break;
                                } else if (paramEquals > 1 || HttpHeaderParser.consumeSeparators(buffer)) {
                                    break loop1;
                                } else {
                                    String paramValue = null;
                                    // 34 is the double-quote character.
                                    if (!buffer.exhausted() && buffer.peekByte(0L) == 34) {
                                        // Quoted-string value.
                                        if (buffer.readByte() != 34) {
                                            ErrorThrower.throwIllegalArgument();
                                            return null;
                                        }
                                        Buffer2 quoted = new Buffer2();
                                        while (true) {
                                            // A closing quote ends the value; any other delimiter
                                            // is dropped and the single byte after it copied as
                                            // is.
                                            long delimiterIndex = buffer.indexOfAny(delimiters);
                                            if (delimiterIndex != -1) {
                                                if (buffer.peekByte(delimiterIndex) != 34) {
                                                    // A delimiter as the last byte, like no delimiter at
                                                    // all, leaves the value null, which stops this
                                                    // header below.
                                                    if (buffer.size == delimiterIndex + 1) {
                                                        break;
                                                    }
                                                    quoted.writeBuffer(delimiterIndex, buffer);
                                                    buffer.readByte();
                                                    quoted.writeBuffer(1L, buffer);
                                                } else {
                                                    quoted.writeBuffer(delimiterIndex, buffer);
                                                    buffer.readByte();
                                                    paramValue = quoted.readUtf8();
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    } else {
                                        paramValue = HttpHeaderParser.readToken(buffer);
                                    }
                                    // put returning non-null marks a repeated parameter name,
                                    // which stops the header just as a missing value does.
                                    if (paramValue == null || ((String) params.put(paramName, paramValue)) != null) {
                                        break loop1;
                                    }
                                    boolean separated = HttpHeaderParser.consumeSeparators(buffer);
                                    paramName = null;
                                    // Parameters must be separated unless the input has ended.
                                    if (!separated && !buffer.exhausted()) {
                                        break loop1;
                                    }
                                }
                            }
                            challenges.add(new AuthChallenge(scheme, params));
                            // paramName is null when the header ended, or the next challenge's
                            // scheme when the inner loop stopped on a bare name.
                            scheme = paramName;
                        } else {
                            // For example, token abc with a count of 2 is stored as abc== under a
                            // null key.
                            char[] padding = new char[equalsCount];
                            Arrays.fill(padding, '=');
                            challenges.add(new AuthChallenge(scheme, Collections.singletonMap(null, token + new String(padding))));
                            scheme = null;
                        }
                    }
                }
            }
        }
        boolean isEmpty = challenges.isEmpty();
        LinkedHashMap schemes = this.schemes;
        if (!isEmpty) {
            Iterator it = challenges.iterator();
            while (it.hasNext()) {
                // Challenges are tried in parse order and the first with a registered
                // authenticator wins; lower-casing uses the default locale.
                String schemeName = ((AuthChallenge) it.next()).name.toLowerCase(Locale.getDefault());
                SchemeAuthenticator authenticator = (SchemeAuthenticator) schemes.get(schemeName);
                if (authenticator != null) {
                    return authenticator.authenticate(route, response);
                }
            }
        } else if (code == 401 || code == 407) {
            SchemeAuthenticator authenticator = (SchemeAuthenticator) schemes.get("basic");
            if (authenticator != null) {
                return authenticator.authenticate(route, response);
            }
        }
        return null;
    }

    @Override // libs.Transformer
    public final Request followUp(Route route, Request request) {
        // Delegates are asked in insertion order and the first non-null request is returned; null
        // means none produced one.
        Iterator it = this.delegates.entrySet().iterator();
        while (it.hasNext()) {
            Request result = ((Transformer) ((Map.Entry) it.next()).getValue()).followUp(route, request);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
