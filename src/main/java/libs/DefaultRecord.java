/*
 * RecordBase subclass that passes 0 to its parent constructor and adds nothing else.
 */
package libs;

public class DefaultRecord extends RecordBase {
    public DefaultRecord() {
        super(0);
    }
}
