/*
 * Declares the typed view holder for the fragment_dealer_learn_more layout. It holds eight final
 * view references: an add button, a close image, three description texts, a spinner, a note text
 * and a YouTube player view. A subclass pulls these from the inflated tree and passes them up
 * through the protected constructor. Callers get an instance from the static inflate methods. The
 * three-argument form looks up the default binding component and defers to the four-argument form,
 * which inflates the layout through ViewDataBinding.inflateInternal and casts the result to this
 * type.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class DealerLearnMoreBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.button.MaterialButton fragmentDealerLearnMoreAddButton;
    @NonNull
    public final android.widget.ImageView fragmentDealerLearnMoreCloseButton;
    @NonNull
    public final android.widget.TextView descriptionSubtitle;
    @NonNull
    public final android.widget.TextView descriptionTitle;
    @NonNull
    public final android.widget.TextView descriptionText;
    @NonNull
    public final android.widget.ProgressBar fragmentDealerLearnMoreSpinner;
    @NonNull
    public final android.widget.TextView noteText;
    @NonNull
    public final com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView fragmentDealerLearnMoreWebViewPlayer;

    /**
     * Arguments are matched by position, and four of them are TextViews. A subclass that swaps
     * descriptionSubtitle, descriptionTitle, descriptionText or noteText still compiles but wires
     * the wrong view into each field.
     */
    protected DealerLearnMoreBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, com.google.android.material.button.MaterialButton addButton, android.widget.ImageView closeButton, android.widget.TextView descriptionSubtitle, android.widget.TextView descriptionTitle, android.widget.TextView descriptionText, android.widget.ProgressBar spinner, android.widget.TextView noteText, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView webViewPlayer) {
        super(bindingComponent, root, localFieldCount);
        this.fragmentDealerLearnMoreAddButton = addButton;
        this.fragmentDealerLearnMoreCloseButton = closeButton;
        this.descriptionSubtitle = descriptionSubtitle;
        this.descriptionTitle = descriptionTitle;
        this.descriptionText = descriptionText;
        this.fragmentDealerLearnMoreSpinner = spinner;
        this.noteText = noteText;
        this.fragmentDealerLearnMoreWebViewPlayer = webViewPlayer;
    }

    @NonNull
    public static DealerLearnMoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The default component is looked up at each call and handed to the four-argument
        // overload.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DealerLearnMoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if the layout is bound to this class or a subclass. root may be
        // null, and attachToRoot decides whether the new view is added to it.
        return ((DealerLearnMoreBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_dealer_learn_more, root, attachToRoot, bindingComponent));
    }
}
