package libs;

/**
 * Integer state field.
 */
public final class IntStateField extends ImageCrypto {
  /** Actual integer state. */
  public int state = 0;

  /**
   * handle writes one int and accept reads one int; the two must stay symmetric.
   */
  @Override
  public void handle(final DataStream out) {
    out.writeInt(state);
  }

  @Override
  public void accept(final DataStream in) {
    state = in.readInt();
  }
}
