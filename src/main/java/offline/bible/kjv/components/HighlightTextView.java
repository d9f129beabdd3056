/*
 * Paints a translucent black box behind each laid-out line of text, then lets the normal TextView
 * drawing put the text on top.
 */
package offline.bible.kjv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/* Custom TextView to override draw for highlighting background*/
public class HighlightTextView extends AppCompatTextView {

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* overriding the draw*/
    @Override
    public void draw(Canvas canvas) {
        Layout mLayout = getLayout();
        if (mLayout != null) {
            int count = mLayout.getLineCount();

            Rect rect = new Rect();
            Paint paint = new Paint();
            int i = 0;
            int lineBottom;

            paint.setColor(Color.BLACK);
            paint.setAlpha(200);

            while (i < count) {
                rect.top = getLayout().getLineTop(i);
                // Each box extends 10 pixels past the line's text on both sides.
                rect.left = (int) (getLayout().getLineLeft(i) - 10.0F);
                rect.right = (int) getLayout().getLineRight(i) + 10;
                lineBottom = getLayout().getLineBottom(i);

                // i is advanced before the test, so i != count means another line follows; every
                // line except the last has its box trimmed by the extra line spacing, leaving a
                // gap between boxes.
                i++;
                if (i != count) {
                    rect.bottom = (int) (lineBottom - getLayout().getSpacingAdd());
                } else {
                    rect.bottom = lineBottom;
                }

                canvas.drawRect(rect, paint);
            }

        }
        // Called after the boxes are drawn so the text is painted over them rather than hidden
        // under them.
        super.draw(canvas);
    }
}
