/*
 * Image view subclass that adds no behaviour of its own; its three constructors pass straight to
 * AppCompatImageView, so it can be made in code or inflated from layouts.
 */
package com.cashfree.pg.core.api.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CFNetworkImageView extends AppCompatImageView {

    public CFNetworkImageView(Context context) {
        super(context);
    }

    public CFNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CFNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
