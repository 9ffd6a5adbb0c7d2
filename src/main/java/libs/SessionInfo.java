/*
 * Holds a session's token, endpoint and timing. parseUrl fills host, path and port from a URL,
 * reset restarts the clock, and isExpired compares the start time plus the lifetime against the
 * current clock. sequence is a counter that increment advances and reset clears.
 */
package libs;

import java.net.URL;

/**
 *  Session Info
 */
public final class SessionInfo
{
    public String token = null;
    public String host = "";
    public String path = "";
    public int port = 0;
    
    public long lifetime = 0;
    public long startTime = 0;
    
    public long sequence = 0;
    
    public SessionInfo()
    {
        reset();
    }
    
    public final String getHost()
    {
        return host;
    }
    
    public final int getPort()
    {
        return port;
    }
    
    public final String getToken()
    {
        return token;
    }
    
    public final void increment()
    {
        // At Long.MAX_VALUE the counter restarts at 1, not 0, so it never becomes negative.
        if (sequence == Long.MAX_VALUE)
            sequence = 1;
        else
            sequence++;
    }
    
    public final boolean isExpired()
    {
        final long now = System.currentTimeMillis();
        // A lifetime of -1 means the session never expires; any other value counts seconds.
        // Example: with lifetime 60 and startTime T, the session is expired once now exceeds T +
        // 60000.
        if (lifetime == -1)
            return false;
        else
        {
            // lifetime is in seconds
            return (lifetime * 1000) + startTime < now;
        }
    }
    
    public final void reset()
    {
        startTime = System.currentTimeMillis();
        sequence = 0;
    }
    
    public final void parseUrl(final String sessionUrl)
    {
        try
        {
            // new URL throws before any field is assigned, so a malformed or null URL leaves host,
            // path and port all unchanged. A URL with no explicit port sets port to -1.
            final URL url = new URL(sessionUrl);
            host = url.getHost();
            path = url.getPath();
            port = url.getPort();
        }
        catch (Exception e)
        {
        }
    }
    
    public final void setToken(final String token)
    {
        this.token = token;
    }
    
    public final void setLifetime(final long lifetime)
    {
        this.lifetime = lifetime;
    }
}
