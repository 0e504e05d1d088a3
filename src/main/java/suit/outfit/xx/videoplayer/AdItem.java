/*
 * Data holder pairing an ad's displayed image URL with the URL opened when that ad is tapped.
 */
package suit.outfit.xx.videoplayer;

public class AdItem {
    String clickUrl;
    String imageUrl;

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
