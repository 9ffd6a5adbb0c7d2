/*
 * Hands a file model to a browse drawer controller when test is called, ignoring the arguments.
 * Every mode prepares the model and sets it on the controller. Modes other than 0 and 1 also reset
 * the grid selection when the model has no items. test returns true in every case.
 */
package libs;

public final class FileWriteCommand implements VarargsPredicate {

    public final BrowseDrawerController owner;

    public final byte mode;

    public final BaseFileModel task;

    public FileWriteCommand(BrowseDrawerController owner, BaseFileModel task, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.task = task;
    }

    @Override // libs.VarargsPredicate
    public final boolean test(Object[] args) {
        switch (this.mode) {
            // Modes 0 and 1 run the same steps.
            case 0: {
                BrowseDrawerController controller = this.owner;
                BaseFileModel model = this.task;
                model.prepare();
                controller.setFileModel(model);
                return true;
            }
            case 1: {
                BrowseDrawerController controller = this.owner;
                BaseFileModel model = this.task;
                model.prepare();
                controller.setFileModel(model);
                return true;
            }
            default: {
                BrowseDrawerController controller = this.owner;
                BaseFileModel model = this.task;
                model.prepare();
                controller.setFileModel(model);
                // The count is read after setFileModel, so it reflects the prepared model.
                if (model.getItemCount() <= 0) {
                    controller.resetGridSelection(false);
                }
                return true;
            }
        }
    }
}
