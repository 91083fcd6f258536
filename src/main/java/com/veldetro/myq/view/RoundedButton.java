/*
 * A button that can switch its background to a branded drawable; passing false leaves the current
 * background as it is.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.veldetro.android.liftmaster.myq.R;

public class RoundedButton extends androidx.appcompat.widget.AppCompatButton
{
    public RoundedButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void applyBrandedBackground(boolean brandedBackground)
    {
        if (brandedBackground)
        {
            setBackground(getResources().getDrawable(R.drawable.button_branded));
        }
    }
}
