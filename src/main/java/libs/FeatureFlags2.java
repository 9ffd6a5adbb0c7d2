package libs;

public class FeatureFlags2 {
}
