package libs;

/**
 * Declares no members and inherits everything from BackgroundTask2.
 */
final public class PlaceholderAdapter extends BackgroundTask2 {
}
