package libs;

public class EcDomainParameters {
}
