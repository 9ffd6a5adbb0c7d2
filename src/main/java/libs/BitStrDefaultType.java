/*
 * Type mapping from Constants.Bit to Constants.Str, with null as its first argument.
 */
package libs;

public class BitStrDefaultType extends TypeMapping {
	// Constructor
	public BitStrDefaultType() {
		super(null, Constants.Bit, Constants.Str);
	}
	
}
