/*
 * Maps flat list positions to section and row pairs, so subclasses can work per section.
 * Subclasses supply getSectionCount and getRowCount. The adapter keeps each section's row count in
 * rowCounts and caches each position's pair in sectionRows. Each final position-based method looks
 * up the pair and calls the overload taking a section and a row, which subclasses may override.
 * Row counts are read in the constructor and again in notifyDataSetChanged, which also empties the
 * position cache. After the data changes, notifyDataSetChanged must be called, or positions are
 * mapped with stale counts.
 */
package com.ixbelio.android.sahibinden.Helpers;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionListAdapter
        extends BaseAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Cache from a flat position to {section, row}. getSectionRow fills it lazily, and
     * notifyDataSetChanged clears it.
     */
    private SparseArray<int[]> sectionRows = new SparseArray<int[]>();

              /**
               * Row count of each section as of the last updateRowCount call. getSectionRow reads
               * these cached counts, not getRowCount.
               */
              private int[] rowCounts;
    /**
     * Reallocates the array only when the section count has changed, then refreshes every entry.
     */
    private void updateRowCount() {
        int sectionCount = getSectionCount();
        if (rowCounts == null || rowCounts.length != sectionCount) {
            rowCounts = new int[sectionCount];
        }
        for (int i = 0; i < sectionCount; ++i) {
            rowCounts[i] = getRowCount(i);
        }
    }

    public SectionListAdapter() {
        updateRowCount();
    }

    /**
     * Walks the sections, subtracting each row count until the position falls inside one. Example:
     * rowCounts {3, 2} and position 4 gives 4 >= 3, so p becomes 1, then 1 < 2 yields {1, 1}. A
     * position past all rows gets {-1, -1}, which is cached as well.
     */
    private int[] getSectionRow(int position) {
        int[] sectionRow = sectionRows.get(position);
        if (sectionRow == null) {
            int p = position;
            final int sectionCount = getSectionCount();
            for (int i = 0; i < sectionCount; ++i) {
                int rowCount = this.rowCounts[i];
                if (p < rowCount) {
                    sectionRow = new int[]{i, p};
                    break;
                } else {
                    p -= rowCount;
                }
            }
            if (sectionRow == null) {
                sectionRow = new int[]{-1, -1};
            }

            sectionRows.put(position, sectionRow);
        }

        return sectionRow;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache and the counts are refreshed before observers are notified, so any lookups
        // they trigger use the new layout.
        sectionRows.clear();
        updateRowCount();
        super.notifyDataSetChanged();
    }

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    @Override
    public final int getCount() {
        // Sums live getRowCount values rather than rowCounts, so it can disagree with the cached
        // mapping until notifyDataSetChanged runs.
        int count = 0;
        final int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++)
            count += getRowCount(section);
        return count;
    }

    /**
     * One view type per section, and one while there is no section, as a list view takes no adapter
     * with none. getItemViewType returns the section index, and -1 for an invalid section, which
     * stops that view being recycled.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(getSectionCount(), 1);
    }

    @Override
    public final Object getItem(int position) {
        int[] sectionRow = getSectionRow(position);
        return getItem(sectionRow[0], sectionRow[1]);
    }

    /**
     * Returns null for every pair unless overridden; out-of-range positions arrive here as {-1,
     * -1}.
     */
    public Object getItem(int section, int row) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        int[] sectionRow = getSectionRow(position);
        return getItemId(sectionRow[0], sectionRow[1]);
    }

    public long getItemId(int section, int row) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] sectionRow = getSectionRow(position);
        return getItemViewType(sectionRow[0], sectionRow[1]);
    }

    public int getItemViewType(int section, int row) {
        return (section < 0 || section >= getSectionCount()) ? -1 : section;
    }

    /**
     * Android recycles views by view type, so convertView comes from a row of the same view type,
     * by default the same section.
     */
    public abstract View getView(int section, int row, View convertView,
                                 ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionRow = getSectionRow(position);
        return getView(sectionRow[0], sectionRow[1], convertView, parent);
    }

    @Override
    public final View getDropDownView(int position, View convertView,
                                      ViewGroup parent) {
        int[] sectionRow = getSectionRow(position);
        return getDropDownView(sectionRow[0], sectionRow[1], convertView,
                               parent);
    }

    public View getDropDownView(int section, int row, View convertView,
                                ViewGroup parent) {
        // Returns convertView unchanged by default, which may be null.
        return convertView;
    }

    /**
     * Click callbacks arrive only if this adapter is registered as the list's item click and
     * long-click listener.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        int[] sectionRow = getSectionRow(position);
        onItemClick(parent, view, sectionRow[0], sectionRow[1], id);
    }

    public void onItemClick(AdapterView<?> parent, View view, int section,
                            int row, long id) {
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
                                         int position, long id) {
        int[] sectionRow = getSectionRow(position);
        return onItemLongClick(parent, view, sectionRow[0], sectionRow[1], id);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int section, int row, long id) {
        // Returns false, so long clicks are not consumed by default.
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        int[] sectionRow = getSectionRow(position);
        return isEnabled(sectionRow[0], sectionRow[1]);
    }

    public boolean isEnabled(int section, int row) {
        // Every row is enabled by default.
        return true;
    }
}
