/*
 * Shows a list of image ads in a RecyclerView, one row per AdItem. For each row, bindAd loads the
 * item's image URL with Glide into the row's ImageView and hides the row's spinner once the image
 * is ready. It also sets a tap handler that opens the item's click URL with a VIEW intent. The
 * item list is shared by the row count, binding and the tap handlers.
 */
package suit.outfit.xx.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class AdAdapter extends RecyclerView.Adapter {
    public Context context;
    ArrayList<String> pendingUrls = new ArrayList();
    /**
     * Overwritten on every bind, so it only holds the most recently bound item; the tap handler
     * looks its item up by position instead of using this field.
     */
    AdItem currentItem;
    /**
     * The constructor replaces this list with the caller's list reference, so the adapter reads
     * that same list.
     */
    ArrayList<AdItem> items = new ArrayList();
    private LayoutInflater inflater;

    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        ProgressBar progressBar;

        public AdViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            adImage = (ImageView) itemView.findViewById(R.id.ads_list_item);
        }
    }

    public AdAdapter(Context context, ArrayList<AdItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one, giving zero rows.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public AdViewHolder createHolder(ViewGroup parent, int viewType) {
        // Both branches inflate the same row layout and differ only in which context's inflater
        // they use. getItemViewType is not overridden here, so the default type 0 takes the
        // constructor's inflater.
        if (viewType != 0) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adlist, parent, false));
        }
        return new AdViewHolder(this.inflater.inflate(R.layout.adlist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder this adapter creates is an AdViewHolder.
        bindAd((AdViewHolder) viewHolder, position);
    }

    public void bindAd(final AdViewHolder holder, final int i) {
        this.currentItem = this.items.get(i);

        // Returning false from both callbacks lets Glide put the image or failure result into the
        // target itself; only success hides the spinner, so a failed load leaves it visible.
        Glide.with(this.context).load(this.currentItem.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(holder.adImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position captured at bind time is looked up when the tap happens, so the URL
                // comes from the list as it is then.
                String clickUrl = AdAdapter.this.items.get(i).getClickUrl();
                // Any failure, such as a bad URL or no app able to view it, is swallowed and the
                // tap does nothing.
                try {

                    Uri uri = Uri.parse(clickUrl);
                    Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                    // context is the application context, which starts activities only in a new task.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
