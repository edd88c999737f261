/*
 * Binds FileItem rows built in code to a RecyclerView and routes taps to a Listener. Each row is a
 * horizontal LinearLayout of a weighted name text, a pause button shown only for the selected
 * item, and a delete button. The items field is the list on screen: filter swaps it for a filtered
 * copy while unfiltered keeps the full list, and markPlaying, unmarkPlaying and removeByPath act
 * on whichever list is current. Every click handler looks its item up by the position saved at
 * bind time.
 */
package player.library.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvoria.mus.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The drawer's list of downloaded files of one category (0 audio, 1 video). A tap on a row plays
 * the list from that row, or opens the video; each row has a delete control (a tap asks first, a
 * long press deletes at once), and the playing row a pause control.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    public interface Listener {
        void onPlayFiles(List<FileItem> items, int position);

        void onFileOpened(FileItem item);

        void onFileDeleteConfirm(FileItem item, int category);

        void onFileDeleted(FileItem item, int category);

        void onPauseClicked(FileItem item);
    }

    /**
     * Public and reassigned by filter, so a reference a caller took earlier may no longer be the
     * displayed list.
     */
    public List<FileItem> items;
    /**
     * Non-null only while a filter is active; it holds the full list that each filter call reads
     * from.
     */
    private List<FileItem> unfiltered;
    private final Listener listener;
    /**
     * Passed back to the delete callbacks; 0 makes a row tap hand the whole list to onPlayFiles,
     * any other value opens the single file.
     */
    private final int category;

    public ItemAdapter(List<FileItem> items, Listener listener, int category) {
        this.items = items;
        this.listener = listener;
        this.category = category;
    }

    /**
     * Marks the row of the playing file, found by its hash, and unmarks the others.
     */
    public void markPlaying(int hash) {
        for (FileItem item : items) {
            item.selected = item.hash == hash;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only rows with this hash and leaves any other mark; every row is redrawn since the
     * positions of the matches are not tracked.
     */
    public void unmarkPlaying(int hash) {
        for (FileItem item : items) {
            if (item.hash == hash) {
                item.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches the item's text exactly and removes every duplicate, walking backwards so a removal
     * does not shift indices still to visit. While a filter is on it edits only the filtered copy,
     * not unfiltered.
     */
    public void removeByPath(String text) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).text.equals(text)) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows only the files whose name contains the text; an empty text shows them all again.
     */
    public void filter(String text, boolean ignoreCase) {
        // Only the first call saves the full list; later calls filter from it rather than from the
        // previous result, so typing "ra" and then deleting back to "r" widens the list again.
        if (unfiltered == null) {
            unfiltered = items;
        }
        items = new ArrayList<>();
        for (FileItem item : unfiltered) {
            String name = item.toString();
            // ignoreCase lowercases both sides in the default locale, so "Rain.mp3" matches
            // "rain"; otherwise the match is case-sensitive.
            if (ignoreCase ? name.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())) : name.contains(text)) {
                items.add(item);
            }
        }
        // Empty text already matched everything, but this puts back the original list object
        // itself and ends the filter, so the next call saves afresh.
        if (text.isEmpty()) {
            items = unfiltered;
            unfiltered = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileItem item = items.get(position);
        // Saved for the click handlers, which read items at this index; every change here is
        // followed by a notify call, which rebinds the rows so the index stays current.
        holder.position = position;
        holder.nameView.setText(item.toString());
        holder.pauseButton.setVisibility(item.selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public ImageButton pauseButton, deleteButton;
        int position;

        public ViewHolder(LinearLayout row) {
            super(row);
            nameView = new TextView(row.getContext());
            pauseButton = new ImageButton(row.getContext());
            pauseButton.setImageResource(android.R.drawable.ic_media_pause);
            deleteButton = new ImageButton(row.getContext());
            deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(pauseButton);
            row.addView(deleteButton);
            row.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            deleteButton.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row and both buttons share this listener, so the two buttons are told apart
            // first and any other view counts as a row tap.
            FileItem item = items.get(position);
            if (view == deleteButton) {
                listener.onFileDeleteConfirm(item, category);
            } else if (view == pauseButton) {
                // Clears the mark and redraws just this row before the listener hears of it.
                item.selected = false;
                notifyItemChanged(position);
                listener.onPauseClicked(item);
            } else if (category == 0) {
                // The listener gets the whole current list, filtered if a filter is on, with this
                // row's index.
                listener.onPlayFiles(items, position);
            } else {
                listener.onFileOpened(item);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Removes at once with no confirmation, from the current list only, and returns true
            // so the press is not also delivered as a click.
            FileItem item = items.remove(position);
            notifyDataSetChanged();
            listener.onFileDeleted(item, category);
            return true;
        }
    }
}
