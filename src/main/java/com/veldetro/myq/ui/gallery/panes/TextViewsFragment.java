package com.veldetro.myq.ui.gallery.panes;

import androidx.fragment.app.Fragment;

import com.veldetro.myq.ui.GalleryLayouts;

/**
 * A simple {@link Fragment} subclass.
 */
public final class TextViewsFragment extends Fragment
{
    /**
     * Passing the layout id lets Fragment inflate it without overriding onCreateView.
     */
    public TextViewsFragment()
    {
        // Required empty public constructor
        super(GalleryLayouts.fragmentTextViews);
    }
}
