package com.eldarex.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with one header on a full row of its own ahead of the items. The header row takes the
 * first getNumColumns() positions (the header cell, then empty cells), so the positions given to
 * the item click listener count them: on a two-column grid the first item is position 2.
 */
public class HeaderGridView extends GridView {

	private FrameLayout headerCell;
	private ListAdapter items;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the header at once, even before setAdapter is called.
	 */
	public void addHeaderView(View header) {
		// The grid lays a cell out at its measured width, so this cell, measured as wide as the
		// grid, spreads over the empty cells of its row.
		headerCell = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The cell is never narrower than the grid's inner width. For example, a grid
				// measured at 720 with 16 padding on each side gives a 688-wide header.
				int width = Math.max(MeasureSpec.getSize(widthMeasureSpec),
						HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight());
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		headerCell.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This wraps the current adapter again, which may be null, so the header shows before any
		// items exist.
		setAdapter(items);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The unwrapped adapter is kept, so a later addHeaderView can wrap it.
		items = adapter;
		super.setAdapter(headerCell == null ? adapter : new HeaderAdapter(adapter));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the header cell's width follows the grid's, so it is measured again at layout
		if (headerCell != null) {
			headerCell.forceLayout();
		}
	}

	private class HeaderAdapter extends BaseAdapter {

		// kept per wrapper, so the grid unregisters from the adapter it registered with
		private final ListAdapter items;

		HeaderAdapter(ListAdapter items) {
			this.items = items;
		}

		private int columns() {
			// At least one cell, even when getNumColumns reports less than one, so the header row
			// always exists.
			return Math.max(1, getNumColumns());
		}

		@Override
		public int getCount() {
			// With no adapter, the grid holds only the header row.
			return columns() + (items == null ? 0 : items.getCount());
		}

		@Override
		public Object getItem(int position) {
			// Header row positions have no item, and their id is -1.
			return position < columns() ? null : items.getItem(position - columns());
		}

		@Override
		public long getItemId(int position) {
			return position < columns() ? -1 : items.getItemId(position - columns());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				// The same cell instance is returned every time, so the header keeps its state.
				return headerCell;
			}
			if (position < columns()) {
				// The grid starts the next row below the row's last cell, so the empty cells
				// take the header's height.
				return new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						// This reads the header's height from its last measure, so it depends on
						// the header being measured before the rest of its row.
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerCell.getMeasuredHeight());
					}
				};
			}
			return items.getView(position - columns(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			// header row cells are never recycled into item cells
			return position < columns() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : items.getItemViewType(position - columns());
		}

		@Override
		public int getViewTypeCount() {
			// The header row's type is the negative header-or-footer type, so it adds nothing to
			// the count.
			return items == null ? 1 : items.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			// Header row cells are never clickable. With no adapter, every position is in the
			// header row, so items is never read.
			return position >= columns() && items.isEnabled(position - columns());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because the header row is always disabled.
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return items != null && items.hasStableIds();
		}

		// The grid listens to the wrapped adapter, so its changes (the filter) reach the grid.
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			if (items != null) {
				items.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (items != null) {
				items.unregisterDataSetObserver(observer);
			}
		}
	}
}
