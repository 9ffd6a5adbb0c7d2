/*
 * Pairs a header set with a body and builds multipart form-data parts. The factory writes the
 * Content-Disposition header with a quoted field name and, only when a filename is given, a quoted
 * filename.
 */
package libs;

public final class BodyPart {

    public final HeaderValidator headers;
    public final MapHelper body;

    public BodyPart(HeaderValidator headers, MapHelper body) {
        this.headers = headers;
        this.body = body;
    }

    public static BodyPart createFormPart(String name, String filename, MapHelper body) {
        StringBuilder sbContentDispo = new StringBuilder();
        sbContentDispo.append("form-data; name=");
        HeaderUtils.appendQuotedValue(sbContentDispo, name);
        if (filename != null) {
            sbContentDispo.append("; filename=");
            HeaderUtils.appendQuotedValue(sbContentDispo, filename);
        }
        HttpHeaders headers2 = new HttpHeaders();
        // The name parameter is reused to hold the finished header value, for example form-data;
        // name= followed by the quoted name; the raw name is not needed after this.
        name = sbContentDispo.toString();
        HeaderValidator.validateName("Content-Disposition");
        headers2.add("Content-Disposition", name);
        HeaderValidator validator = new HeaderValidator(headers2);
        return new BodyPart(validator, body);
    }

}
