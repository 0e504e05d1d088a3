/*
 * RecyclerView adapter that shows one row per video with a MediaStore thumbnail, title, duration,
 * date added and file size. The list lives in a static field, so every instance reads the list
 * given to the most recently constructed adapter. Tapping a row passes that list to VideoUtils and
 * starts VideoPlayerActivity at the row's position. The more button opens a popup menu through
 * VideoUtils.
 */
package suit.outfit.xx.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import suit.outfit.xx.videoplayer.model.VideoItem;
import suit.outfit.xx.videoplayer.util.VideoUtils;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
 public static ArrayList<VideoItem> videoList;
 Context context;
 Activity activity;

 public VideoAdapter(Context context, Activity activity, ArrayList<VideoItem> list) {
     videoList = list;
     this.context = context;
     this.activity = activity;
 }

 /**
  * Scales bytes to the largest unit whose value is strictly above 1 and shows two decimals. For
  * example, 1536 gives 1.50 KB, while exactly 1024 is not above 1 KB and gives 1024.00 Bytes.
  */
 public static String formatFileSize(long size) {
     double kb = size / 1024.0D;
     double mb = kb / 1024.0D;
     double gb = mb / 1024.0D;
     double tb = gb / 1024.0D;
     DecimalFormat format = new DecimalFormat("0.00");
     if (tb > 1.0D) {
         return format.format(tb).concat(" TB");
     }
     if (gb > 1.0D) {
         return format.format(gb).concat(" GB");
     }
     if (mb > 1.0D) {
         return format.format(mb).concat(" MB");
     }
     if (kb > 1.0D) {
         return format.format(kb).concat(" KB");
     }
     return format.format(size).concat(" Bytes");
 }

 @Override
 public int getItemCount() {
     return videoList.size();
 }

 @Override
 public long getItemId(int position) {
     return position;
 }

 /**
  * Formats milliseconds as hh:mm:ss, so 3723000 gives 01:02:03. Hours wrap at 24, so 25 hours
  * shows as 01:00:00.
  */
 public String formatDuration(long duration) {
     int i = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
     int j = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
     int k = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
     return String.format("%02d:%02d:%02d", i, j, k);
 }

 public String getFileSize(String path) {
     // File.length returns 0 for a missing file, which shows as 0.00 Bytes.
     return formatFileSize(new File(path).length());
 }

 @Override
 public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
     // Null entries are skipped, and nothing is bound for that row.
     if (videoList.get(position) != null) {
         // The id must parse as a long. Otherwise the exception is logged and the Picasso chain is
         // skipped for this row.
         try {
             // The thumbnail comes from the video's MediaStore content URI, resized to 250 by 250
             // and center-cropped.
             Picasso.with(context).load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(videoList.get(position).id))).resize(250, 250).centerCrop().into(((VideoViewHolder) holder).thumbnail);
         } catch (NumberFormatException e) {
             e.printStackTrace();
         }
         VideoViewHolder videoHolder = (VideoViewHolder) holder;
         videoHolder.nameText.setText(videoList.get(position).title);
         // A missing or non-numeric duration clears the duration text of a recycled row.
         try {
             ((VideoViewHolder) holder).durationText.setText("Duration: " + formatDuration(Long.parseLong(videoList.get(position).duration)));
         } catch (NumberFormatException e) {
             ((VideoViewHolder) holder).durationText.setText("");
             e.printStackTrace();
         }
         videoHolder.dimensionText.setText(VideoUtils.formatDate(videoList.get(position).dateAdded));
         videoHolder.sizeText.setText("Size: " + getFileSize(videoList.get(position).path));
         // Both listeners capture the position the row had at bind time.
         videoHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 VideoUtils.showPopupMenu(view, activity, videoList.get(position), position, "video");
             }
         });
         videoHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             @SuppressLint({"WrongConstant"})
             public void onClick(View view) {
                 // Hides any soft keyboard before leaving for the player.
                 if (view != null) {
                     ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                 }
                 // The player receives the full list through the static VideoUtils.videoList, and
                 // the pos extra picks the chosen entry in it.
                 VideoUtils.videoList = videoList;
                 Intent intent = new Intent(context, VideoPlayerActivity.class);
                 intent.putExtra("videoFilePath", videoList.get(position).path);
                 intent.putExtra("pos", position);
                 intent.putExtra("title", videoList.get(position).title);
                 context.startActivity(intent);
             }
         });
     }
 }

 @Override
 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
     // There is a single view type. attachToRoot is false because RecyclerView attaches the row
     // itself.
     return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
 }

 /**
  * Looks up the row's child views once, so binding does not search the view tree again.
  */
 public static class VideoViewHolder extends RecyclerView.ViewHolder {
     ImageView thumbnail;
     LinearLayout moreLayout;
     TextView nameText;
     TextView dimensionText;
     RelativeLayout itemLayout;
     TextView sizeText;
     TextView durationText;

     public VideoViewHolder(View view) {
         super(view);
         thumbnail = ((ImageView) view.findViewById(R.id.img_video));
         moreLayout = ((LinearLayout) view.findViewById(R.id.linear_more));
         nameText = ((TextView) view.findViewById(R.id.txt_video_name));
         durationText = ((TextView) view.findViewById(R.id.txt_duration));
         dimensionText = ((TextView) view.findViewById(R.id.txt_video_dimention));
         sizeText = ((TextView) view.findViewById(R.id.txt_size));
         itemLayout = ((RelativeLayout) view.findViewById(R.id.rel_video_item));
     }
 }
 }
