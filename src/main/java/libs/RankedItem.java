package libs;

/**
 * An item that SortComparator2 (kind 3) orders by rank, highest first.
 */
public interface RankedItem {
    int getRank();
}
