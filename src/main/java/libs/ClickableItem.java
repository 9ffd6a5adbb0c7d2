package libs;

/**
 * An item that handles its own click; ViewClickListener2 kind 0 hands the click of its view to it.
 */
public interface ClickableItem {
    void handleClick();
}
