// Stand-in for the IconSwitch library (com.polyak:icon-switch), which is not in the build:
// a plain two-state switch with the same API the app uses (Checked LEFT/RIGHT, toggle, listener).
package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IconSwitch extends View
{
    public enum Checked
    {
        LEFT, RIGHT;

        public Checked toggle()
        {
            return this == LEFT ? RIGHT : LEFT;
        }
    }

    public interface CheckedChangeListener
    {
        void onCheckChanged(Checked current);
    }

    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IconSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggle();
            }
        });
    }

    /** Muda o estado sem avisar o listener. */
    public void setChecked(Checked checked)
    {
        this.checked = checked;
        invalidate();
    }

    /** Inverte o estado e avisa o listener. */
    public void toggle()
    {
        setChecked(checked.toggle());
        if (listener != null) {
            listener.onCheckChanged(checked);
        }
    }

    public void setCheckedChangeListener(CheckedChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    /**
     * Draws only a grey track and a blue thumb in this stub, while the IconSwitch library also
     * draws left and right icons; this stub neither reads icons from the XML attributes nor paints
     * any.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        float cx = checked == Checked.LEFT ? h / 2 : getWidth() - h / 2;
        canvas.drawCircle(cx, h / 2, h / 2 - 2, paint);
    }
}
