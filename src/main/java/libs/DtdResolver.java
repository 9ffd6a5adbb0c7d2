/*
 * Maps XML entity system ids to class-path resources under "dtd/", opened through the class loader
 * of HexFormat.
 */
package libs;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves DTDs from resources bundled on the class path.
 */
public final class DtdResolver implements EntityResolver {

    public String dtdBase;

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) throws MalformedURLException {
        ClassLoader classLoader = HexFormat.class.getClassLoader();
        String res;
        // For host h and path /x/y.dtd this gives dtd/h/x/y.dtd and sets dtdBase to dtd/h/x.
        if (systemId.startsWith("http:")) {
            URL url = new URL(systemId);
            res = "dtd/" + url.getHost() + url.getPath();
            dtdBase = res.substring(0, res.lastIndexOf('/')); // dir
        } else {
            // The id is cut to the part from its last slash and added to the dtdBase left by an
            // earlier http id, so such an id must be resolved first.
            int idx = systemId.lastIndexOf('/');
            res = dtdBase + systemId.substring(idx);
        }
        InputStream in = classLoader.getResourceAsStream(res);
        return new InputSource(in);
    }
}
