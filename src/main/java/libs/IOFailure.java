/*
 * Abstract IOException subtype adding no members; only concrete subclasses can be thrown.
 */
package libs;

import java.io.IOException;

public abstract class IOFailure extends IOException {}
