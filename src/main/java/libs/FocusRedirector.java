/*
 * Whenever focus changes anywhere in the observed view tree, sends it to the container of the
 * slider layout's current page, whatever view gained it.
 */
package libs;

import android.view.ViewTreeObserver;

import com.fenbemex.widgets.MiSliderLayout;

public final class FocusRedirector implements ViewTreeObserver.OnGlobalFocusChangeListener{

    public final MiSliderLayout layout;

    public FocusRedirector(MiSliderLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onGlobalFocusChanged(android.view.View oldFocus, android.view.View newFocus) {
        MiSliderLayout layout = this.layout;

        ImagePage imagePage = layout.currentPage;

        // Does nothing when the layout has no current page or the page has no container.
        if (imagePage != null) {

            android.view.View view =imagePage.container;

            if (view!= null) {
                view.requestFocus();
            }
        }


    }
}
