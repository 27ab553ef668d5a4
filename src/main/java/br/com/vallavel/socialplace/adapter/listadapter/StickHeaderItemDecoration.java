/*
 * After the list draws its rows, onDrawOver finds the nearest header at or above the top row. It
 * binds one reused header view to that header through StickyHeaderInterface, then measures and
 * lays it out by hand because that view is never attached to the RecyclerView. The copy is painted
 * over the list, moved up by however far the next header row has entered its height.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Draws the header of the section at the top of the list, pushed up by the next header.
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration
{
    public interface StickyHeaderInterface
    {
        boolean isHeader(int position);
        int getHeaderLayout();
        void bindHeader(View header, int position);
    }

    private StickyHeaderInterface mListener;
    /**
     * Inflated on the first draw and rebound every frame; getHeaderLayout is read only once, so a
     * single header layout is expected.
     */
    private View mHeader;

    public StickHeaderItemDecoration(StickyHeaderInterface listener)
    {
        this.mListener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null)
            return;
        // An unbound top child yields NO_POSITION (-1), which skips the loop and returns below.
        int topPos = parent.getChildAdapterPosition(topChild);
        int headerPos = topPos;
        // Walks back to the section's header: with the top row at 9 in the pizza list, 9 and 8 are
        // items and 7 is the "Sabores" header.
        while (headerPos >= 0 && !mListener.isHeader(headerPos))
            headerPos--;
        if (headerPos < 0)
            return;

        if (mHeader == null)
            mHeader = LayoutInflater.from(parent.getContext()).inflate(mListener.getHeaderLayout(), parent, false);
        mListener.bindHeader(mHeader, headerPos);
        // The detached view must be measured manually: the width is the list's exact width minus
        // horizontal padding, and the height is left unconstrained. Inflating with parent as root
        // is what gives mHeader the layout params read here.
        int largura = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int altura = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        mHeader.measure(ViewGroup.getChildMeasureSpec(largura, parent.getPaddingLeft() + parent.getPaddingRight(), mHeader.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(altura, parent.getPaddingTop() + parent.getPaddingBottom(), mHeader.getLayoutParams().height));
        // Laid out at the origin; its on-screen position comes only from the canvas translation.
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());

        // the next header pushes the pinned one up
        int deslocamento = 0;
        // Starts at 1 because child 0 is the top row already handled.
        for (int i = 1; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos > topPos && mListener.isHeader(pos))
            {
                // With a 48 px header and the next header's top at 30, the offset is -18 and the
                // copy slides up 18 px; from 48 down it stays 0.
                if (child.getTop() < mHeader.getHeight())
                    deslocamento = child.getTop() - mHeader.getHeight();
                // Only the first header below the top row can push the copy.
                break;
            }
        }
        // Save and restore keep the translation from affecting later drawing on the same canvas.
        c.save();
        c.translate(0, deslocamento);
        mHeader.draw(c);
        c.restore();
    }
}
