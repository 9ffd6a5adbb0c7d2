/*
 * Exception carrying a numeric status code; the constructor taking a cause always uses 400 and,
 * for a null message, falls back to SiteSelection.statusText(400).
 */
package libs;

public final class StatusException2 extends Exception {
	public final int code;
	
	public StatusException2(java.lang.String msg, Exception cause) {
		super((msg != null) ? msg : SiteSelection.statusText(400), cause);
		this.code = 400;
	}
	
	public StatusException2(int code, java.lang.String msg) {
		super(msg);
		this.code = code;
	}
}
