package unnamed;

/**
 * One gallery image: its display name and file path.
 */
public class ImageItem {
    private String name;
    private String path;

    public ImageItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
