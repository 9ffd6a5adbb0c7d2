package libs;

/**
 * An SSH password authentication provider: registered under "password" and
 * "keyboard-interactive". The base accepts no one.
 */
public abstract class BaseOption implements Marker14 {
    public boolean verifyPassword(java.lang.String username, java.lang.String password) {
        return false;
    }
}
