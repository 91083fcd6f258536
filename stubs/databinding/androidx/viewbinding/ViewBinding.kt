// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding), which no
// registry serves: a class that holds the views of one inflated layout.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    /** The outermost view of the layout. */
    val root: View
}
