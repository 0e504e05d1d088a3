package suit.outfit.xx.videoplayer.model;

/**
 * One video of the media store, as LoadVideosTask reads it from the cursor. Every value stays in the
 * cursor's text form.
 */
public class VideoItem {
    public String id;
    public String path;
    public String title;
    public String mimeType;
    public String duration;
    public String resolution;
    public String dateAdded;
    public String selected;
}
