package libs;

/**
 * Starts a task of the browse controller on a path, a moment after the menu that chose it closed.
 */
public final class TaskStarter implements Runnable {
    public final BrowseDrawerController controller;
    public final int taskId;
    public final String path;
    public final AbstractFileSystem fileSystem;

    public TaskStarter(BrowseDrawerController controller, int taskId, String path, AbstractFileSystem fileSystem) {
        this.controller = controller;
        this.taskId = taskId;
        this.path = path;
        this.fileSystem = fileSystem;
    }

    @Override
    public void run() {
        controller.executeTask(taskId, path, fileSystem, null);
    }
}
