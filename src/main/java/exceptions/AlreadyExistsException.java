package exceptions;

import java.io.IOException;

/**
 * The target of a create, copy or rename already exists.
 */
public class AlreadyExistsException extends IOException {

    public AlreadyExistsException() {
        super("Already exists");
    }
}
