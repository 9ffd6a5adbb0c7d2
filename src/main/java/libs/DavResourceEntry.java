/*
 * Represents one remote file or folder read from an XML element. The constructor pulls the tag
 * name, display name, path, size and modification time from the element's children, and the
 * getters expose them. Fields the element does not supply get fixed empty or null values.
 */
package libs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Element;

public final class DavResourceEntry extends CloudItem2 {
    	/**
    	 * nodeName is the element's tag name, and the value "collection" marks a folder.
    	 */
    	public String nodeName,displayName;
        public String href = "";
	public long lastModified;
	public long size;
    @Override
    public final String getMimeType() {
        return null; 
        } 
    
        public final String getContentLanguage() {
	return ""; 
        } 

	@Override
	public final long getSize() {
	return size; 
        } 
       
        public final String getEncoding() {
	return "";
        } 

	public final String getCacheControl() {
	return "";
        } 

	@Override
	public final long getModified() {
	return lastModified;
        } 

	@Override
	public final String getName() {
            String file = href;
	    // Returns the text after the last slash of href, so "/docs/a.txt" gives "a.txt". An href
	    // with no slash is returned whole, and one ending in a slash gives an empty name.
	    return file.substring(file.lastIndexOf("/") + 1);
        } 

	public final String getEtag() {
	    if(isDirectory()) return "";
	    // Files get a tag built from time and size, such as "5:42", so it changes whenever either
	    // value changes. Folders get an empty tag.
	    return lastModified+":"+size;
        } 
        @Override
        public final String getOwner() {
	return null;
        }
    	@Override
    	public final boolean isDirectory() {
	return nodeName.equals("collection");
        } 
        @Override
        public final String getLabel() {
	return this.displayName;
        } 

	@Override
	public final String getRemotePath() {
	return href;
        } 

	 public final String getContentEncoding() {
	return "";
        } 

        public final String getLock() {
	return null;
        } 

	@Override
	public final AtomicBoolean getFlags() {
            return null;
        } 

	@Override
	public final Object[] getDimensions() {
	return null;
        } 
    
	public DavResourceEntry(Element getProps) {
            super();
            nodeName=getProps.getNodeName();
            displayName = AppUtils3.childText("displayName", getProps);
            href = AppUtils3.childText("ref", getProps);
            // Only files carry size and lastModified; for folders both stay 0.
            if (nodeName.equals("collection")) {
                // is directory
                AppUtils3.childText("contents", getProps);
            } else {

                // Long.parseLong throws NumberFormatException if the size text is null or not a
                // whole number.
                size=Long.parseLong(AppUtils3.childText("size", getProps));
                lastModified=RestUtils.parseDate(AppUtils3.childText("lastModified", getProps), DateFormats2.defaultFormat);
            }
            AppUtils3.childText("publicLink", getProps);
        }

    public DavResourceEntry() {}

    public final String getParent() {
            return null;
    }
}
