/*
 * Plain mutable record of one item's settings (index, label, selection state, a flag and a
 * resource count), written through setters and read through getters; index has a setter but no
 * getter in this class.
 */
package app.newsfeed;

/**
 * Defaults are index 0, an empty label, flag and resource count 0, and not selected. Setters do
 * not check ranges.
 */
public class ItemConfig {
    private short index;
    private String label;
    private boolean selected;
    private int flag, resourceCount;

    public ItemConfig() {
        index = 0;
        label = "";
        // Chained assignment: resourceCount is set to 0 first, and flag then takes the value of
        // that assignment, so both start at 0.
        flag = resourceCount = 0;
        selected = false;
    }

    public int getFlag() {
        return flag;
    }

    public String getLabel() {
        return label;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean status) {
        selected = status;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIndex(short index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }
}
