/*
 * A View that keeps a checked flag and draws a square for it. Its own click listener calls toggle,
 * so a tap flips the flag, redraws and then notifies the listener; setting another OnClickListener
 * on it would replace that behaviour.
 */
package br.com.vallavel.socialplace.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Caixa de seleção desenhada: cheia quando marcada, só a borda quando desmarcada.
 */
public class SmoothCheckBox extends View
{

    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmoothCheckBox(Context context)
    {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggle();
            }
        });
    }

    public boolean isChecked()
    {
        return checked;
    }

    // Não avisa o listener; só toggle avisa.
    public void setChecked(boolean checked)
    {
        this.checked = checked;
        invalidate();
    }

    public void toggle()
    {
        setChecked(!checked);
        if (listener != null)
        {
            // The listener receives the state after the flip.
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Two density-independent pixels in pixels: at density 3 this is 6 px.
        float borda = 2 * getResources().getDisplayMetrics().density;
        paint.setColor(checked ? 0xFF1E88E5 : 0xFF9E9E9E);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(borda);
        // Inset by the stroke width on every side so the centered outline stays inside the view:
        // with 6 px on a 60 px square, the rectangle runs from 6 to 54.
        canvas.drawRect(borda, borda, getWidth() - borda, getHeight() - borda, paint);
    }

}
