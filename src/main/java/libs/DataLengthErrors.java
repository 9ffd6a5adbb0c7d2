package libs;

public class DataLengthErrors {
}
