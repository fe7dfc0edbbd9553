package app.newsfeed;

/**
 * Defaults to an empty label and icon 0. The label is only null after setLabel(null).
 */
public class LabelPosition {
    private String label;
    private int icon;

    public LabelPosition(){
        label = "";
        icon = 0;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
