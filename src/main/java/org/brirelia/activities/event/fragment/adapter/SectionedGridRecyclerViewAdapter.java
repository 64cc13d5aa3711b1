/*
 * Wraps a RecyclerView adapter and inserts header rows at the positions given by setSections.
 * Every call from the list is first checked against the header map. Headers are created and bound
 * here, while other positions are mapped back to the wrapped adapter's positions and passed to it.
 * Changes in the wrapped adapter refresh the whole list, and the constructor installs a span
 * lookup so headers fill a grid row.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Puts section headers between the items of another adapter shown in a grid. A header takes a
 * whole row; the wrapped adapter's items keep their own positions and view types.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of header rows; the wrapped adapter must not return this value from
     * getItemViewType, or its rows would be taken for headers in onCreateViewHolder.
     */
    private static final int SECTION_TYPE = Integer.MIN_VALUE;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Header rows by their position in this adapter.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();
    /**
     * Set after each change in the wrapped adapter: false once it has become empty, which hides
     * the headers too. It starts true, before any change is seen.
     */
    private boolean mValid = true;

    /**
     * @param sectionResourceId layout of a header row
     * @param textResourceId    TextView in that layout that shows the section title
     * @param recyclerView      list with a GridLayoutManager; headers are given its full span
     * @param baseAdapter       adapter of the items between the headers
     */
    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        // Every change triggers a full refresh, but the header positions are not recomputed, so
        // setSections must be called again after items move.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 columns a header spans all 3 and every item spans 1.
                    return isSectionHeaderPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * A section title with the position, in the wrapped adapter, of the first item under it.
     */
    public static class Section {
        int firstPosition;
        /**
         * Set by setSections to the header's own position in this adapter.
         */
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    /**
     * Replaces the sections; they may come in any order.
     */
    public void setSections(Section[] sections) {
        mSections.clear();
        // The caller's array keeps its order, but its Section objects are changed, since their
        // sectionedPosition is overwritten.
        Section[] sorted = Arrays.copyOf(sections, sections.length);
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section first, Section second) {
                return Integer.compare(first.firstPosition, second.firstPosition);
            }
        });
        // Each earlier header pushes the later ones down one place. Example: sections at items 0
        // and 3 become headers 0 and 4, so items 0 to 2 sit at 1 to 3 and item 3 at 5. Two
        // sections at item 0 give headers 0 and 1 in input order, because the sort is stable.
        int offset = 0;
        for (Section section : sorted) {
            section.sectionedPosition = section.firstPosition + offset;
            // Keys come in increasing order, so append adds each one at the end.
            mSections.append(section.sectionedPosition, section);
            offset++;
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /**
     * Position in the wrapped adapter of the item at this adapter's position, or
     * RecyclerView.NO_POSITION for a header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        // Counts the headers at or before the position, relying on the sparse array's keys being
        // sorted. Example with headers at 0 and 4: position 2 passes one header and maps to item
        // 1, and position 6 passes two and maps to item 4.
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // Non-header types go back to the wrapped adapter, which creates its own holders.
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Headers get ids counting down from Integer.MAX_VALUE by their index, so the second
        // header has MAX_VALUE - 1. Item ids of the wrapped adapter must stay below these to
        // remain unique.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Example: 5 items and 2 sections give 7 rows.
        return mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0;
    }
}
