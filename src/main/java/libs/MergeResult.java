package libs;

import java.util.Collections;
import java.util.List;

/**
 * What reading a run of DOCX body elements gives: the elements read, the extra elements that go
 * elsewhere (such as deleted paragraph content), and the warnings.
 */
public final class MergeResult {
    public final List first;
    public final List second;
    public final Iterable third;

    public static final MergeResult EMPTY = new MergeResult(Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST);

    public MergeResult(List first, List second, Iterable third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** The elements unchanged, with one warning. */
    public static MergeResult withWarning(String warning, List elements) {
        return new MergeResult(elements, Collections.EMPTY_LIST, Collections.singletonList(warning));
    }
}
