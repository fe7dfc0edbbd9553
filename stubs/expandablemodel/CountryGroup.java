// Stand-in for the expandable-list library's group (outside code, not served by any registry): a
// titled list of children, open or closed.
package expandablemodel;

import java.util.List;

public class CountryGroup {

    private final String title;
    private final List<?> children;
    private boolean open;

    public CountryGroup(String title, List<?> children, boolean open) {
        this.title = title;
        this.children = children;
        this.open = open;
    }

    public String getTitle() {
        return title;
    }

    public Object getChild(int i) {
        return children.get(i);
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
