package libs;

/** Decides which NT status codes of a response count as a result rather than a failure. */
public interface StringTransform {
    /** Accepts STATUS_SUCCESS only. */
    StringTransform DEFAULT = new StringTransform() {
        @Override
        public boolean accepts(long status) {
            return status == NtStatus.STATUS_SUCCESS.value;
        }
    };

    boolean accepts(long status);
}
