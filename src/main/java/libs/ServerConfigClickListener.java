package libs;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.activities.ConfigServerWidget;
import com.fenbemex.beta.R;

/**
 * The buttons of ConfigServerWidget's page: the start/stop button toggles the server; Save stores
 * the form under the page's server type, reports the widget as configured and closes the page.
 */
public final class ServerConfigClickListener implements View.OnClickListener {
    public final ConfigServerWidget config;

    public ServerConfigClickListener(ConfigServerWidget config) {
        this.config = config;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.stop_button) {
            ConfigServerWidget.toggleServer(config, view);
            return;
        }
        int type = config.serverType;
        ConfigServerWidget.saveSetting("home", ConfigServerWidget.getHomeInput(config).getText().toString().trim(), type);
        ConfigServerWidget.saveSetting("username", ConfigServerWidget.getUsernameInput(config).getText().toString().trim(), type);
        EditText password = ConfigServerWidget.getPasswordInput(config);
        // The stored password is never shown: an untouched field (still with its mask hint) keeps it.
        if (password.getText().length() > 0 || password.getHint() == null) {
            ConfigServerWidget.saveSetting("password", password.getText().toString(), type);
        }
        ConfigServerWidget.saveSetting("port", ConfigServerWidget.getPortInput(config).getText().toString().trim(), type);
        ConfigServerWidget.saveSetting("timeout", ConfigServerWidget.getTimeoutInput(config).getText().toString().trim(), type);
        ConfigServerWidget.saveSetting("ssl", String.valueOf(ConfigServerWidget.getSslCheckBox(config).isChecked()), type);
        // Read at boot (ServerManager) for the FTP and HTTP servers.
        ConfigServerWidget.saveSetting("start_on_boot", String.valueOf(((CheckBox) config.findViewById(R.id.start_on_boot)).isChecked()), type);
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        config.setResult(Activity.RESULT_OK, result);
        ToastUtils.show(config, LocaleHelper.getString(R.string.done), 0, false);
        config.finishSafely();
    }
}
