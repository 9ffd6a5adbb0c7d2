package libs;

/**
 * The view state a grid's model keeps for the listing it shows now and for the one before it
 * (BaseFileModel.newState and oldState). No job fills it in yet.
 */
public final class ViewState {
}
