/*
 * Maps two hiding states to their View visibility constants, which getVisibility returns for
 * passing to View.setVisibility.
 */
package com.veldetro.myq.view;

import android.view.View;

public enum Visibility
{
    INVISIBLE(View.INVISIBLE),
    GONE(View.GONE);

    private final int visibility;

    Visibility(final int visibility)
    {
        this.visibility = visibility;
    }

    public final int getVisibility()
    {
        return visibility;
    }
}
