package libs;

/**
 * A Diffie-Hellman key's side of the parameters: the key flag, passed to BaseFilter unchanged,
 * and the domain parameters. Keys are equal when their domain parameters are.
 */
public class DhKeyParameters extends BaseFilter {
    public final DhDomainParams params;

    public DhKeyParameters(boolean z, DhDomainParams params) {
        super(z);
        this.params = params;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DhKeyParameters)) {
            return false;
        }
        DhDomainParams other = ((DhKeyParameters) obj).params;
        return this.params == null ? other == null : this.params.equals(other);
    }

    @Override
    public int hashCode() {
        return this.params != null ? this.params.hashCode() : 0;
    }
}
