package app.newsfeed;

/**
 * Defaults to an empty label and position 0. The label is only null after setLabel(null).
 */
public class LabelPosition {
    private String label;
    private int position;

    public LabelPosition(){
        label = "";
        position = 0;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
