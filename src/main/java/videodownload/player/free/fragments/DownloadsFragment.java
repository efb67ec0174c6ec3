/*
 * Lists the completed videos from CompletedVideos and lets the user open them or delete a
 * selection. onCreateView builds an empty adapter and then calls refresh, which fills it. The edit
 * button toggles edit mode, which shows check boxes and the edit bar and asks the activity to hide
 * or show the bottom bar. A tap on a row either toggles its check or opens the video. Deleting
 * removes each selected file and its entry, then leaves edit mode and reads the list again.
 */
package videodownload.player.free.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.adapter.CommonAdapter;
import videodownload.player.free.adapter.CommonViewHolder;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.VideoEntity;
import videodownload.player.free.util.toast.ToastUtil;

/**
 * The Completed tab: the completed videos, newest first. A tap opens a video in a player; edit
 * mode selects rows (one by one or all) and deletes their files and entries.
 * Use the {@link DownloadsFragment#newInstance} factory method to create an instance of this
 * fragment.
 */
public class DownloadsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String param1Value;
    private String param2Value;

    /**
     * True while rows are being selected; Back in MainActivity leaves it through exitEditMode.
     */
    public boolean editMode = false;
    /**
     * True after "Select all" has selected every row.
     */
    public boolean selectAll = false;
    /**
     * Created in onCreateView with an empty list; refresh replaces its items.
     */
    public CompletedAdapter adapter;

    private View rootView;
    private ListView listView;
    private TextView emptyText;
    private TextView editButton;
    private View editBar;
    private TextView selectAllButton;
    /**
     * Created in onCreateView; until then refresh does nothing.
     */
    private CompletedVideos completedVideos;
    private DownloadsListener downloadsListener;
    private DownloadsSelectionListener selectionListener;

    /**
     * Told the count for the Completed badge; opening the tab sets it to 0.
     */
    public interface DownloadsListener {
        void onCompleteCountChanged(int size);
    }

    /**
     * Hides the bottom bar while rows are selected ("hidebottom") and shows it again ("showbottom").
     */
    public interface DownloadsSelectionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static DownloadsFragment newInstance(String param1, String param2) {
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
        listView = rootView.findViewById(R.id.completed_list);
        emptyText = rootView.findViewById(R.id.completed_empty_text);
        editButton = rootView.findViewById(R.id.completed_edit);
        editBar = rootView.findViewById(R.id.completed_edit_bar);
        selectAllButton = rootView.findViewById(R.id.completed_select_all);
        // All three buttons share this fragment as their click listener, and onClick tells them
        // apart by view id.
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        rootView.findViewById(R.id.completed_delete).setOnClickListener(this);

        completedVideos = new CompletedVideos(getActivity());
        // The adapter starts empty, so the list is usable before refresh has read anything.
        adapter = new CompletedAdapter(getActivity(), new ArrayList<VideoEntity>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Optional: without it, edit mode does not hide or show the bottom bar.
        if (context instanceof DownloadsSelectionListener) {
            selectionListener = (DownloadsSelectionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectionListener = null;
    }

    /**
     * Called when the tab is shown: the list is read again and the Completed badge is cleared.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        refresh();
        if (downloadsListener != null) {
            // Opening the tab counts every completed video as seen, so the badge goes back to 0.
            downloadsListener.onCompleteCountChanged(0);
        }
    }

    public void setDownloadsListener(DownloadsListener listener) {
        this.downloadsListener = listener;
    }

    /**
     * Reads the completed videos again; entries whose file is gone are dropped by CompletedVideos.
     */
    public void refresh() {
        // Called before the view exists, there is nothing to fill, so it returns.
        if (adapter == null || completedVideos == null) {
            return;
        }
        // setItems replaces the list and redraws it; the empty text follows the new count.
        adapter.setItems(completedVideos.getAllCompleteVideo(getActivity()));
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void enterEditMode() {
        editMode = true;
        // Each session starts with "Select all" off, so the first press selects every row.
        selectAll = false;
        editBar.setVisibility(View.VISIBLE);
        editButton.setText(R.string.app_cancel);
        if (selectionListener != null) {
            selectionListener.onFragmentInteraction(Uri.parse("hidebottom"));
        }
        // Redraws so every row shows its check box.
        adapter.notifyDataSetChanged();
    }

    public void exitEditMode() {
        editMode = false;
        selectAll = false;
        // Safe before the view exists, for example when Back in MainActivity arrives first. Every
        // check is cleared so the next session starts with nothing selected.
        if (adapter != null) {
            for (VideoEntity video : adapter.getItems()) {
                video.setCheck(false);
            }
            adapter.notifyDataSetChanged();
        }
        if (editBar != null) {
            editBar.setVisibility(View.GONE);
            editButton.setText(R.string.menu_edit);
            selectAllButton.setText(R.string.downloads_select_all);
        }
        if (selectionListener != null) {
            selectionListener.onFragmentInteraction(Uri.parse("showbottom"));
        }
    }

    /**
     * Selects every row, or clears the selection when all rows were selected.
     */
    public void selectAll() {
        // Toggles rather than reading the checks. For example, after two rows were checked by hand
        // the flag is still false, so the first press checks every row and the second clears all
        // of them.
        selectAll = !selectAll;
        for (VideoEntity video : adapter.getItems()) {
            video.setCheck(selectAll);
        }
        selectAllButton.setText(selectAll ? R.string.downloads_select_none : R.string.downloads_select_all);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks, then deletes the selected files and their entries and leaves edit mode.
     */
    public void deleteSelected() {
        // Collects the checked rows first, so the dialog deletes only what was selected when it
        // opened.
        final List<VideoEntity> selected = new ArrayList<>();
        for (VideoEntity video : adapter.getItems()) {
            if (video.isCheck()) {
                selected.add(video);
            }
        }
        // With nothing checked, a toast shows and no dialog opens.
        if (selected.isEmpty()) {
            ToastUtil.show(getActivity(), R.string.downloads_none_selected);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each entry is removed by its file name whether or not a file was found
                        // on disk.
                        for (VideoEntity video : selected) {
                            File file = new File(video.getFileName());
                            if (file.exists()) {
                                file.delete();
                            }
                            completedVideos.deleteCompleteVideo(video.getFileName());
                        }
                        // exitEditMode clears the checks and shows the bottom bar; refresh then
                        // reads the list again so the deleted rows disappear.
                        exitEditMode();
                        refresh();
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .show();
    }

    /**
     * Opens the video in a player app. From Android 7 the file goes out through the app's
     * FileProvider.
     */
    private void openVideo(VideoEntity video) {
        File file = new File(video.getFileName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(getActivity(), R.string.downloads_no_player);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.completed_edit:
                if (editMode) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.completed_select_all:
                selectAll();
                break;
            case R.id.completed_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the row's check; otherwise it opens the video.
        VideoEntity video = adapter.getItem(position);
        if (editMode) {
            video.setCheck(!video.isCheck());
            adapter.notifyDataSetChanged();
        } else {
            openVideo(video);
        }
    }

    /**
     * Rows of the Completed tab: name, size, and a check box in edit mode.
     */
    public class CompletedAdapter extends CommonAdapter<VideoEntity> {

        public CompletedAdapter(Context context, List<VideoEntity> items) {
            super(context, items, R.layout.downloads_list_item);
        }

        public List<VideoEntity> getItems() {
            return items;
        }

        /**
         * Takes the given list itself rather than a copy, so later changes to that list show after
         * the next redraw.
         */
        public void setItems(List<VideoEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void bindView(CommonViewHolder holder, VideoEntity item, int position) {
            TextView nameView = holder.findView(R.id.completed_name);
            TextView sizeView = holder.findView(R.id.completed_size);
            CheckBox checkBox = holder.findView(R.id.completed_check);
            // Shows only the last part of the stored path.
            nameView.setText(new File(item.getFileName()).getName());
            String size = item.getFileSize();
            // The size is stored as text. A byte count such as 2048 is shown in readable units,
            // and text that is not a whole number is shown unchanged.
            try {
                size = Formatter.formatFileSize(context, Long.parseLong(size));
            } catch (NumberFormatException e) {
                // Shown as stored.
            }
            sizeView.setText(size);
            // The check box appears only in edit mode, and its state always comes from the item so
            // reused rows do not keep a stale check.
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.isCheck());
        }
    }
}
