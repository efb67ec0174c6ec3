/*
 * Shows History rows and turns every gesture into an ItemActionListener call. A tap opens the row,
 * a long press asks the listener whether it consumed the press, and the menu button inflates a
 * popup whose four entries each call one listener method. Positions are read from the holder when
 * the gesture happens, not when the row was bound, so removals since the bind are accounted for.
 * The adapter owns only its copy of the list; the listener does all the work.
 */
package videodownload.player.free.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.History;
import videodownload.player.free.util.DensityUtil;
import videodownload.player.free.view.PopupMenu;

/**
 * Adapter of the history page. A tap on a row opens its page; the row's menu opens it in a new
 * tab, shares or copies its link. Every action goes to the listener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<History> histories = new ArrayList<>();
    private ItemActionListener listener;
    /**
     * Holds the last menu shown so that a tap on a menu entry can dismiss it.
     */
    private PopupMenu popupMenu = null;

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list wait for the next
     * call.
     */
    public void setHistories(List<History> histories) {
        this.histories = new ArrayList<>(histories);
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.item_history_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        History history = histories.get(position);
        holder.nameView.setText(history.getName());
        holder.urlView.setText(history.getUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time; it is NO_POSITION while the row is
                // being removed or right after the data was replaced, and then the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onHistoryOpen(pos, histories.get(pos));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                // Without a listener or position the long press is not consumed; otherwise the
                // listener's answer decides.
                return listener != null && pos != RecyclerView.NO_POSITION
                        && listener.onHistoryLongClick(pos, histories.get(pos));
            }
        });
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // Only the position is captured; the History item is looked up again when a
                    // menu entry is tapped.
                    showPopupMenu(holder.menuButton, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    private void showPopupMenu(View view, final int position) {
        // Inflated with a null parent because the popup window supplies its own container.
        View root = inflater.inflate(R.layout.history_pop_menu, null);
        // DensityUtil.getPopupLocation is given both the anchor and the content view and returns
        // the x, y pair used by showAtLocation below.
        int[] location = DensityUtil.getPopupLocation(activity, view, root);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so an action that opens a page or another
                // screen does not leave the menu showing.
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                if (listener == null) {
                    return;
                }
                // The item is fetched at tap time from the current list, at the position captured
                // when the menu opened.
                History history = histories.get(position);
                switch (v.getId()) {
                    case R.id.history_open:
                        listener.onHistoryOpen(position, history);
                        break;
                    case R.id.history_open_newlabel:
                        listener.onHistoryOpenInNewTab(position, history);
                        break;
                    case R.id.history_share:
                        listener.onHistoryShare(position, history);
                        break;
                    case R.id.history_copylink:
                        listener.onHistoryCopy(position, history);
                        break;
                    default:
                        break;
                }
            }
        };
        root.findViewById(R.id.history_open).setOnClickListener(clickListener);
        root.findViewById(R.id.history_open_newlabel).setOnClickListener(clickListener);
        root.findViewById(R.id.history_share).setOnClickListener(clickListener);
        root.findViewById(R.id.history_copylink).setOnClickListener(clickListener);

        // showAtLocation returns the PopupMenu that is kept for dismissal; START | TOP makes the
        // location an offset from the window's top-left corner, top-right in right-to-left
        // layouts.
        popupMenu = new PopupMenu.Builder(activity)
                .setContentView(root)
                .build()
                .showAtLocation(view, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    /**
     * Looks the three views up once per inflated row, so binding only sets text and listeners.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView urlView;
        View menuButton;

        HistoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.history_name);
            urlView = itemView.findViewById(R.id.history_url);
            menuButton = itemView.findViewById(R.id.history_menu);
        }
    }

    /**
     * Row actions: open loads the page in the current tab, open in new tab in a new one.
     */
    public interface ItemActionListener {
        void onHistoryOpen(int position, History item);

        void onHistoryOpenInNewTab(int position, History item);

        void onHistoryShare(int position, History item);

        void onHistoryCopy(int position, History item);

        /**
         * The returned value becomes onLongClick's result: true consumes the long press.
         */
        boolean onHistoryLongClick(int position, History item);
    }
}
