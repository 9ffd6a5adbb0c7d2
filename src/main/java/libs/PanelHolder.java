package libs;

/**
 * Holds the ClickablePanel whose listener ViewClickListener2 kind 7 notifies.
 */
public class PanelHolder {
    public ClickablePanel panel;
}
