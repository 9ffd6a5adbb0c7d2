package libs;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * OnCloseListener that notifies its delegate when the descriptor is closed.
 */
public final class CloseListenerAdapter implements ParcelFileDescriptor.OnCloseListener {

  public final ProviderSession delegate;

  public CloseListenerAdapter(ProviderSession delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onClose(IOException e) {
    // The close error, if any, is ignored; the delegate is notified either way.
    delegate.handleClose();
  }
}
