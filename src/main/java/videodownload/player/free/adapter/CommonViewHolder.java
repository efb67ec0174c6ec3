/*
 * Inflates a row layout once for each new holder and stores the holder as the root view's tag.
 * That lets obtain recover the holder from a recycled view and only update its position. findView
 * caches each child it finds in a SparseArray keyed by id, so the hierarchy is searched for an id
 * only until a view is found.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {
    private SparseArray<View> views;
    private int position;
    private View convertView;

    public CommonViewHolder(Context context, ViewGroup parent, int lauoutId, int position) {

        this.position = position;
        this.views = new SparseArray<>();

        this.convertView = LayoutInflater.from(context).inflate(lauoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     *
     * @param context 视图中的上下文信息
     * @param view    可复用的View
     * @param parent  整体的ViewGroup
     */
    public static CommonViewHolder obtain(Context context, View view, ViewGroup parent, int lauoutId, int position) {
        // A recycled view that has no tag is not reused; a fresh row is inflated instead.
        if (view == null || view.getTag() == null) {
            return new CommonViewHolder(context, parent, lauoutId, position);
        }
        CommonViewHolder viewHolder = (CommonViewHolder) view.getTag();
        viewHolder.position = position;
        return viewHolder;
    }

    /**
     * 从ViewHolder中拿到你想要的View
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // On a cache miss the child is looked up once and stored under its id; a null result is
        // stored too, and a later call looks it up again.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;

    }

    /**
     * 视图
     */
    public View getRootView() {
        return convertView;
    }

}
