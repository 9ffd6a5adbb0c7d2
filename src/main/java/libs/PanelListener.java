package libs;

/**
 * Told when a ClickablePanel is clicked (ViewClickListener2 kinds 3 and 7).
 */
public interface PanelListener {
    void onPanelClick();
}
