package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the CircleButton widget, which is not served: a plain clickable image. */
public class CircleButton extends ImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
