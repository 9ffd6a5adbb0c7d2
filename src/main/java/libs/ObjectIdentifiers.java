package libs;

public interface ObjectIdentifiers {

    public App APP = new App("1.2.250.1.223.101.256.1");
}
