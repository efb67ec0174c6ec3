/*
 * Shows the saved bookmarks in a vertical list and tells the host activity when that list is
 * empty. onCreateView builds the list and then calls refresh. refresh asks BookmarkService for the
 * bookmarks and, on the main thread, either creates the adapter or redraws the existing one. The
 * host must implement WindowRefreshListener, which is checked at attach time. It is also handed
 * row actions when it implements BookmarkAdapter.OnBookmarkActionListener. Destroying the view
 * clears both the adapter and the list, so each new view gets a fresh adapter.
 */
package videodownload.player.free.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import videodownload.player.free.R;
import videodownload.player.free.adapter.BookmarkAdapter;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.service.BookmarkService;

/**
 * The bookmark page (WindowFragment.pageFragments index 1): BookmarkService's list; while there
 * are none, the window's empty view shows over it. Row actions go to the activity through
 * BookmarkAdapter.OnBookmarkActionListener.
 * Activities that contain this fragment must implement the {@link WindowRefreshListener} interface.
 * Use the {@link BookmarkFragment#newInstance} factory method to create an instance of this
 * fragment.
 */
public class BookmarkFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;
    /**
     * Set in onAttach and cleared in onDetach; refresh checks it for null before reporting an
     * empty list.
     */
    private WindowRefreshListener listener;
    /**
     * Null until the bookmarks are first loaded. It shows BookmarkService.bookmarks itself, the
     * list that the service's add and remove calls change.
     */
    public BookmarkAdapter adapter;
    private RecyclerView recyclerView;

    public BookmarkFragment() {
    }

    /**
     * Stores both values in the arguments bundle, which the system keeps when it recreates the
     * fragment; onCreate copies them back into the two fields.
     */
    public static BookmarkFragment newInstance(String param1, String param2) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was made with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        recyclerView = view.findViewById(R.id.bookmark_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // refresh returns at once while recyclerView is null, so it is called only after the list
        // has been found and given its layout manager.
        refresh();
        return view;
    }

    /**
     * Loads the bookmarks (read from the table only once per process) and shows them on the main
     * thread, creating the adapter the first time. Does nothing before the view exists;
     * onCreateView refreshes then.
     */
    @SuppressLint("CheckResult")
    public void refresh() {
        if (recyclerView == null || getActivity() == null) {
            return;
        }
        // Results are delivered on the main thread because the adapter and the RecyclerView may
        // only be touched there.
        BookmarkService.getBookmarks(getActivity()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Bookmark>>() {
            @Override
            public void accept(ArrayList<Bookmark> bookmarks) throws Exception {
                // The view can be destroyed while the bookmarks load; onDestroyView nulls
                // recyclerView, so a late result is dropped here.
                if (recyclerView == null) {
                    return;
                }
                // First result for this view: the adapter is built over the returned list, and the
                // activity receives row actions only if it implements the listener interface.
                if (adapter == null) {
                    adapter = new BookmarkAdapter(getActivity(), bookmarks);
                    if (getActivity() instanceof BookmarkAdapter.OnBookmarkActionListener) {
                        adapter.setListener((BookmarkAdapter.OnBookmarkActionListener) getActivity());
                    }
                    recyclerView.setAdapter(adapter);
                } else {
                    // Later refreshes only redraw, because the adapter already holds the service's
                    // own list, so changes made through the service appear without a new adapter.
                    adapter.notifyDataSetChanged();
                }
                // The window's own empty view follows while this page is on screen.
                if (adapter.getItemCount() == 0 && listener != null && getView() != null && getView().isShown()) {
                    listener.onWindowRefresh();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without WindowRefreshListener fails at attach time with a RuntimeException,
        // instead of the empty-list report silently going nowhere later.
        if (context instanceof WindowRefreshListener) {
            listener = (WindowRefreshListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement WindowRefreshListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are cleared for two reasons. A bookmark result arriving late finds recyclerView
        // null and stops. The next onCreateView builds a new adapter for its new RecyclerView
        // instead of notifying one bound to the old view.
        adapter = null;
        recyclerView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the empty-list report is never sent to an activity this fragment has left.
        listener = null;
    }

    /**
     * Implemented by the activity: asked to update the window's empty view when the bookmark page
     * shows no entries.
     */
    public interface WindowRefreshListener {
        void onWindowRefresh();
    }
}
