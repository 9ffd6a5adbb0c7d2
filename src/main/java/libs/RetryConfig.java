package libs;

import java.util.ArrayList;

public class RetryConfig extends FlagHolder {

  public final int maxRetries;

  public RetryConfig() {
    new ArrayList();
    // The retry limit is fixed at ten; no constructor argument changes it.
    this.maxRetries = 10;
  }
}
