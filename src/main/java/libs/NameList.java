package libs;

/** GeneralNames: the SEQUENCE OF names (each a tagged GeneralName) that a certificate field lists. */
public final class NameList extends Asn1Object {
    public final Param names;

    public NameList(Param names) {
        this.names = names;
    }

    /** A name list as it is, null as null, anything else read as a sequence. */
    public static NameList from(Object obj) {
        if (obj == null || obj instanceof NameList) {
            return (NameList) obj;
        }
        return new NameList(Param.getInstance(obj));
    }

    public static NameList fromObject(Object obj) {
        return from(obj);
    }

    @Override
    public Theme toPrimitive() {
        return this.names;
    }

    @Override
    public String toString() {
        String separator = LineSeparators.lineSeparator;
        StringBuilder buffer = new StringBuilder("GeneralNames:").append(separator);
        for (int i = 0; i != this.names.size(); i++) {
            buffer.append("    ").append(this.names.getObjectAt(i)).append(separator);
        }
        return buffer.toString();
    }
}
