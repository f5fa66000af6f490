// Small replacement for the StickyListHeaders library's list view (old package
// com.emilsjolander.components.stickylistheaders), which no registry serves. Own code: a ListView
// that shows each section's header above the first row of that section; the header does not stay
// pinned while scrolling. Row positions are the adapter's own.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A StickyListHeadersAdapter is wrapped so that each row carries its section header when it
     * is the section's first row; any other adapter is set as it is.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyListHeadersAdapter) {
            super.setAdapter(new HeaderAdapter((StickyListHeadersAdapter) adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * Same count, items, ids and view types as the wrapped adapter. Each row view is a vertical
     * container of [header, row]; the header is shown only on a section's first row. Recycled
     * containers hand their header and row back to the wrapped adapter as convert views.
     */
    private static class HeaderAdapter implements ListAdapter {

        private final StickyListHeadersAdapter mAdapter;

        HeaderAdapter(StickyListHeadersAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowContainer container;
            if (convertView instanceof RowContainer) {
                container = (RowContainer) convertView;
            } else {
                container = new RowContainer(parent.getContext());
            }

            boolean firstOfSection = position == 0
                    || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
            if (firstOfSection) {
                View header = mAdapter.getHeaderView(position, container.header, container);
                container.setHeader(header);
                header.setVisibility(View.VISIBLE);
            } else if (container.header != null) {
                container.header.setVisibility(View.GONE);
            }

            View row = mAdapter.getView(position, container.row, container);
            container.setRow(row);
            return container;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * One list row: the section header (or nothing yet) above the adapter's row view.
     */
    private static class RowContainer extends LinearLayout {

        View header;
        View row;

        RowContainer(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setHeader(View view) {
            if (view != header) {
                if (header != null) {
                    removeView(header);
                }
                header = view;
                detach(view);
                addView(view, 0);
            }
        }

        void setRow(View view) {
            if (view != row) {
                if (row != null) {
                    removeView(row);
                }
                row = view;
                detach(view);
                addView(view);
            }
        }

        private static void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
