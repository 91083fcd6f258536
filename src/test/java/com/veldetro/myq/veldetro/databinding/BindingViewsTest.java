package com.veldetro.myq.veldetro.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.beta_feedback.BetaFeedbackViewModel;

import myq.sdk.ApiRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The binding classes find their layout's views (by id and by "binding_" tag) and write bound
 * values into them on executePendingBindings; two-way bindings carry edits back.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingViewsTest {

    private LayoutInflater inflater;

    @Before
    public void setUp() {
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        inflater = LayoutInflater.from(context);
    }

    private View inflate(int layout) {
        return inflater.inflate(layout, null, false);
    }

    @Test
    public void mapsViewsByIdAndTagAndClearsTheirTags() {
        View root = inflate(R.layout.fragment_setup_key_success);
        KeySuccessBinding binding = new KeySuccessBinding(null, root);

        assertSame(root, binding.getRoot());
        assertSame(root.findViewById(R.id.key_success_img_delivery), binding.keySuccessImgDelivery);
        assertSame(root.findViewById(R.id.key_success_btn_continue), binding.actionButton);
        assertSame(root.findViewById(R.id.key_success_view_layout), binding.scrollView);
        assertNull(root.getTag());

        View slide = inflate(R.layout.pdp_purpose_built_feature_slide_item);
        PurposeBuiltFeatureSlideItemBinding slideBinding = new PurposeBuiltFeatureSlideItemBindingImpl(null, slide);
        assertSame(slide.findViewById(R.id.slideImage), slideBinding.slideImage);
        assertNull(slide.findViewWithTag("binding_2"));
        assertNull(slideBinding.slideText.getTag());
    }

    @Test
    public void boundValueReachesItsViewOnlyAfterExecutePendingBindings() {
        PurposeBuiltFeatureSlideItemBinding binding =
                new PurposeBuiltFeatureSlideItemBindingImpl(null, inflate(R.layout.pdp_purpose_built_feature_slide_item));
        binding.executePendingBindings();

        binding.setTitle("Watch the garage from anywhere");
        assertTrue(binding.hasPendingBindings());
        assertEquals("", binding.slideText.getText().toString());

        binding.executePendingBindings();
        assertFalse(binding.hasPendingBindings());
        assertEquals("Watch the garage from anywhere", binding.slideText.getText().toString());

        EmailSentBinding email = new EmailSentBinding(null, inflate(R.layout.fragment_alert_change_email));
        email.setEmail("pat@example.com");
        email.executePendingBindings();
        assertTrue(email.confirmationText.getText().toString().contains("pat@example.com"));
    }

    @Test
    public void twoWayNameBindingEnablesSaveAndCarriesEditsBack() {
        FragmentEditDeviceNameBindingImpl binding =
                new FragmentEditDeviceNameBindingImpl(null, inflate(R.layout.fragment_name_remote));

        binding.setDeviceName("Garage");
        binding.executePendingBindings();
        assertEquals("Garage", binding.nameInput.getText().toString());
        assertTrue(binding.saveButton.isEnabled());

        // Typing into the field goes back into the variable, and an empty name disables save.
        binding.nameInput.setText("");
        binding.executePendingBindings();
        assertEquals("", binding.mDeviceName);
        assertFalse(binding.saveButton.isEnabled());

        binding.nameInput.setText("Gate");
        binding.executePendingBindings();
        assertEquals("Gate", binding.mDeviceName);
        assertTrue(binding.saveButton.isEnabled());
    }

    @Test
    public void ratingBarFollowsTheViewModelsProgressAndWritesTheUsersRatingBack() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BetaFeedbackSurveyDialogBinding binding = BetaFeedbackSurveyDialogBinding.inflate(activity.getLayoutInflater());
        BetaFeedbackViewModel viewModel = new BetaFeedbackViewModel(ApiRegistry.feedbackApi, ApiRegistry.accountApi);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(activity);
        binding.executePendingBindings();
        // Rebinds run only while the root is attached, as in the shown dialog.
        activity.setContentView(binding.getRoot());

        // A new progress value reaches the bar through the observed LiveData.
        viewModel.getProgress().setValue(3f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3f, binding.ratingBar.getRating(), 0f);

        // The user's rating goes back into the view model.
        binding.ratingBar.setRating(5f);
        assertEquals(5f, viewModel.getProgress().getValue(), 0f);
    }
}
