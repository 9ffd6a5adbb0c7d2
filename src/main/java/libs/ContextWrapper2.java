/*
 * Holds one ObjectStream, set once in a final field named request.
 */
package libs;

public class ContextWrapper2 extends AppUtils
{
    public final ObjectStream request;

    public ContextWrapper2(ObjectStream webRequest)
    {
        this.request = webRequest;
    }

}
