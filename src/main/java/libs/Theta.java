package libs;

/**
 * The empty saved state: the one instance Y stands for "no state saved".
 */
public final class Theta extends Zeta {
    public static final Theta Y = new Theta();

    private Theta() {
    }
}
