package libs;

import java.util.List;

/** Keeps the cookies that HTTP responses set and hands them back for later requests. */
public interface CookieStore {
    /** Stores the cookies a response from url set. */
    void saveCookies(Request2 url, List cookies);

    /** Writes the stored cookies where they outlive the process, when the store keeps them. */
    void persist();

    /** Every stored cookie. */
    List<Cookie> getCookies();
}
