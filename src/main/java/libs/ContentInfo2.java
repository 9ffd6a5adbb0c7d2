package libs;

public class ContentInfo2 {
}
