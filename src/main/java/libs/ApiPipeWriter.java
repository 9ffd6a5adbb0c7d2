package libs;

public class ApiPipeWriter {
}
