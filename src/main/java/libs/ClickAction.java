package libs;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.widgets.MiEditText;

import java.lang.Object;
import java.lang.String;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * kind chooses the action. Fields are read as different types in each branch.
 */
public final class ClickAction implements View.OnClickListener {

    public final Object context;
    public final KeyEvent.Callback dialog;
    public final Object target;
    public final Object checkBox;
    public final Object extra;
    // Selects which action onClick performs
    public final byte kind;

    public ClickAction(Object context, KeyEvent.Callback dialog, Object target,
                       Object checkBox, Comparable extra, byte kind) {
        this.kind = kind;
        this.context = context;
        this.dialog = dialog;
        this.target = target;
        this.checkBox = checkBox;
        this.extra = extra;
    }

    public ClickAction(BrowseActivity activity, CheckBox checkBox, MessageDialog dialog, AbstractFileSystem fileSystem, BrowseGridView gridView) {
    	kind = 2;
        this.context = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
        this.target = fileSystem;
        this.extra = gridView;
    }
    
    @Override
    public final void onClick(View view) {
    	byte currentKind = kind;
    	
    	Object extraValue = this.extra;
        Object checkBoxValue = this.checkBox;
        Object targetValue = this.target;
        KeyEvent.Callback dialogValue = this.dialog;
        Object contextValue = this.context;
        switch(currentKind) {
	    	case 0:
	    	AtomicReference confirmed = (AtomicReference) contextValue;
	        MessageDialog confirmDialog = (MessageDialog) dialogValue;
	        ErrorReporter2 reporter = (ErrorReporter2) targetValue;
	        CheckBox rememberBox = (CheckBox) checkBoxValue;
	        String rememberKey = (String) extraValue;
	        // This is set before dismiss, so the DismissAction fired by dismiss also reports true,
	        // not false.
	        confirmed.set(Boolean.TRUE);
	        confirmDialog.dismiss();
	        reporter.setResult((Boolean) confirmed.get());
	        if(rememberBox != null) {
	        	// The choice is stored as the string "true" or "false" under rememberKey, only
	        	// when the checkbox was shown.
	        	AppImpl.storage.putSetting(rememberKey, rememberBox.isChecked() + "");
	        }
	
	        return;
	    	case 1:
	    		BrowseActivity.updateState((BrowseActivity) contextValue, (DialogHost) dialogValue, (MiEditText) targetValue, (AbstractFileSystem) checkBoxValue, (FileEntry9) extraValue);
	    		return;
			case 2:
				BrowseActivity activity = (BrowseActivity)this.context;
					
				CheckBox checkBox2 = (CheckBox)this.checkBox;
				MessageDialog messageDialog = (MessageDialog)this.dialog;
				AbstractFileSystem fileSystem = (AbstractFileSystem)this.target;
				BrowseGridView gridView = (BrowseGridView)this.extra;
				ThreadGroup threads = BrowseActivity.browseThreads;
				
				EditText keyEdit = (EditText)BaseDialog.findSiblingView(view, ResIds.enter_key);
				// Invalid key input leaves the dialog open and starts nothing.
				if(!BaseDialog.isInvalid(activity, keyEdit, ResIds.enter_key)) {
					String key = MiscUtils.appendText(keyEdit, new StringBuilder(), "");
					// The checkbox is read before the dialog is dismissed.
					boolean folder = checkBox2.isChecked();
					messageDialog.dismiss();
					ProgressDialogs.startWaiting(activity, true, true, new ResultCallback3(activity, fileSystem, key, folder, gridView));
				}
				return;
			default:
		          EditText nameEdit;
		          String name;
		          Activity hostActivity;
		          HashSet selection;
		          MessageDialog nameDialog;
		          
		          hostActivity = (Activity) contextValue;
		          nameDialog = (MessageDialog) dialogValue;
		          BrowseDrawerController drawer = (BrowseDrawerController) targetValue;
		          selection = (HashSet) checkBoxValue;
		          String targetPath = (String) extraValue;
		          nameEdit = (EditText)BaseDialog.findSiblingView(view, ResIds.enter_name);
		          // Invalid names keep the dialog open. Otherwise the export runs on a worker
		          // thread, and the dialog closes right after the thread starts.
		          if(!BaseDialog.isInvalid(hostActivity, nameEdit, ResIds.enter_name)) {
		             name = MiscUtils.appendText(nameEdit, new StringBuilder(), "");
		             (new WorkerThread(new SaveTextTask(name, selection, targetPath, hostActivity, view, nameDialog, drawer))).start();
		             nameDialog.dismiss();
		          }
        }
    }
}
