package libs;

public class ChannelData {
}
