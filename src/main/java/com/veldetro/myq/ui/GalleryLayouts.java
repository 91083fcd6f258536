package com.veldetro.myq.ui;

import com.veldetro.android.liftmaster.myq.R;

/**
 * The layouts of the UI gallery: each constant holds the R.layout value of its screen.
 */
public final class GalleryLayouts {
    public static final int galleryActivity = R.layout.activity_ui_gallery;
    public static final int fragmentButtonPanels = R.layout.fragment_gallery_button_panels;
    public static final int fragmentButtons = R.layout.fragment_gallery_buttons;
    public static final int fragmentColors = R.layout.fragment_gallery_colors;
    public static final int fragmentTextViews = R.layout.fragment_gallery_text_views;
}
