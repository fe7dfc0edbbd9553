/*
 * Holds one account entry as a plain mutable bean: a numeric id, a screen name, a text, a creation
 * time kept as an unparsed string, and news, icon and media URLs. Each value is set through its
 * setter and read back unchanged.
 */
package app.newsfeed;

public class AccountInfo {

    private long id;
    private String screenName;
    private String newsUrl;
    private String iconUrl;
    private String mediaUrl;
    private String createdAt;
    private String text;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when both are AccountInfo objects with the same id. Every other
        // field is ignored, and a null or foreign object gives false.
        return (obj instanceof AccountInfo) && (getId() == ((AccountInfo) obj).getId());
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
