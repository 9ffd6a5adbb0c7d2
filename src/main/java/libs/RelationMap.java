package libs;

import java.io.IOException;
import java.util.Map;

/**
 * Turns an embedded DOCX image (pair of image relation and content type) into the attributes
 * of its HTML img element, for example a data URI or a file written beside the page.
 */
public interface RelationMap {
    Map convert(ConverterPair pair) throws IOException;
}
