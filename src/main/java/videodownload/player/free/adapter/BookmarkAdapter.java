/*
 * Shows a list of bookmarks, each row with its name and link, and passes user actions to an
 * `OnBookmarkActionListener`. A tap on a row opens the bookmark, and a long press defers to the
 * listener. The row's menu button shows a popup near the row's point bar. Delete and rename in
 * that popup are handled here through `BookmarkService`, and the list refreshes on the main thread
 * when those calls emit. The other popup entries forward to the listener. The bookmark list is the
 * caller's list, read by index, and rename changes names in place. The popup entries call the
 * listener without a null check, so `setListener` must be called before the menu is used.
 */
package videodownload.player.free.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.service.BookmarkService;
import videodownload.player.free.util.DensityUtil;
import videodownload.player.free.util.KeyboardUtils;
import videodownload.player.free.util.toast.ToastUtil;
import videodownload.player.free.view.PopupMenu;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder>
		implements View.OnClickListener, View.OnLongClickListener {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Bookmark> bookmarks;
	private OnBookmarkActionListener listener;
	/**
	 * Captured on attach; `onClick` and `onLongClick` use it to turn a row view back into a
	 * position.
	 */
	private RecyclerView recyclerView;
	/**
	 * The most recently shown popup, replaced on each `showPopupMenu`, so a menu click can dismiss
	 * it.
	 */
	PopupMenu popupMenu = null;

	public BookmarkAdapter(Activity activity, List<Bookmark> bookmarks) {
		this.activity = activity;
		this.bookmarks = bookmarks;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// DensityUtil is initialised here, before showPopupMenu calls dpToPx.
		DensityUtil.init(activity);
	}

	@Override
	public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_bookmark_list, parent, false);
		// One adapter instance listens to every row, and the position is worked out at click time
		// instead of being stored in the view.
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		return new BookmarkViewHolder(view);
	}

	@Override
	public void onBindViewHolder(BookmarkViewHolder holder, int position) {
		holder.nameView.setText(bookmarks.get(position).getName());
		holder.domainView.setText(bookmarks.get(position).getLink());
		// Rebound on every bind, so the lambda captures the position from that bind.
		holder.menuButton.setOnClickListener(v ->
			showPopupMenu(holder.pointBar, position)
		);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return bookmarks != null ? bookmarks.size() : 0;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	class BookmarkViewHolder extends RecyclerView.ViewHolder {

		ImageView webIcon;
		ImageView pointBar;
		ImageView menuButton;
		TextView nameView;
		TextView domainView;
		View rootView;

		public BookmarkViewHolder(View itemView) {
			super(itemView);
			webIcon = itemView.findViewById(R.id.webicon);
			pointBar = itemView.findViewById(R.id.point_bar);
			menuButton = itemView.findViewById(R.id.bookmark_menu);
			nameView = itemView.findViewById(R.id.webName);
			domainView = itemView.findViewById(R.id.webDomain);
			rootView = itemView;
		}

	}

	/**
	 * Takes the popup position from `DensityUtil.getPopupLocation` and moves x left by
	 * `dpToPx(18)`. For example, if that returns 54, an x of 900 becomes 846.
	 */
	private void showPopupMenu(View view, int position) {
		View root = LayoutInflater.from(activity).inflate(R.layout.bookmark_pop_menu, null);
		int[] location = DensityUtil.getPopupLocation(activity, view, root);
		int viewWidth = DensityUtil.dpToPx(18.0F);
		location[0] -= viewWidth;
		// Listeners are bound before the popup is built; they read the `popupMenu` field only when
		// clicked, by which time it has been assigned.
		bindMenuListeners(root, position);

		popupMenu = new PopupMenu.Builder(activity)
				.setContentView(root)
				.build()
				.showAtLocation(view, Gravity.START | Gravity.TOP, location[0], location[1]);
	}

	private void bindMenuListeners(View root, int position) {
		// Every entry dismisses the popup first, then acts on the bookmark at the captured
		// position.
		View.OnClickListener clickListener = v -> {
			if (popupMenu != null) {
				popupMenu.dismiss();
			}
			switch (v.getId()) {
				case R.id.bookmark_open:
					listener.onOpen(position, bookmarks.get(position));
					break;
				case R.id.open_in_newlabel:
					listener.onOpenInNewTab(position, bookmarks.get(position));
					break;
				case R.id.bookmark_share:
					listener.onShare(position, bookmarks.get(position));
					break;
				case R.id.bookmark_copylink:
					listener.onCopyLink(position, bookmarks.get(position));
					break;
				case R.id.bookmark_delete:
					Bookmark bookmark = bookmarks.get(position);
					// The result is observed on the main thread. `getItemCount` reads this
					// adapter's list, so the empty check sees that list as it stands when the
					// result arrives, before the redraw.
					BookmarkService.removeBookmark(activity, bookmark).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
									.subscribe(new io.reactivex.functions.Consumer<String>() {
										@Override
										public void accept(String s) throws Exception {
											if (getItemCount() == 0 && listener != null) {
												listener.onBookmarksEmpty();
											}
											notifyDataSetChanged();
										}
									});
					break;
				case R.id.bookmark_edit:
					showRenameDialog(position);
					break;
				default:
					break;
			}
		};

		root.findViewById(R.id.bookmark_open).setOnClickListener(clickListener);
		root.findViewById(R.id.open_in_newlabel).setOnClickListener(clickListener);
		root.findViewById(R.id.bookmark_share).setOnClickListener(clickListener);
		root.findViewById(R.id.bookmark_copylink).setOnClickListener(clickListener);
		root.findViewById(R.id.bookmark_delete).setOnClickListener(clickListener);
		root.findViewById(R.id.bookmark_edit).setOnClickListener(clickListener);
	}

	private void showRenameDialog(final int position) {
		// The old name is read before any edit because `updateBookmark` receives it together with
		// the renamed bookmark.
		String oldName = bookmarks.get(position).getName();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		@SuppressLint("InflateParams") View v = View.inflate(activity, R.layout.dialog_edit, null);
		final EditText editText = v.findViewById(R.id.dialog_edit);
		editText.setHint(activity.getResources().getString(R.string.rename_bookmark_hint));
		builder.setView(v);
		builder.setTitle(R.string.menu_edit);
		builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("ApplySharedPref")
			public void onClick(DialogInterface dialog, int which) {
				final String changeTo = editText.getText().toString().trim();
				// Input is trimmed, so whitespace-only text also counts as empty; that case only
				// shows a toast and closes the dialog without changes.
				if (changeTo.isEmpty()) {
					ToastUtil.show(activity, R.string.toast_input_empty);
					KeyboardUtils.hideKeyboard(activity, editText);
					dialog.cancel();
				} else {
					KeyboardUtils.hideKeyboard(activity, editText);
					dialog.cancel();
					// The name is changed in the list before saving, so the immediate refresh
					// below already shows it. The callback sets it again and refreshes once the
					// update emits.
					bookmarks.get(position).setName(changeTo);
					BookmarkService.updateBookmark(activity, oldName, bookmarks.get(position)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(new io.reactivex.functions.Consumer<String>() {
								@Override
								public void accept(String s) throws Exception {
									bookmarks.get(position).setName(changeTo);
									notifyDataSetChanged();
								}
							});
					notifyDataSetChanged();
				}
				// Reached for both the empty and the renamed case, so the listener hears of every
				// OK press.
				if (listener != null) {
					listener.onDialogDismissed();
				}
			}
		});
		builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KeyboardUtils.hideKeyboard(activity, editText);
				dialog.cancel();
				if (listener != null) {
					listener.onDialogDismissed();
				}
			}
		});
		builder.create().show();
		// The keyboard is requested right after the dialog is shown, targeting its edit field.
		KeyboardUtils.showKeyboard(activity, editText);
	}

	@Override
	public void onClick(View v) {
		// `getChildAdapterPosition` gives -1 (`NO_POSITION`) for a view that is not a current
		// child, and the range check also guards against a list that has shrunk.
		int position = recyclerView.getChildAdapterPosition(v);
		if (listener != null && position >= 0 && bookmarks.size() > position) {
			listener.onOpen(position, bookmarks.get(position));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int position = recyclerView.getChildAdapterPosition(v);
		if (listener != null && position >= 0 && bookmarks.size() > position) {
			// The listener's return value decides whether the long press is consumed; without a
			// listener or a valid position it is left unhandled.
			return listener.onItemLongClick(position, bookmarks.get(position));
		}
		return false;
	}

	public void setListener(OnBookmarkActionListener listener) {
		this.listener = listener;
	}

	/**
	 * `onBookmarksEmpty` fires only after a delete leaves the list empty; `onDialogDismissed`
	 * fires after either rename dialog button.
	 */
	public interface OnBookmarkActionListener {
		void onOpen(int position, Bookmark bookmark);

		void onOpenInNewTab(int position, Bookmark bookmark);

		void onShare(int position, Bookmark bookmark);

		void onCopyLink(int position, Bookmark bookmark);

		void onBookmarksEmpty();

		void onDialogDismissed();

		boolean onItemLongClick(int position, Bookmark bookmark);
	}
}
