/*
 * A folder browser that returns a path. onCreate binds the ListView to dirNames through an
 * ArrayAdapter and shows the start folder; every move, a tapped row or Up, goes through showDir,
 * which rebuilds dirs and dirNames together so one row position indexes both. currentDir is the
 * only navigation state and is what Confirm hands back.
 */
package videodownload.player.free.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import videodownload.player.free.R;

/**
 * Folder picker for the download folder. It starts at the folder passed under "filedir", lists
 * the folders inside the current one, goes into a tapped folder or up to the parent, and returns
 * the current folder under "filedir" with RESULT_OK. Back returns nothing.
 */
public class FileDirActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private File currentDir;
    /**
     * dirs and dirNames always have the same length and order; onItemClick maps a row position
     * straight into dirs.
     */
    private final List<File> dirs = new ArrayList<>();
    private final List<String> dirNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private View upButton;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_dir);
        setStatusBarColor(R.color.colorPrimary);
        findViewById(R.id.back_arrow).setOnClickListener(this);
        findViewById(R.id.dir_confirm).setOnClickListener(this);
        upButton = findViewById(R.id.dir_up);
        upButton.setOnClickListener(this);
        pathView = findViewById(R.id.dir_path);
        emptyView = findViewById(R.id.dir_empty);
        ListView listView = findViewById(R.id.dir_list);
        // The adapter holds dirNames itself, so showDir refreshes the list by clearing and
        // refilling that list, never by replacing it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dirNames);
        listView.setAdapter(adapter);
        // The empty view shows whenever dirNames is empty, including for folders that cannot be
        // read.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // The caller must pass "filedir"; new File(null) throws NullPointerException.
        showDir(new File(getIntent().getStringExtra("filedir")));
    }

    /**
     * Lists the folders of dir by name. A folder that does not exist or cannot be read lists
     * nothing, but can still be chosen or left with Up.
     */
    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        // A root such as / has no parent, so Up is disabled there; a relative path without a
        // separator has none either.
        upButton.setEnabled(dir.getParentFile() != null);
        dirs.clear();
        // listFiles gives null for a missing path, a plain file or an unreadable folder, which
        // leaves the list empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    dirs.add(child);
                }
            }
        }
        // Case-insensitive order puts "DCIM", "Movies" and "music" in that order, rather than all
        // capitals first.
        Collections.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        dirNames.clear();
        for (File child : dirs) {
            dirNames.add(child.getName());
        }
        // The adapter is told only after both lists are rebuilt, so the ListView never reads them
        // out of step.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDir(dirs.get(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                finish();
                break;
            case R.id.dir_up:
                // Guards against a null parent here as well as through the disabled Up button.
                if (currentDir.getParentFile() != null) {
                    showDir(currentDir.getParentFile());
                }
                break;
            case R.id.dir_confirm:
                Intent data = new Intent();
                // The absolute path is returned, so the caller gets a full location even when the
                // start path was relative.
                data.putExtra("filedir", currentDir.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
