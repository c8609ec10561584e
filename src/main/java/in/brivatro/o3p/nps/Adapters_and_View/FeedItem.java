/*
 * A plain holder for one news entry, filled through setters and read by FeedListAdapter to build a
 * feed row.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

/**
 * One news entry: title, text, pictures, date and link.
 */
public class FeedItem {
    private int id;
    /**
     * All fields are null until set. FeedListAdapter hides a picture whose URL is null, hides the
     * status when it is empty, and hides the link when url is null or the text "null".
     */
    private String name, status, image, profilePic, timeStamp, url;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImge() {
        return image;
    }

    public void setImge(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
