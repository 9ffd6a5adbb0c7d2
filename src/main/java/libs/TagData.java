package libs;

import java.lang.String;

public final class TagData {

    public String title;

    public int count;

    public short rank;

    public String artistName;

}
