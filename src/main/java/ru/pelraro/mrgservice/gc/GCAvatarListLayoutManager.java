package ru.pelraro.mrgservice.gc;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class GCAvatarListLayoutManager extends LinearLayoutManager {
    /**
     * Must match the real child width in pixels, or end items stop off-centre.
     */
    private int itemWidth;

    public GCAvatarListLayoutManager(Context context, int orientation, boolean reverseLayout, int itemWidth) {
        super(context, orientation, reverseLayout);
        this.itemWidth = itemWidth;
    }

    /**
     * With width 1080 and itemWidth 200, padding is 440; an itemWidth wider than the view gives
     * negative padding.
     */
    @Override
    public int getPaddingLeft() {
        // делаем так, чтобы крайний прокрученный элемент встал ровно по центру
        return (getWidth() - itemWidth) / 2;
    }

    @Override
    public int getPaddingRight() {
        // делаем так, чтобы крайний прокрученный элемент встал ровно по центру
        return getPaddingLeft();
    }
}
