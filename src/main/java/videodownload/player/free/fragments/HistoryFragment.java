/*
 * Shows the browsing history as a vertical list whose rows come from HistoryService and are held
 * by a HistoryAdapter. onCreateView builds the list and creates the adapter, and onResume then
 * calls refresh, which loads the entries and hands them to the adapter on the main thread. The
 * adapter lives from onCreateView to onDestroyView and the listener from onAttach to onDetach.
 * refresh and its result callback check both, so a load that finishes after either is gone does
 * nothing.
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

import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.adapter.HistoryAdapter;
import videodownload.player.free.entity.History;
import videodownload.player.free.service.HistoryService;

/**
 * The history page (WindowFragment.pageFragments index 0): the visited pages from HistoryService,
 * newest first; while there are none, the window's empty view shows over it. Row actions go to
 * the activity through HistoryAdapter.ItemActionListener.
 * Activities that contain this fragment must implement the {@link WindowRefreshListener} interface.
 * Use the {@link HistoryFragment#newInstance} factory method to create an instance of this
 * fragment.
 */
public class HistoryFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;
    /**
     * Set in onAttach and cleared in onDetach; a late history result can arrive while it is null,
     * so refresh checks it before use.
     */
    private WindowRefreshListener listener;
    /**
     * Null until the page's view is created.
     */
    public HistoryAdapter adapter;

    public HistoryFragment() {
    }

    /**
     * Values go through the arguments Bundle rather than fields, so they are still there when the
     * framework recreates the fragment.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the plain constructor instead of newInstance.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryAdapter(getActivity());
        // An activity that does not implement ItemActionListener still gets the list, but its rows
        // have no actions behind them.
        if (getActivity() instanceof HistoryAdapter.ItemActionListener) {
            adapter.setListener((HistoryAdapter.ItemActionListener) getActivity());
        }
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Loads the list once the view exists, and again on every resume, since settings can clear
     * the history while this page is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Reloads the list from HistoryService on the main thread and asks for the window's empty view
     * when it is empty. Does nothing before the view exists; onResume refreshes then.
     */
    @SuppressLint("CheckResult")
    public void refresh() {
        // The adapter is null before onCreateView and after onDestroyView, and getActivity is null
        // once detached; either way there is nothing to fill.
        if (adapter == null || getActivity() == null) {
            return;
        }
        // The subscription is not kept, so its callback can still run after the view is destroyed;
        // the adapter check inside covers that case.
        HistoryService.getHistories(getActivity()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
            @Override
            public void accept(List<History> histories) throws Exception {
                // The view may have been destroyed while the load was running.
                if (adapter == null) {
                    return;
                }
                adapter.setHistories(histories);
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
        // A host without the interface fails here at attach time, not later when an empty list
        // needs reporting.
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
        // Dropping the adapter is what tells refresh and any pending result that the list is gone.
        adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the activity: asked to update the window's empty view when the history page
     * shows no entries.
     */
    public interface WindowRefreshListener {
        void onWindowRefresh();
    }
}
