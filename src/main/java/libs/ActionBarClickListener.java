package libs;

public class ActionBarClickListener {
}
