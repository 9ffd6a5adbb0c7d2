package libs;

public class ClusterChannel {
}
