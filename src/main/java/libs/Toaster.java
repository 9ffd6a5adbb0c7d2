package libs;

public final class Toaster {
}
