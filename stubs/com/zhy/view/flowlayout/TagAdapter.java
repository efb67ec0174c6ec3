// Stand-in for FlowLayout (com.zhy.view.flowlayout.TagAdapter), which no registry serves: makes
// the tag views of a TagFlowLayout from a list.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private OnDataChangedListener onDataChangedListener;

    /**
     * The adapter reads the list itself, so changes to it show after notifyDataChanged.
     */
    public TagAdapter(List<T> datas) {
        // There is no selection support, unlike the library's TagAdapter, which also offers
        // setSelectedList, onSelected and unSelected.
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** The view for one tag. */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** Rebuilds the tags of the layout this adapter is set on. */
    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    interface OnDataChangedListener {
        void onChanged();
    }
}
