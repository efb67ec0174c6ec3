/*
 * Binds menu entries to rows that show a text resource and an icon. Only the row at position 6
 * also shows a checkbox, which mirrors the public pcChecked flag. Clicking it flips the flag, sets
 * the box to match and sends message 36871 to the handler passed to the constructor, which can
 * then read pcChecked.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.RightMenuItem;

public class RightMenuAdapter extends CommonAdapter<RightMenuItem> {

    private Handler handler;
    public boolean pcChecked;

    /**
     * Only changes the flag; the row shows it only after the list rebinds.
     */
    public void setCheckedPc(boolean pcChecked) {
        Log.e("rightmenu","setCheckedPc: " );
        this.pcChecked = pcChecked;
    }

    public RightMenuAdapter(Context context, List<RightMenuItem> items, int layoutId, Handler handler) {
        super(context, items, layoutId);
        this.handler = handler;
    }

    @Override
    public void bindView(CommonViewHolder holder, RightMenuItem item, int position) {
        TextView title = holder.findView(R.id.label_title);
        title.setText(item.getTextId());
        ImageView imageView = holder.findView(R.id.label_logo);
        imageView.setImageResource(item.getResId());
        if (position == 6){
            final CheckBox checkBox = holder.findView(R.id.label_pc);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(pcChecked);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pcChecked = !pcChecked;
                    checkBox.setChecked(pcChecked);
                    handler.sendEmptyMessage(36871);
                }
            });
        } else {
            // Hiding the box here matters because a recycled row may come from position 6 with the
            // box visible.
            holder.findView(R.id.label_pc).setVisibility(View.GONE);
        }
    }
}
