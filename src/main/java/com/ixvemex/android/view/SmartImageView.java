/*
 * Shows an image that may be an AnimationDrawable and keeps its animation going.
 * setImageResourceId swaps the drawable only when the resource id changes. Both setImageResourceId
 * and onAttachedToWindow post an animation start to the view's message queue. Drawable callbacks,
 * set on the drawable and on each animation frame, point at this view while it is attached. They
 * are cleared on detach and before a drawable is replaced, so an old drawable stops reaching this
 * view.
 */
package com.ixvemex.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SmartImageView extends AppCompatImageView
{

    public SmartImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    
    
    @Override
    public boolean performClick() 
    {
        return super.performClick();
    }



    /**
     * Does nothing unless the current drawable is an AnimationDrawable; other drawables are left
     * as they are.
     */
    private void startDrawableAnimation() 
    {
        Drawable d = getDrawable();
        if (d instanceof AnimationDrawable)
            ((AnimationDrawable)d).start();
    }
    
    // Sets the callback on the drawable and, for an animation, on each of its frames.
    private static void setCallbackRecursively(Drawable drawable, Drawable.Callback callback)
    {
        if (null == drawable)
            return;
        
        if (drawable instanceof AnimationDrawable)
        {
            AnimationDrawable ad = (AnimationDrawable)drawable;
            for (int i = 0, n = ad.getNumberOfFrames(); i < n; ++i)
                setCallbackRecursively(ad.getFrame(i), callback);
        }
        
        drawable.setCallback(callback);
    }
    
    private void startAnimationLater()
    {
        post(this::startDrawableAnimation);
    }
    
    // The tag holds the id of the current drawable, so the same resource is not loaded twice.
    public void setImageResourceId(int resId)
    {
        Object thisTag = getTag();
        // The cast expects the tag to be an Integer; any other tag object here throws
        // ClassCastException.
        if (null == thisTag || resId != (int)thisTag)
        {
            setTag(resId);
            setCallbackRecursively(getDrawable(), null);
            setImageDrawable(getContext().getResources().getDrawable(resId, getContext().getTheme()));
        }
        
        // Runs even when the id is unchanged, so a repeated call still asks for a start.
        startAnimationLater();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Reattaches this view as the callback of the drawable and its frames, because detaching
        // cleared them.
        setCallbackRecursively(getDrawable(), this);
        startAnimationLater();
    }


    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        setCallbackRecursively(getDrawable(), null);
    }
    
}
