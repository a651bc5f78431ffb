/*
 * Holds the three values given at construction; with private fields and no setters, a ShareItem
 * never changes once it is built.
 */
package wild.animal.instadp.frames;

/**
 * One tile of the store strip in SaveImageActivity: a name, a drawable resource id and the URL a
 * tap opens.
 */
public class ShareItem {
    private String name;
    private int icon;
    private String url;

    public ShareItem(String name, int icon, String url) {
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
