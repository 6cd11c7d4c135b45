/*
 * A Button subclass adding nothing; its one constructor takes layout attributes, as inflation
 * needs.
 */
package com.elvavan.scrossapp.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
