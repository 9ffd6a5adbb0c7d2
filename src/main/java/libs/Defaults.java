/*
 * Holds one shared ValueHolder built from the byte 8; the class declares nothing else.
 */
package libs;

public abstract class Defaults {

	public static final ValueHolder DEFAULT = new ValueHolder ((byte)8);
	
}
