package libs;

import android.view.View;

import com.fenbemex.activities.ConfigServerWidget;

/** The toolbar's exit button of ConfigServerWidget: leaves the page without saving. */
public final class ServerConfigExitListener implements View.OnClickListener {
    public final ConfigServerWidget config;

    public ServerConfigExitListener(ConfigServerWidget config) {
        this.config = config;
    }

    @Override
    public final void onClick(View view) {
        config.finishSafely();
    }
}
