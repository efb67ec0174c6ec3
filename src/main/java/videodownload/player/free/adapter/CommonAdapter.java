/*
 * Provides a generic list adapter where subclasses only implement bindView. getView gets a new or
 * reused row from CommonViewHolder.obtain using the fixed layout id. It then passes the holder,
 * the item at that position and the position to bindView, and returns the holder's root view.
 * Count and items are read directly from the backing list, so changes to it appear after
 * notifyDataSetChanged.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    // 布局代码
    private int layoutId;

    /**
     * 设置适配器
     *
     * @param context  上下文
     * @param items    数据列表
     * @param layoutId 开发时，ListView显示的布局的代码
     */
    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.obtain(context, convertView, parent, layoutId, position);
        bindView(viewHolder, getItem(position), position);
        return viewHolder.getRootView();
    }

    /**
     * 绑定数据
     */
    public abstract void bindView(CommonViewHolder holder, T item, int position);


}
