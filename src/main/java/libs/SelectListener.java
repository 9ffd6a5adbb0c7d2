package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.beta.R;

import java.util.List;

/**
 * An item of the dot-file menu: makes an empty file with the item's title as its name (e.g.
 * ".nomedia") in the grid's folder, unless one is already there, then refreshes the grid.
 */
public final class SelectListener implements AdapterView.OnItemClickListener {
    public final BrowseDrawerController controller;
    public final List items;
    public final BrowseGridView holder;
    public final byte kind;

    public SelectListener(BrowseDrawerController controller, List items, BrowseGridView holder, byte kind) {
        this.controller = controller;
        this.items = items;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String name = String.valueOf(((ListEntry) items.get(position)).getTitle());
        final BaseFileModel model = holder.getIAdapter();
        new InterruptibleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AbstractFileSystem fs = model.getFileSystem();
                    String path = StringUtils2.joinPath(model.path, name);
                    if (!fs.exists(path)) {
                        fs.createFile(path);
                    }
                    controller.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.refreshGrid(holder, true);
                        }
                    });
                } catch (Throwable e) {
                    AppLogger.errorTagged("DOTFILE", StringUtils.describe(e));
                    ToastUtils.show(R.string.not_possible);
                }
            }
        }).start();
    }
}
