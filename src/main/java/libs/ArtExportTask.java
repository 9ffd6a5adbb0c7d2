package libs;

public class ArtExportTask {
}
