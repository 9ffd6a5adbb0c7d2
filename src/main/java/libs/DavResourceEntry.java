package libs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Element;

/**
 * Built from one response element; the element's own node name decides whether it is a collection.
 */
public final class DavResourceEntry extends CloudItem2 {
    	public String nodeName,displayName;
        public String href = "";
	public long lastModified;
	public long size;
    @Override
    public final String getContentType() {
        return null; 
        } 
    
        @Override
        public final String getContentLanguage() {
	return ""; 
        } 

	@Override
	public final long getSize() {
	return size; 
        } 
       
        @Override
        public final String getEncoding() {
	return "";
        } 

	@Override
	public final String getCacheControl() {
	return "";
        } 

	@Override
	public final long getLastModified() {
	return lastModified;
        } 

	@Override
	public final String getFileName() {
            String file = href;
	    // The text after the last slash of href. An href ending in a slash gives an empty name,
	    // and one without a slash is returned whole.
	    return file.substring(file.lastIndexOf("/") + 1);
        } 

	@Override
	public final String getEtag() {
	    // Collections have no etag. Files use lastModified and size, so 1000 and 42 give
	    // "1000:42".
	    if(isCollection()) return "";
	    return lastModified+":"+size;
        } 
        @Override
        public final String getOwner() {
	return null;
        }
    	@Override
    	public final boolean isCollection() {
	// The no-argument constructor leaves nodeName null, so such an entry needs nodeName set before
	// this is called.
	return nodeName.equals("collection");
        } 
        @Override
        public final String getDisplayName() {
	return this.displayName;
        } 

	@Override
	public final String getHref() {
	return href;
        } 

	 @Override
	 public final String getContentEncoding() {
	return "";
        } 

        @Override
        public final String getLock() {
	return null;
        } 

	@Override
	public final AtomicBoolean getLockFlag() {
            return null;
        } 

	@Override
	public final Object[] getProperties() {
	return null;
        } 
    
	public DavResourceEntry(Element getProps) {
            super();
            nodeName=getProps.getNodeName();
            displayName = AppUtils3.childText("displayName", getProps);
            href = AppUtils3.childText("ref", getProps);
            // Collections leave size and lastModified at 0.
            if (nodeName.equals("collection")) {
                // is directory
                AppUtils3.childText("contents", getProps);
            } else {

                // A size that is not a number throws NumberFormatException.
                size=Long.parseLong(AppUtils3.childText("size", getProps));
                lastModified=RestUtils.parseDate(AppUtils3.childText("lastModified", getProps), DateFormats2.defaultFormat);
            }
            AppUtils3.childText("publicLink", getProps);
        }

    public DavResourceEntry() {}

    @Override
    public final String getParent() {
            return null;
    }
}
