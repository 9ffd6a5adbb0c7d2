/*
 * Keeps HTTP cookies per address in the owning BaseHttp's cookies map, where each address holds a
 * TreeSet ordered by CookieComparator, and writes the whole map to AppImpl.settings under the
 * owner's cookieKey. Saving, persisting and reading all lock that map, so they never interleave
 * with each other. saveAll persists after every save, while saveNonEmpty persists only when the
 * saved address still holds cookies.
 */
package libs;

import com.fenbemex.AppImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class PersistentCookieStore implements CookieStore {
    public Object owner;
    public boolean saveNonEmpty;
    public boolean saveAll;

    @Override
    public void saveCookies(final Request2 info, final List cookies) {
        // A null request or an empty cookie list changes nothing and persists nothing.
        if (info == null || cookies.size() <= 0) {
            return;
        }
        synchronized (((BaseHttp) this.owner).cookies) {
            String host = info.url;
            // cookies are kept per address without its query string
            int index = host.indexOf('?');
            if (index > 0) {
                host = host.substring(0, index);
            }
            TreeSet<Cookie> set = (TreeSet<Cookie>) ((BaseHttp) this.owner).cookies.get(host);
            if (set == null) {
                set = new TreeSet<Cookie>(new CookieComparator());
            }
            for (final Cookie cookie : (List<Cookie>) cookies) {
                // The set compares cookies with CookieComparator, so remove drops any stored
                // cookie it ranks as equal. An expired incoming cookie is then not added back,
                // which deletes the stored one.
                set.remove(cookie);
                if (cookie.expiry < System.currentTimeMillis()) {
                    continue;
                }
                set.add(cookie);
            }
            // An address whose set is now empty is removed from the map rather than kept with an
            // empty set.
            if (set.size() > 0) {
                ((BaseHttp) this.owner).cookies.put(host, set);
            }
            else {
                ((BaseHttp) this.owner).cookies.remove(host);
            }
            if (this.saveAll || (this.saveNonEmpty && set.size() > 0)) {
                // persist checks the flags again itself. It runs here under the same monitor,
                // which Java lets the thread re-enter.
                persist();
            }
        }
    }
    
    /**
     * Rewrites the stored copy of the whole map, one encoded "domain|cookie" entry per cookie, with
     * entries joined by "|". A failure is swallowed, and the in-memory map keeps its cookies.
     */
    @Override
    public void persist() {
        if (!this.saveAll && !this.saveNonEmpty) {
            return;
        }
        synchronized (((BaseHttp) this.owner).cookies) {
            try {
                final StringBuilder sb = new StringBuilder();
                for (final String domain : (Set<String>) ((BaseHttp) this.owner).cookies.keySet()) {
                    final TreeSet<Cookie> domainCookies = (TreeSet<Cookie>) ((BaseHttp) this.owner).cookies.get(domain);
                    if (domainCookies == null) {
                        continue;
                    }
                    for (final Cookie storedCookie : domainCookies) {
                        if (sb.length() != 0) {
                            sb.append("|");
                        }
                        final String line = domain + "|" + storedCookie.toString();
                        sb.append(AppUtils3.encode(line));
                    }
                }
                AppImpl.settings.putString(((BaseHttp) this.owner).cookieKey, sb.toString());
            }
            catch (Throwable t) {}
        }
    }

    @Override
    public List<Cookie> getCookies() {
        final List<Cookie> list = new ArrayList<Cookie>();
        synchronized (((BaseHttp) this.owner).cookies) {
            // Returns a new list copied under the lock, so callers can iterate it while other
            // threads save.
            for (final TreeSet<Cookie> set : (Collection<TreeSet<Cookie>>) ((BaseHttp) this.owner).cookies.values()) {
                list.addAll(set);
            }
        }
        return list;
    }
    
    public PersistentCookieStore(final BaseHttp googleTranslateEngine, final boolean saveAll, final boolean saveNonEmpty) {
        super();
        this.owner = googleTranslateEngine;
        this.saveAll = saveAll;
        this.saveNonEmpty = saveNonEmpty;
    }

    /**
     * Leaves owner null. Every method casts owner to BaseHttp, so owner must be set before any of
     * them is used.
     */
    public PersistentCookieStore() {}
}
