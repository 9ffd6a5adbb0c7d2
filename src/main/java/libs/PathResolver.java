/*
 * Maps a path string to FileMetadata2, with an optional init hook and a display name read by
 * default from the first line.
 */
package libs;

public abstract class PathResolver {

    public abstract FileMetadata2 resolve(String path);

    public void onInit(StringList parsed) {}
    
    public String getDisplayName(LineReader reader) throws java.io.IOException {
        return reader.readLine();
    }

}
