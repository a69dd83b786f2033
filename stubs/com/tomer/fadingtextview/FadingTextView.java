/*
 * Cycles texts by plain setText without the fade animation the library FadingTextView plays
 * between texts.
 */
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/** Stand-in for FadingTextView, which is not served: shows its texts in turn, one per timeout. */
public class FadingTextView extends TextView {

    private CharSequence[] texts = new CharSequence[0];
    private long timeoutMillis = 15000;
    private int position;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            position++;
            show();
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(CharSequence[] texts) {
        this.texts = texts;
        show();
    }

    public void setTimeout(long timeout, TimeUnit unit) {
        timeoutMillis = unit.toMillis(timeout);
        show();
    }

    private void show() {
        removeCallbacks(next);
        if (texts.length > 0) {
            setText(texts[position % texts.length]);
            postDelayed(next, timeoutMillis);
        }
    }
}
