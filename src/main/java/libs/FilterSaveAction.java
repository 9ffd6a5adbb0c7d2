package libs;

public class FilterSaveAction {
}
