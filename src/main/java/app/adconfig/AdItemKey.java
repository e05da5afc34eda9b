/*
 * Identifies an ad list entry by position plus a long key; ofPosition reuses the position as the
 * key and marks the entry sticky, while ofKey marks it not sticky.
 */
package app.adconfig;

class AdItemKey {
    final int position;
    final long key;
    final boolean sticky; // 区分是能唯一标识item还是仅标识位置

    private AdItemKey(int position, long key, boolean sticky) {
        this.position = position;
        this.key = key;
        this.sticky = sticky;
    }

    static AdItemKey ofPosition(int position) {
        return new AdItemKey(position, position, true);
    }

    static AdItemKey ofKey(int position, long key) {
        return new AdItemKey(position, key, false);
    }

    /**
     * Unlike AdItemDiffCallback.areItemsTheSame, equality also compares sticky, so ofPosition(2)
     * and ofKey(2, 2) are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdItemKey adItemKey = (AdItemKey) o;
        return position == adItemKey.position && key == adItemKey.key && sticky == adItemKey.sticky;
    }
}
