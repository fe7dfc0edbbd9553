/*
 * Holds one news source's fields as read from a database row, with plain accessors and a static
 * lookup by id over a list. Items are changed in place by their owners, who then notify the
 * adapter that shows them.
 */
package app.newsfeed;

import java.util.List;

/**
 * Plain value holder without validation. Strings start null, numbers 0 and booleans false. Category,
 * country and region are shorts, limited to -32768..32767.
 */
public class ResourceItem {
    /**
     * FavoritesFragment sets this from whether the row has an m_item, that is, whether the source
     * is in main. setInMain and the add click flip it later.
     */
    private boolean selected;
    private boolean enabled;
    private short category;
    private short country;
    private short region;
    /**
     * userId holds the r_id string. FavoritesFragment passes it through IdDecoder and
     * Long.parseLong when opening a source, so there it must be plain digits.
     */
    private String userId, name, icon;
    private int id;
    private int followers;

    /**
     * Returns the list position of the source with this id, or -1 when the list does not hold it.
     */
    public static int positionOf(List<ResourceItem> items, int id) {
        // A linear scan that returns the first match, so with duplicate ids the earlier position
        // wins. For ids [5, 9, 9] and id 9 the result is 1. An empty list skips the loop and gives
        // -1.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) return i;
        }
        return -1;
    }

    public short getCategory() {
        return category;
    }

    public short getCountry() {
        return country;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getFollowers() {
        return followers;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public short getRegion() {
        return region;
    }

    public void setCategory(short category) {
        this.category = category;
    }

    public void setCountry(short country) {
        this.country = country;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion(short region) {
        this.region = region;
    }
}
