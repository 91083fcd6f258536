package com.veldetro.myq.ui;

import com.veldetro.android.liftmaster.myq.R;

/**
 * The theme extension and divider styleables: each constant holds the R.styleable value of the
 * same attribute (array, or index into that array).
 */
public final class AttrIds {
    public static final int[] myQThemeExtension = R.styleable.MyQThemeExtension;
    public static final int extensionColor1 = R.styleable.MyQThemeExtension_extensionColor1;
    public static final int extensionColor2 = R.styleable.MyQThemeExtension_extensionColor2;
    public static final int extensionColor3 = R.styleable.MyQThemeExtension_extensionColor3;
    public static final int extensionColor4 = R.styleable.MyQThemeExtension_extensionColor4;
    public static final int extensionColor5 = R.styleable.MyQThemeExtension_extensionColor5;
    public static final int extensionColor6 = R.styleable.MyQThemeExtension_extensionColor6;
    public static final int extensionColor7 = R.styleable.MyQThemeExtension_extensionColor7;
    public static final int extensionColor8 = R.styleable.MyQThemeExtension_extensionColor8;
    public static final int extensionColor9 = R.styleable.MyQThemeExtension_extensionColor9;
    public static final int extensionColor10 = R.styleable.MyQThemeExtension_extensionColor10;
    public static final int extensionColor11 = R.styleable.MyQThemeExtension_extensionColor11;
    public static final int extensionColor12 = R.styleable.MyQThemeExtension_extensionColor12;
    public static final int extensionColor13 = R.styleable.MyQThemeExtension_extensionColor13;
    public static final int extensionColor14 = R.styleable.MyQThemeExtension_extensionColor14;
    public static final int extensionColor15 = R.styleable.MyQThemeExtension_extensionColor15;
    public static final int extensionColor16 = R.styleable.MyQThemeExtension_extensionColor16;
    public static final int extensionColor17 = R.styleable.MyQThemeExtension_extensionColor17;
    public static final int extensionColor18 = R.styleable.MyQThemeExtension_extensionColor18;
    public static final int extensionColor19 = R.styleable.MyQThemeExtension_extensionColor19;
    public static final int extensionColor20 = R.styleable.MyQThemeExtension_extensionColor20;
    public static final int extensionColor21 = R.styleable.MyQThemeExtension_extensionColor21;
    public static final int extensionColor22 = R.styleable.MyQThemeExtension_extensionColor22;
    public static final int extensionColor23 = R.styleable.MyQThemeExtension_extensionColor23;
    public static final int extensionColor24 = R.styleable.MyQThemeExtension_extensionColor24;
    public static final int extensionColor25 = R.styleable.MyQThemeExtension_extensionColor25;
    public static final int extensionColor26 = R.styleable.MyQThemeExtension_extensionColor26;
    public static final int extensionColor27 = R.styleable.MyQThemeExtension_extensionColor27;
    public static final int extensionColor28 = R.styleable.MyQThemeExtension_extensionColor28;
    public static final int extensionColor29 = R.styleable.MyQThemeExtension_extensionColor29;
    public static final int extensionColor30 = R.styleable.MyQThemeExtension_extensionColor30;
    public static final int extensionColor31 = R.styleable.MyQThemeExtension_extensionColor31;
    public static final int extensionColor32 = R.styleable.MyQThemeExtension_extensionColor32;
    public static final int extensionColor33 = R.styleable.MyQThemeExtension_extensionColor33;
    public static final int extensionColor34 = R.styleable.MyQThemeExtension_extensionColor34;
    public static final int extensionColor35 = R.styleable.MyQThemeExtension_extensionColor35;
    public static final int extensionColor36 = R.styleable.MyQThemeExtension_extensionColor36;
    public static final int extensionColor37 = R.styleable.MyQThemeExtension_extensionColor37;
    public static final int extensionColor38 = R.styleable.MyQThemeExtension_extensionColor38;
    public static final int extensionStyle1 = R.styleable.MyQThemeExtension_extensionStyle1;
    public static final int extensionStyle2 = R.styleable.MyQThemeExtension_extensionStyle2;
    public static final int extensionStyle3 = R.styleable.MyQThemeExtension_extensionStyle3;
    public static final int extensionStyle4 = R.styleable.MyQThemeExtension_extensionStyle4;
    public static final int extensionStyle5 = R.styleable.MyQThemeExtension_extensionStyle5;
    public static final int extensionStyle6 = R.styleable.MyQThemeExtension_extensionStyle6;
    public static final int extensionStyle7 = R.styleable.MyQThemeExtension_extensionStyle7;
    public static final int extensionStyle8 = R.styleable.MyQThemeExtension_extensionStyle8;
    public static final int extensionStyle9 = R.styleable.MyQThemeExtension_extensionStyle9;
    public static final int extensionStyle10 = R.styleable.MyQThemeExtension_extensionStyle10;
    public static final int extensionStyle11 = R.styleable.MyQThemeExtension_extensionStyle11;
    public static final int extensionStyle12 = R.styleable.MyQThemeExtension_extensionStyle12;
    public static final int extensionStyle13 = R.styleable.MyQThemeExtension_extensionStyle13;
    public static final int extensionStyle14 = R.styleable.MyQThemeExtension_extensionStyle14;
    public static final int extensionStyle15 = R.styleable.MyQThemeExtension_extensionStyle15;
    public static final int extensionStyle16 = R.styleable.MyQThemeExtension_extensionStyle16;
    public static final int extensionStyle17 = R.styleable.MyQThemeExtension_extensionStyle17;
    public static final int extensionStyle18 = R.styleable.MyQThemeExtension_extensionStyle18;
    public static final int extensionStyle19 = R.styleable.MyQThemeExtension_extensionStyle19;
    public static final int extensionStyle20 = R.styleable.MyQThemeExtension_extensionStyle20;
    public static final int extensionStyle21 = R.styleable.MyQThemeExtension_extensionStyle21;
    public static final int extensionStyle22 = R.styleable.MyQThemeExtension_extensionStyle22;
    public static final int[] Divider = R.styleable.Divider;
    public static final int Divider_inset = R.styleable.Divider_inset;
    public static final int Divider_insetStart = R.styleable.Divider_insetStart;
    public static final int Divider_insetEnd = R.styleable.Divider_insetEnd;
    public static final int Divider_spacing = R.styleable.Divider_spacing;
    public static final int Divider_spacingStart = R.styleable.Divider_spacingStart;
    public static final int Divider_spacingEnd = R.styleable.Divider_spacingEnd;
    public static final int Divider_drawable = R.styleable.Divider_drawable;
    public static final int Divider_orientation = R.styleable.Divider_orientation;
}
