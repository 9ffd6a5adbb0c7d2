/*
 * Abstract unchecked exception whose one constructor hands its message to RuntimeException.
 */
package libs;

import java.lang.String;

public abstract class BaseRuntimeException extends RuntimeException {
    public BaseRuntimeException(String message) {
        super(message);
    }
}
