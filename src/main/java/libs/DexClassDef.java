package libs;

/** The type indexes of one dex class_def item: the class and its superclass (-1 for none). */
public final class DexClassDef {
    public int classIdx;
    public int superclassIdx;
}
