// Stand-in for TextBannerView (com.superluo.textbannerlibrary, not served): a one-line text view
// that shows the texts given to setDatas one after another, moving on every three seconds.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView swapping text without animation; the library's view is a layout that flips animated
 * child views.
 */
public class TextBannerView extends TextView {
    private static final long INTERVAL_MS = 3000;

    private final List<String> datas = new ArrayList<>();
    private int position;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (datas.size() < 2) return;
            position = (position + 1) % datas.size();
            setText(datas.get(position));
            postDelayed(this, INTERVAL_MS);
        }
    };

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setDatas(List<String> datas) {
        removeCallbacks(next);
        this.datas.clear();
        this.datas.addAll(datas);
        position = 0;
        setText(this.datas.isEmpty() ? "" : this.datas.get(0));
        postDelayed(next, INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
