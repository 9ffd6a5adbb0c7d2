package libs;

public final class DefaultProfile extends Collectors {
    public DefaultProfile() {
        // Passes selector 6 to the Collectors base.
        super((byte) 6);
    }
}
