/*
 * Checks that GCAvatarListLayoutManager, given the item width 200, pads a horizontal RecyclerView
 * so the first and last items can sit at its centre. Ten fixed 200×200 views are laid out in a
 * 1080-pixel-wide list. The first item's centre must be at 540, and after scrolling past the end
 * the last item's centre must be at 540 too.
 */
package ru.pelraro.mrgservice.gc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCAvatarListLayoutManagerTest {
    private static final int WIDTH = 1080, ITEM = 200, COUNT = 10;

    /**
     * Exact measure specs and an explicit layout give the list a real 1080×200 size without a
     * window.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ITEM, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, WIDTH, ITEM);
    }

    /**
     * Horizontal centre of the view at a position, in list coordinates; the position must be laid
     * out at that moment.
     */
    private static int centreOf(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return (item.getLeft() + item.getRight()) / 2;
    }

    @Test
    public void paddingPutsTheEndItemsInTheCentre() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GCAvatarListLayoutManager(context, LinearLayoutManager.HORIZONTAL, false, ITEM));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ITEM, ITEM));
                return new RecyclerView.ViewHolder(view) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            public int getItemCount() {
                return COUNT;
            }
        });
        layout(list);
        // A centre of 540 for item 0 means its left edge is at 440, that is (1080 − 200) / 2 of
        // start padding.
        assertEquals(WIDTH / 2, centreOf(list, 0));

        // Scrolling by 2000 is more than the list can move, so it stops at the end; after a new
        // layout item 9's centre is also 540.
        list.scrollBy(COUNT * ITEM, 0);
        layout(list);
        assertEquals(WIDTH / 2, centreOf(list, COUNT - 1));
    }
}
