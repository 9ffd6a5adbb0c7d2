package libs;

import android.view.View;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.TaggerService;

import java.util.LinkedHashSet;

/**
 * OK of the auto-tag dialog (ActionBarController menu_auto_tag): the file name pattern typed in
 * is kept as "auto_rename_tag", TaggerService is started and bound through the connection of
 * the app's tagger engine (AppImpl.serviceWrapper, an ErrorReporter2 of kind 2, whose connection
 * the service's Stop releases), and once it is there an AutoTagThread tags the selection under
 * it; the grid's selection is then cleared through refresh.
 */
public final class AutoTagListener implements View.OnClickListener {
    public static final String DEFAULT_PATTERN = "%album %artist %track %title";

    public final ErrorReporter2 context;
    public final VarargsPredicate refresh;
    public final BaseActivity activity;
    public final LinkedHashSet targets;
    public final byte kind;

    public AutoTagListener(ErrorReporter2 context, VarargsPredicate refresh, BaseActivity activity, LinkedHashSet targets, byte kind) {
        this.context = context;
        this.refresh = refresh;
        this.activity = activity;
        this.targets = targets;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        EditText input = (EditText) BaseDialog.findSiblingView(view, R.string.filename);
        String text = input != null ? input.getText().toString().trim() : "";
        final String pattern = StringUtils2.isEmpty(text) ? DEFAULT_PATTERN : text;
        AppImpl.storage.putString("auto_rename_tag", pattern);
        if (targets.isEmpty()) {
            return;
        }
        final String path = ((FileEntry7) targets.iterator().next()).getParentPath();
        final MiXServiceConnection connection = (MiXServiceConnection) AppImpl.serviceWrapper.serviceConnection;
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                TaggerService.addThread(StringUtils2.hashString(path), new AutoTagThread(AppImpl.serviceWrapper, new LinkedHashSet(targets), pattern, path));
            }
        };
        if (connection.isConnected()) {
            start.run();
        } else {
            connection.setListener(new ControlCallback() {
                @Override
                public void prepare() {
                }

                @Override
                public void release() {
                    if (connection.isConnected()) {
                        start.run();
                    }
                }
            });
            ManagedService.startWithExtras(TaggerService.class, null, connection);
        }
        if (refresh != null) {
            refresh.test();
        }
    }
}
