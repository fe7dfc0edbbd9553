package app.newsfeed;

/**
 * Defaults are 0 columns, an empty label, offset and limit 0, and collapsed. Setters do not check
 * ranges.
 */
public class ItemConfig {
    private short columns;
    private String label;
    private boolean expanded;
    private int offset, limit;

    public ItemConfig() {
        columns = 0;
        label = "";
        offset = limit = 0;
        expanded = false;
    }

    public int getOffset() {
        return offset;
    }

    public String getLabel() {
        return label;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean status) {
        expanded = status;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setColumns(short columns) {
        this.columns = columns;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
