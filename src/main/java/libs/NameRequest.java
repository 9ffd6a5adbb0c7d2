package libs;

/** The SMB2 FileRenameInformation record (class 10): the new name and its length in characters. */
public final class NameRequest {
    public final String name;
    public final long length;

    public NameRequest(String name) {
        this.name = name;
        this.length = name.length();
    }
}
