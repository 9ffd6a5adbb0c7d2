package libs;

public class Config {
}
