package libs;

public class ExpandCollapseClickListener {
}
