package libs;

/**
 * The attribute ids of an NTLM AV_PAIR list (MS-NLMP 2.2.2.1); value is the 16-bit AvId on the wire.
 */
public enum AvId {
    MsvAvEOL(0),
    MsvAvNbComputerName(1),
    MsvAvNbDomainName(2),
    MsvAvDnsComputerName(3),
    MsvAvDnsDomainName(4),
    MsvAvDnsTreeName(5),
    MsvAvFlags(6),
    MsvAvTimestamp(7),
    MsvAvSingleHost(8),
    MsvAvTargetName(9),
    MsvAvChannelBindings(10);

    public final long value;

    AvId(long value) {
        this.value = value;
    }
}
