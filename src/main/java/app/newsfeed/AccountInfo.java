package app.newsfeed;

public class AccountInfo {

    private long id;
    private String screenName;
    private String description;
    private String category;
    private String country;
    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getCountry() {
        return country;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Equality depends on id alone, so two instances with the same id are equal whatever their
     * other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj != null) && (obj instanceof AccountInfo) && (getId() == ((AccountInfo) obj).getId());
    }

    public String getDescription() {
        return description;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
