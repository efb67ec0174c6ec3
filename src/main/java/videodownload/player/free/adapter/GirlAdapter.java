/*
 * Feeds a RecyclerView of large pictures. setImageUrls copies the URIs into the adapter's own
 * list, each item is a code-built ImageView filling its parent, and Glide loads the URI for that
 * position on bind. All items share one view type, so holders are reused freely and the new Glide
 * load replaces whatever a reused view showed.
 */
package videodownload.player.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.MyApp;

/**
 * RecyclerView adapter for the picture strip: one picture per item, filling the strip, loaded
 * from its URI (an asset such as file:///android_asset/girls/1.webp, or a remote link).
 */
public class GirlAdapter extends RecyclerView.Adapter<GirlAdapter.GirlViewHolder> {

    private List<String> imageUrls = new ArrayList<>();

    public GirlAdapter() {

    }

    /**
     * Replaces the pictures with the given URIs.
     */
    public void setImageUrls(List<String> imageUrls) {
        // The list is cleared and refilled rather than kept, so later edits to the caller's list
        // change nothing until the next call; a null argument throws at addAll.
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GirlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // MATCH_PARENT on both sides makes each picture as large as the RecyclerView itself,
        // cropped to fit by CENTER_CROP.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new GirlViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull GirlViewHolder holder, int position) {
        // The application context ties the request to the app rather than to the lifecycle of the
        // hosting screen.
        Glide.with(MyApp.getInstance().getApplicationContext())
                .load(imageUrls.get(position))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class GirlViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        GirlViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
