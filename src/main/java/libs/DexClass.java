package libs;

/** A class defined in a dex file, named by its type descriptor such as "Lcom/example/Main;". */
public final class DexClass {
    public final String classType;

    public DexClass(String classType) {
        this.classType = classType;
    }
}
