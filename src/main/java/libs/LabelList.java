package libs;

/**
 * The names that a TableLabel picks its label from by index.
 */
public class LabelList {
    public String[] labels;
}
