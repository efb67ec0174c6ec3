/*
 * Binds LabelBean tabs into CommonAdapter rows. An empty title falls back to the "addlabel"
 * string, the row at selectedPosition gets the selected colour while every other row is cleared,
 * and the close button reports the bound position. selectedPosition is a plain public field, so
 * the highlight moves only when rows are bound again.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.LabelBean;

/**
 * The tab list of the left drawer. The row at selectedPosition (the current tab) is highlighted,
 * a blank tab reads "New tab", and each row's close button reports its position.
 */
public class LabelAdapter extends CommonAdapter<LabelBean> {

    /**
     * 0 highlights the first tab until a caller sets another.
     */
    public int selectedPosition = 0;
    private OnLabelCloseListener closeListener;

    public LabelAdapter(Context context, List<LabelBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    public void setOnLabelCloseListener(OnLabelCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void bindView(CommonViewHolder holder, LabelBean item, final int position) {
        TextView title = holder.findView(R.id.label_title);
        title.setText(TextUtils.isEmpty(item.getTitle()) ? context.getString(R.string.addlabel) : item.getTitle());
        // Colour 0 is fully transparent; it is set on unselected rows too, because a reused row
        // may still carry the highlight.
        holder.getRootView().setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.label_selected) : 0);
        // Rows are reused, so the listener is set on every bind with this row's position.
        holder.findView(R.id.label_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    // position is the index at bind time, so the listener gets the row's index as
                    // last bound.
                    closeListener.onLabelCloseClick(position);
                }
            }
        });
    }

    public interface OnLabelCloseListener {
        void onLabelCloseClick(int removePosition);
    }
}
