package libs;

public class ApiPipeReader {
}
