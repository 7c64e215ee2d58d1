/*
 * Renders a mixed list in which InputItem entries become an editable field and every other entry
 * is cast to PhraseBean and shown as a plain text row. getItemViewType picks view type 1 for an
 * InputItem and 0 otherwise, and onCreateViewHolder builds the matching view in code. The edit
 * field's watcher writes typed text into whichever InputItem is the field's current tag. The item
 * therefore keeps the typed text, and the field reads it back when the row is bound again.
 */
package com.selnevio.recordereditor.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.PhraseBean;

import java.util.List;

/**
 * Rows of quick phrases (a tap does what the screen gives for it; selected ones stand out) and of the free-text
 * row, an {@link InputItem} edited in place.
 */
public class PhraseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The free-text row: what is typed in it. */
    public static class InputItem {
        private String content = "";

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /** The tap action of a phrase row. */
    public interface RowListener {
        View.OnClickListener forPhrase(PhraseBean phrase);
    }

    private final List<?> items;
    private final RowListener listener;

    public PhraseAdapter(List<?> items, RowListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not an InputItem gets type 0 and is later cast to PhraseBean, so the
        // list may hold only these two kinds.
        return items.get(position) instanceof InputItem ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            TextView row = new TextView(parent.getContext());
            // Padding is given in pixels, not density-independent units.
            row.setPadding(24, 16, 24, 16);
            return new RecyclerView.ViewHolder(row) {
            };
        }
        final EditText edit = new EditText(parent.getContext());
        edit.setHint(R.string.comment_input_hint);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The watcher is created once per view, so it writes into whichever InputItem was
            // bound to the view last, following it through rebinds.
            @Override
            public void afterTextChanged(Editable s) {
                ((InputItem) edit.getTag()).setContent(s.toString());
            }
        });
        return new RecyclerView.ViewHolder(edit) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof InputItem) {
            // The tag must be set before setText, because setText fires the watcher, which would
            // otherwise write this item's text into the item bound before it.
            holder.itemView.setTag(item);
            ((EditText) holder.itemView).setText(((InputItem) item).getContent());
            return;
        }
        PhraseBean phrase = (PhraseBean) item;
        ((TextView) holder.itemView).setText(phrase.getContent());
        ((TextView) holder.itemView).setTextColor(phrase.isSelected() ? Color.WHITE : Color.BLACK);
        // Resource 0 clears the background of an unselected row, which matters because a recycled
        // view may still carry a selected row's background.
        holder.itemView.setBackgroundResource(phrase.isSelected() ? R.drawable.circle_red_corner : 0);
        // The listener is fetched on each bind, so a recycled row acts on the phrase it now shows.
        holder.itemView.setOnClickListener(listener.forPhrase(phrase));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
