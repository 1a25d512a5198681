/*
 * A TextView that gives itself a ripple background whenever a click listener is set. The ripple
 * uses the theme's selectableItemBackground drawable as content and a highlight color for the
 * ripple. The static helper is package-visible, so other views in this package can apply the same
 * background.
 */
package com.talnevo.videoextractor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnevo.videoextractor.R;

public class TextViewAnimation extends TextView {
    public TextViewAnimation(Context context) {
        super(context);
    }

    public TextViewAnimation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewAnimation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The background is replaced before the listener is stored, on every call, even with a
        // null listener. The super constructor may call this, so the view's own context is used.
        setBackground(getContext(), this);
        super.setOnClickListener(l);
    }

    @SuppressLint("PrivateResource")
    static void setBackground(Context context, View view)  {
        // RippleDrawable exists only from Lollipop on, so older releases keep whatever background
        // the view already had.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue outValue = new TypedValue();
            // Passing true resolves attribute references, so resourceId names the actual drawable.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            Drawable selectableItemBackgroundDrawable = context.getDrawable(outValue.resourceId);
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // With a null mask, the ripple is clipped to the selectable-item drawable
                    // passed as content.
                    view.setBackground(new RippleDrawable(ColorStateList.valueOf(context.getColor(R.color.abc_color_highlight_material)), selectableItemBackgroundDrawable, null));
                }
                else {
                    // Context.getColor exists only from Marshmallow, so older releases read the
                    // color through Resources.
                    view.setBackground(new RippleDrawable(ColorStateList.valueOf(context.getResources().getColor(R.color.abc_color_highlight_material)), selectableItemBackgroundDrawable, null));
                }
            } catch (Exception e) {
                // Any failure is printed and swallowed, which leaves the previous background in
                // place.
                e.printStackTrace();
            }
        }
    }
}
