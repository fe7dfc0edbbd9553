package app.newsfeed;

import java.util.List;

/**
 * Plain value holder without validation. Strings start null, numbers 0 and booleans false. Width,
 * height and margin are shorts, limited to -32768..32767.
 */
public class ResourceItem {
    private boolean selected;
    private boolean enabled;
    private short width;
    private short height;
    private short margin;
    private String name, url, summary;
    private int index;
    private int count;

    /**
     * Returns the list position of the source with this id, or -1 when the list does not hold it.
     */
    public static int positionOf(List<ResourceItem> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIndex() == id) return i;
        }
        return -1;
    }

    public short getWidth() {
        return width;
    }

    public short getHeight() {
        return height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }

    public String getSummary() {
        return summary;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public short getMargin() {
        return margin;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMargin(short margin) {
        this.margin = margin;
    }
}
