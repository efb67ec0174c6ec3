/*
 * Shows video items in a RecyclerView as a thumbnail and a title. Thumbnails are loaded with Glide
 * through the application context, with a placeholder image. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindHolder. A tap on a row passes its VideoItem to
 * the registered OnVideoClickListener, if there is one. The shown code changes the list only
 * through replaceVideos, which empties and refills it with a notification for each step.
 */
package videodownload.player.free.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.entity.VideoItem;

public class VideoListAdapter extends RecyclerView.Adapter {

    private List<VideoItem> videos = new ArrayList<>();
    private OnVideoClickListener listener;
    private Handler handler = new Handler();
    private RequestOptions requestOptions =new RequestOptions().placeholder(R.drawable.icon_video_img_default);

    public VideoListAdapter(){

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns a VideoViewHolder.
        bindHolder((VideoListAdapter.VideoViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @NonNull
    public VideoViewHolder createHolder(@NonNull ViewGroup parent,int viewType){
        // Inflated with a null parent, so layout parameters on the item's root element are not
        // applied by inflate.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video_list,null);
        return new VideoViewHolder(view);
    }
    public void bindHolder(@NonNull VideoViewHolder holder,int position){
        // Final so the click listener keeps the item bound to this row.
        final VideoItem video = videos.get(position);
        holder.titleView.setText(video.getTitle());

        // Recreates the options if the field is null, so every load carries the placeholder.
        if (requestOptions == null) {
            requestOptions =new RequestOptions().placeholder(R.drawable.icon_video_img_default);
        }
        // Using the application context ties the Glide request to the application rather than to
        // an activity.
        Glide.with(MyApp.getInstance().getApplicationContext())
                .load(video.getImgUrl())
                .apply(requestOptions)
                .into(holder.imageView);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onVideoClick(video);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setVideos(List<VideoItem> videos){
        replaceVideos(videos);
    }
    /**
     * Old rows are reported as removed before the new rows are reported as inserted. For example,
     * 5 old and 3 new items give notifyItemRangeRemoved(0,5) then notifyItemRangeInserted(0,3).
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not seen.
     */
    public void replaceVideos(List<VideoItem> videos){
        if (this.videos != null){
            int oldSize = this.videos.size();
            this.videos.clear();
            notifyItemRangeRemoved(0,oldSize);
        }else{
            this.videos = new ArrayList<>();
        }
        this.videos.addAll(videos);
        notifyItemRangeInserted(0,this.videos.size());
    }



    public void setOnVideoClickListener(OnVideoClickListener listener){
        this.listener = listener;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        ImageView imageView;
        LinearLayout rootView;

        public VideoViewHolder(View view){
            super(view);
            this.titleView = view.findViewById(R.id.tv_video_item);
            this.imageView = view.findViewById(R.id.iv_video_item);
            this.rootView = view.findViewById(R.id.item_root);
        }

    }

    /**
     * Callback that receives the VideoItem of the tapped row.
     */
    public interface OnVideoClickListener{
        public void onVideoClick(VideoItem videoItem);
    }

}
