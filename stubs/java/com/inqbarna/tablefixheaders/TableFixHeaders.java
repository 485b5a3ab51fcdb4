// A small stand-in, written for this project, for InQBarna's TableFixHeaders
// (com.inqbarna.tablefixheaders), which the package registry does not serve.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

/**
 * Lays out all of the adapter's cells at once, rows -1..rowCount-1 by columns -1..columnCount-1,
 * each sized by getWidth/getHeight in pixels. No scrolling of its own.
 */
public class TableFixHeaders extends ViewGroup {

    private TableAdapter adapter;
    private View[][] cells = new View[0][0];
    private int[][] cellTypes = new int[0][0];

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TableFixHeaders(Context context) {
        super(context);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        cells = new View[0][0];
        adapter.registerDataSetObserver(observer);
        fill();
    }

    /** Asks the adapter for every cell again, handing back the old view when its type still fits. */
    private void fill() {
        int rows = adapter.getRowCount() + 1, columns = adapter.getColumnCount() + 1;
        View[][] newCells = new View[rows][columns];
        int[][] newTypes = new int[rows][columns];
        removeAllViews();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int type = adapter.getItemViewType(r - 1, c - 1);
                // Unlike the library, which hands any recycled view of the same view type to
                // getView as convertView, this stub passes back only the view that held this same
                // cell before, and only when the cell's type is unchanged.
                View old = r < cells.length && c < cells[r].length && cellTypes[r][c] == type ? cells[r][c] : null;
                newCells[r][c] = adapter.getView(r - 1, c - 1, old, this);
                newTypes[r][c] = type;
                addView(newCells[r][c]);
            }
        }
        cells = newCells;
        cellTypes = newTypes;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int r = 0; r < cells.length; r++) {
            int h = adapter.getHeight(r - 1);
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c].measure(MeasureSpec.makeMeasureSpec(adapter.getWidth(c - 1), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            height += h;
        }
        for (int c = 0; cells.length > 0 && c < cells[0].length; c++) {
            width += adapter.getWidth(c - 1);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int row = 0; row < cells.length; row++) {
            int left = 0;
            for (int c = 0; c < cells[row].length; c++) {
                View cell = cells[row][c];
                cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
                left += cell.getMeasuredWidth();
            }
            top += adapter.getHeight(row - 1);
        }
    }
}
