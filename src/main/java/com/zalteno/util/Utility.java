/*
 * Sizes a GridView or ListView to the full height of all its adapter items, so every row is laid
 * out at once rather than scrolled within the view. Both public methods take a content width from
 * availableWidth and measure each item at that width through measureItem. They then add spacing or
 * dividers plus padding and store the total through setHeight.
 */
package com.zalteno.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalteno.ZalteNoApplication;

public class Utility {

    public static void setGridViewHeightBasedOnChildren(GridView gridView, ZalteNoApplication application) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }

        int width = availableWidth(gridView, application);
        // Before its first layout the grid may report no column count yet; measuring it once at
        // its exact full width, with padding added back, makes it work out the columns.
        if (gridView.getNumColumns() <= 0) {
            gridView.measure(View.MeasureSpec.makeMeasureSpec(width + gridView.getPaddingLeft() + gridView.getPaddingRight(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Clamped to one so that the divisions below cannot divide by zero if the count is still
        // unresolved.
        int columns = Math.max(1, gridView.getNumColumns());
        // Without a measured column width, the spacing is shared out: width 300, spacing 10 and 3
        // columns give (300 - 20) / 3 = 93.
        int columnWidth = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth()
                : (width - gridView.getHorizontalSpacing() * (columns - 1)) / columns;

        int count = adapter.getCount();
        // Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one item.
        int rows = (count + columns - 1) / columns;
        int totalHeight = 0;
        for (int row = 0; row < rows; row++) {
            int rowHeight = 0;
            for (int i = row * columns; i < Math.min(count, (row + 1) * columns); i++) {
                // A row is as tall as its tallest item; each call builds a fresh item because no
                // recycled view is passed.
                rowHeight = Math.max(rowHeight, measureItem(adapter.getView(i, null, gridView), columnWidth));
            }
            totalHeight += rowHeight;
        }
        // Spacing goes only between rows, so 3 rows add two gaps and an empty adapter leaves just
        // the padding.
        if (rows > 1) {
            totalHeight += gridView.getVerticalSpacing() * (rows - 1);
        }

        setHeight(gridView, totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom());
    }

    public static void setListViewHeightBasedOnChildren(ListView listView, ZalteNoApplication application) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int width = availableWidth(listView, application);
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            totalHeight += measureItem(adapter.getView(i, null, listView), width);
        }
        // Dividers sit only between items: 4 items of 50 pixels with 2-pixel dividers total 200 +
        // 6 = 206 before padding.
        if (count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }

        setHeight(listView, totalHeight + listView.getPaddingTop() + listView.getPaddingBottom());
    }

    private static int availableWidth(View view, ZalteNoApplication application) {
        // A view not yet laid out reports width 0, so the application's screen width is used
        // instead; the result never drops below zero when padding exceeds it.
        int width = view.getWidth() > 0 ? view.getWidth() : application.getScreenWidth();
        return Math.max(0, width - view.getPaddingLeft() - view.getPaddingRight());
    }

    private static int measureItem(View item, int width) {
        ViewGroup.LayoutParams params = item.getLayoutParams();
        // Only a fixed positive layout height is imposed; MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so those items are measured unbounded at their natural height.
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        return item.getMeasuredHeight();
    }

    private static void setHeight(View view, int height) {
        // A view without layout params gets new ones with MATCH_PARENT width; requestLayout makes
        // the new height take effect.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
        view.requestLayout();
    }
}
