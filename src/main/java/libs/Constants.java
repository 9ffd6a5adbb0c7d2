package libs;

public interface Constants {
}
