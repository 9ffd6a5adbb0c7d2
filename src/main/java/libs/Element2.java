package libs;

/**
 * An entry of ValueArrayHolder's array; no member of it is used.
 */
public interface Element2 {
}
