package libs;

public class FolderExistsTask {
}
