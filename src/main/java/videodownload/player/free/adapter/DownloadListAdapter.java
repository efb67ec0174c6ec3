/*
 * Shows the download manager's task list as rows with a name, progress, a start/pause box, a
 * delete button and a tab that opens the source page. Checking the start/pause box first checks
 * free storage, then starts or stops the task by path, sets the task's downloading flag and asks
 * the fragment to refresh. In check mode each row shows a selection box instead of the delete
 * button. Selection is kept in a position-keyed flag map and a list of selected paths, and the
 * selection handlers update both together. Deleting goes through a confirmation dialog, removes
 * the task from the manager and the list, and calls back into the fragment.
 */
package videodownload.player.free.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadTask;
import videodownload.player.free.fragments.DownloadFragment;
import videodownload.player.free.util.StorageUtil;
import videodownload.player.free.util.toast.ToastUtil;

public class DownloadListAdapter extends BaseAdapter {
    /**
     * This initial list is replaced in the constructor by whatever downloadManager.getTaskInfos()
     * returns.
     */
    private ArrayList<DownloadTask> items = new ArrayList<>();
    private String TAG = "ListAdapter";
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Static, so every adapter instance shares one map, and each constructor call replaces it with
     * a new empty map. Keys are row positions, not tasks.
     */
    private static HashMap<Integer, Boolean> itemCheckStates;
    /**
     * Paths of selected tasks in the order they were selected; getCheckedPaths hands out this same
     * list.
     */
    private List<String> checkedPaths = new ArrayList<>();
    /**
     * When true, rows show the selection box and a tap on the row body toggles selection; when
     * false, rows show the delete button.
     */
    private boolean checkMode;
    private DownloadFragment fragment;

    public ArrayList<DownloadTask> getItems() {
        return items;
    }

    public DownloadListAdapter(Context context, DownloadManager downloadManager) {
        super();
        this.context = context;
        this.downloadManager = downloadManager;
        items = downloadManager.getTaskInfos();
        itemCheckStates = new HashMap<>();
        // Marks every current position unchecked, so the flag lookups in getView find a value for
        // each row.
        initCheckStates();
    }

    private void initCheckStates() {
        for (int i = 0; i < items.size(); i++) {
            getCheckStates().put(i, false);
        }
    }

    private static HashMap<Integer, Boolean> getCheckStates() {
        return itemCheckStates;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        // The rebind is needed so visible rows swap the delete button for the selection box, or
        // back.
        notifyDataSetChanged();
    }


    /**
     * Only positions in the new list whose task is not contained in the current list get an
     * unchecked flag. Other positions keep whatever flag already sits at that index. Example: old
     * [A,B] and new [A,B,C] sets only index 2 to false. The list is then swapped without a notify.
     */
    public void setItems(ArrayList<DownloadTask> items) {
        for (int i = 0; i < items.size(); i++) {
            if (!this.items.contains(items.get(i))) {
                getCheckStates().put(i, false);
            }
        }
        this.items = items;
    }

    /**
     * Sets every position's flag, then rebuilds checkedPaths: it is left empty for false, or
     * filled in list order with each item's path for true. No notify is sent, so visible boxes
     * update on the next rebind.
     */
    public void selectAll(boolean select) {
        for (int i = 0; i < items.size(); i++) {
            getCheckStates().put(i, select);
        }
        checkedPaths.clear();
        if (select) {
            for (int i = 0; i < items.size(); i++) {
                checkedPaths.add(i, items.get(i).getPath());
            }
        }
    }

    public List<String> getCheckedPaths() {
        return checkedPaths;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public void setFragment(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View root = null;

        DownloadItemHolder holder;
        // A new row has each child looked up once and the holder stored as its tag; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            holder = new DownloadItemHolder();
            // Inflating with a null parent means layout parameters on the row's root element are
            // not applied by inflate.
            root = LayoutInflater.from(context).inflate(R.layout.downlowd_list_item, null);
            holder.titleView = root.findViewById(R.id.file_name);
            holder.sizeView = root.findViewById(R.id.file_size);
            holder.stateView = root.findViewById(R.id.file_state);
            holder.progressBar = root.findViewById(R.id.progressbar);
            holder.checkBox = root.findViewById(R.id.checkbox);
            holder.videoCheckBox = root.findViewById(R.id.video_cb);
            holder.deleteButton = root.findViewById(R.id.video_delete);
            holder.goToWebButton = root.findViewById(R.id.go_to_web);
            holder.webTab = root.findViewById(R.id.web_tab);
            holder.contentView = root.findViewById(R.id.content_view);

            root.setTag(holder);
        } else {
            root = convertView;
            holder = (DownloadItemHolder) convertView.getTag();
        }

        holder.titleView.setText(this.items.get(position).getName());
        holder.progressBar.setProgress(this.items.get(position).getProgress());
        // The size text shows progress as a percentage, for example progress 42 shows "42%".
        holder.sizeView.setText(this.items.get(position).getProgress() + "%");
        // The download box gets its listener only after setChecked below, so binding a row starts
        // or pauses no task.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The selection box gets its listener before its setChecked at the end of binding. If the
        // recycled box's state differs, that setChecked fires the listener with the stored flag,
        // which rewrites the same flag and adds or removes the path to match.
        holder.videoCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(position));
        if (this.items.get(position).isDownloading()) {
            holder.checkBox.setChecked(true);
            holder.stateView.setText(R.string.downloading);
        } else {
            holder.checkBox.setChecked(false);
            holder.stateView.setText(R.string.pause);
        }
        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(position));
        if (checkMode) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.videoCheckBox.setVisibility(View.VISIBLE);
            // A tap on the row body flips this position's flag, adds or removes the item's path,
            // and then rebinds so the box shows the new state.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects the map to hold a flag for this position; the Boolean is unboxed
                    // here.
                    boolean check = !getCheckStates().get(position);
                    getCheckStates().put(position, check);
                    if (check && !checkedPaths.contains(items.get(position).getPath())) {
                        checkedPaths.add(items.get(position).getPath());
                    } else if (!check && checkedPaths.contains(items.get(position).getPath())) {
                        checkedPaths.remove(items.get(position).getPath());
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.videoCheckBox.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from keeping a selection handler outside
            // check mode.
            holder.contentView.setOnClickListener(null);
        }

        // The delete and web listeners are set again on each bind, so they capture the row's
        // current position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        holder.webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setFragment to have been called; the task's web URL is parsed into a Uri
                // for the fragment to open.
                fragment.openWebPage(Uri.parse(items.get(position).getWebUrl()));
            }
        });

        holder.videoCheckBox.setChecked(getCheckStates().get(position));

        return root;
    }

    /**
     * One listener class serves both checkboxes and picks its behaviour from the button's view id;
     * the position is fixed when the row is bound.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position = 0;

        public CheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
            int id = buttonView.getId();
            switch (id) {
                case R.id.checkbox:
                    if (b) {
                        // Checks storage before starting: the file size divided by 8 is compared
                        // with StorageUtil.getAvailableSize(). For example, a size of 8000 gives
                        // 1000, so the start is refused if less than 1000 is available. In that
                        // case the task is stopped and marked not downloading, and the rebind sets
                        // the box back to unchecked.
                        if ((items.get(position).getFileSize() / 8) > StorageUtil.getAvailableSize()) {
                            ToastUtil.show(context, context.getResources().getString(R.string.storage_notenough_toast));
                            items.get(position).setDownloading(false);
                            downloadManager.stopTask(items.get(position).getPath());
                            if (fragment != null) {
                                fragment.refreshState();
                            }
                            notifyDataSetChanged();
                            // The early return skips startTask and the shared refresh below.
                            return;
                        }
                        items.get(position).setDownloading(true);
                        downloadManager.startTask(items.get(position).getPath());
                    } else {
                        items.get(position).setDownloading(false);
                        downloadManager.stopTask(items.get(position).getPath());
                    }
                    if (fragment != null) {
                        fragment.refreshState();
                    }

                    notifyDataSetChanged();
                    break;

                case R.id.video_cb:
                    // Keeps the flag map and the path list in step; the contains checks stop a
                    // path from being added twice or removed when absent.
                    getCheckStates().put(position, b);
                    if (b && !checkedPaths.contains(items.get(position).getPath())) {
                        checkedPaths.add(items.get(position).getPath());
                    } else if (!b && checkedPaths.contains(items.get(position).getPath())) {
                        checkedPaths.remove(items.get(position).getPath());
                    }
                    break;
            }
        }
    }

    private void deleteItem(int position) {
        // A position at or past the end is ignored; for example, position 3 with 3 items returns
        // without changes.
        if (items.size() <= position) {
            return;
        }
        // The manager is told first, because the path is read from the item that is about to be
        // removed from the list.
        downloadManager.removeTask(items.get(position).getPath());
        items.remove(position);
        // When the last task is gone, the fragment's empty view and text are shown and its list
        // background is set to white.
        if (items.size() == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.emptyText.setVisibility(View.VISIBLE);
            fragment.listLayout.setBackgroundResource(R.color.white);
        }
        if (fragment != null) {
            // This method does not call notifyDataSetChanged; the fragment callback is the only
            // follow-up after a delete.
            fragment.onTaskDeleted();
        }
    }

    /**
     * Builds the confirmation dialog from a custom layout with the title hidden and the delete
     * message as content. Agree dismisses the dialog and then deletes the captured position;
     * disagree only dismisses it.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.google_dialog, null);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogContent = view.findViewById(R.id.dialog_content);
        TextView agree = view.findViewById(R.id.dialog_agree);
        TextView disagree = view.findViewById(R.id.dialog_disagree);

        dialogTitle.setVisibility(View.GONE);
        dialogContent.setText(context.getResources().getString(R.string.delete_confirm));

        final Dialog dialog = builder.create();
        dialog.show();
        // The custom view is set on the window after show(), with full width and wrapped height,
        // and centred.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteItem(position);
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Holds one row's child views, filled once when the row is inflated and reused through the
     * view tag.
     */
    public static class DownloadItemHolder {
        TextView titleView;
        TextView sizeView;
        TextView stateView;
        ProgressBar progressBar;
        CheckBox checkBox;
        ImageView deleteButton;
        CheckBox videoCheckBox;
        ImageView goToWebButton;
        RelativeLayout webTab, contentView;

        public DownloadItemHolder() {
            titleView = null;
            sizeView = null;
            stateView = null;
            progressBar = null;
            checkBox = null;
            deleteButton = null;
            videoCheckBox = null;
            goToWebButton = null;
        }
    }

}
