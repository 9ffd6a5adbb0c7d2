package libs;

/**
 * A panel whose clicks go to its listener, if one is set (ViewClickListener2 kind 3; kind 7 reaches
 * it through a PanelHolder).
 */
public class ClickablePanel {
    public PanelListener listener;

    public void handleClick() {
        if (listener != null) {
            listener.onPanelClick();
        }
    }
}
