package libs;

/**
 * One local network address of the device and the kind of interface it is on (AddressParser's
 * KIND_ values); SortComparator kind 4 puts the preferred kinds first.
 */
public final class AddressItem {
    public final String address;
    public final int kind;

    public AddressItem(String address, int kind) {
        this.address = address;
        this.kind = kind;
    }
}
