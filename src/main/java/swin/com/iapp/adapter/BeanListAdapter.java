/*
 * Base adapter for RecyclerView lists backed by a list of beans, with one layout per row.
 * createItemHolder inflates getLayoutId() into an ItemHolder, and both bind callbacks cast back to
 * ItemHolder, which holds as long as createItemHolder builds the holders. Subclasses fill rows in
 * bindItem, and the list helpers change items and then send the matching change notice.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BeanListAdapter<T> extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    protected List<T> items = new ArrayList<>();
    protected Context context;

    public BeanListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        dispatchBind((ItemHolder) holder, position, payloads);
    }


    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new ItemHolder(view);
    }

    public void bindHolder(ItemHolder holder, int position) {
        bindItem(holder, position);
    }


    /**
     * An empty payload list means a full rebind; any payload sends the row to the partial path
     * instead.
     */
    public void dispatchBind(ItemHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindHolder(holder, position);
        } else {
            bindItemWithPayloads(holder, position, payloads);
        }
    }


    public abstract int getLayoutId();


    public abstract void bindItem(ItemHolder holder, int position);


    /**
     * Empty by default, so a payload update leaves the row unchanged unless a subclass overrides
     * this.
     */
    public void bindItemWithPayloads(ItemHolder holder, int position, List<Object> payloads) {
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public void replaceItems(Collection<T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void appendItems(Collection<T> newItems) {
        int oldCount = items.size();
        // addAll returns false for an empty collection, so no notice is sent then; with 3 rows
        // plus 2 new ones the insert notice covers positions 3 and 4.
        if (items.addAll(newItems)) {
            notifyItemRangeInserted(oldCount, newItems.size());
        }
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows that moved up so click handlers that capture position see the new
        // values; removing position 2 of 5 refreshes rows 2 and 3, while removing the last row
        // skips this.
        if (position != getItems().size()) {
            notifyItemRangeChanged(position, (items.size() - position));
        }
    }

}
