package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.obtarel.whalebird.R;

/**
 * Grid that draws divider lines between its visible child cells on top of the normal drawing.
 */
public class LineGridView extends GridView {

	private int rowCount;

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineGridView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int colCount = getNumColumns();
		int childCount = getChildCount();
		// An empty grid has no cells to draw lines along.
		if (childCount == 0) {
			return;
		}

		// Round up so a partial last row still counts, e.g. 7 children in 3 columns give 3 rows.
		if (childCount % colCount == 0) {
			rowCount = childCount / colCount;
		} else {
			rowCount = childCount / colCount + 1; // 对于不能整除的情况要加1
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));

		View firstCell = getChildAt(0);
		// A first row shorter than the columns ends at its last child.
		View rightRowEndCell = getChildAt(Math.min(colCount, childCount) - 1);
		View bottomColumnEndCell = getChildAt((rowCount - 1) * colCount);

		// The lines sit at multiples of the first cell's bottom and right edges, so they fall on
		// cell borders only while every cell has the same size and the grid starts at 0. Both
		// counters advance together until the larger of rows and columns is reached.
		for (int i = 1, j = 1; i < rowCount || j < colCount; i++, j++) { // 画行和列线
			canvas.drawLine(firstCell.getLeft(), firstCell.getBottom() * i,
					rightRowEndCell.getRight(),
					rightRowEndCell.getBottom() * i, paint);

			canvas.drawLine(firstCell.getRight() * j, firstCell.getTop(),
					bottomColumnEndCell.getRight() * j,
					bottomColumnEndCell.getBottom(), paint);
		}
	}

}
