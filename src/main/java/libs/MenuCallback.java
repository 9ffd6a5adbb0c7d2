package libs;

/**
 * Told when an item of a ToolbarActivity's choice menu has been picked; the activity has taken
 * the choice by then.
 */
public interface MenuCallback {
    void onSelected();
}
