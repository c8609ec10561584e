/*
 * Holds a tile name and an integer thumbnail. HomeGridAdapter passes the thumbnail to Glide as a
 * drawable resource id.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

public class HomeAlbum {

    private String name;
    int thumbnail;

    public HomeAlbum() {
    }

    public HomeAlbum(String name, int thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

}
