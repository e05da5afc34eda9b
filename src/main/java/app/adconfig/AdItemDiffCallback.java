/*
 * Feeds DiffUtil two lists of AdItemKey, set through setItems before the diff is computed, and
 * matches entries by position and key only. Contents always compare equal, so DiffUtil reports
 * only moves, inserts and removals, never item changes.
 */
package app.adconfig;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

class AdItemDiffCallback extends DiffUtil.Callback {
    private List<AdItemKey> oldItems = Collections.emptyList();
    private List<AdItemKey> newItems = Collections.emptyList();

    /**
     * The lists are kept by reference; they must stay unchanged while DiffUtil runs.
     */
    void setItems(List<AdItemKey> oldItems, List<AdItemKey> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Sticky is ignored, so ofPosition(3) and ofKey(3, 3) count as the same item here.
        AdItemKey oldKey = oldItems.get(oldItemPosition);
        AdItemKey newKey = newItems.get(newItemPosition);
        // sticky不参与比较
        return oldKey.position == newKey.position && oldKey.key == newKey.key;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }
}
