package libs;

/** Marks an ASN.1 CHOICE: a tagged value holding one is always explicit. */
public interface ChoiceObject {
}
