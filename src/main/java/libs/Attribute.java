package libs;

/**
 * One XML attribute: a name and its value, both "" by default.
 */
public final class Attribute {
    public String name;
    public String value;

    public Attribute() {
        this.name = "";
        this.value = "";
    }

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
