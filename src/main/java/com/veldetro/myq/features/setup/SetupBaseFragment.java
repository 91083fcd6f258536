/*
 * Base for setup step screens built on the setup_device_flow layout. Helpers fill its message,
 * static image or animation, next button, secondary text, link and warning note by fixed view ids,
 * and a zero resource id hides or skips the matching part. Every button and link these helpers
 * wire uses this fragment as listener, and the default onClick triggers the activity's back press,
 * so subclasses override onClick to move forward. Most methods further down are alternative names
 * that forward unchanged to these helpers or to the BaseFragment navigation and title calls.
 */
package com.veldetro.myq.features.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.view.ViewUtils;
import com.ixvemex.android.view.SmartImageView;

import java.util.List;

public class SetupBaseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Method will retrieve the parent Setup flow Activity
     *
     * @return reference to the parent setup activity
     */
    protected SetupBaseActivity getSetupActivity() {
        // Throws ClassCastException when the host is not a SetupBaseActivity, and returns null
        // when the fragment is detached.
        return (SetupBaseActivity) getActivity();
    }

    /**
     * Same cast for the narrower SetupDeviceActivity, so a host that is only a SetupBaseActivity
     * fails here.
     */
    protected SetupDeviceActivity getSetupDeviceActivity() {
        return (SetupDeviceActivity) getActivity();
    }

    protected WiFiSetupViewModel getSetupState() {
        // Goes through SetupDeviceActivity.createSetupViewModel with the base activity, the same
        // helper the setup activities use.
        return SetupDeviceActivity.createSetupViewModel(getBaseActivity());
    }

    /**
     * Shows the clickable link text of the setup step
     *
     * @param view         - setup view
     * @param stringResoID - String resource ID of the link text
     */
    protected void showSetupLink(View view, int stringResoID) {
        // Expects the layout to contain text_setup_link. The link is made visible, its words are
        // capitalized and taps go to onClick.
        TextView tipText = view.findViewById(R.id.text_setup_link);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(ViewUtils.capitalizeWords(requireActivity(), stringResoID));
        tipText.setOnClickListener(this);
    }

    /**
     * Icons are inserted only when both lists are given; if either is null the plain resource text
     * is shown.
     */
    protected void setSetupMessage(View view, int instructionSpannable, @Nullable List<Drawable> icons, @Nullable List<Character> letters) {
        TextView instruction = view.findViewById(R.id.text_setup_message);
        instruction.setText(instructionSpannable);
        if (icons != null && letters != null) {
            ViewUtils.insertIcons(instruction, icons, letters);
        }
    }

    /**
     * Makes the note visible on each call; nothing in this class hides it again.
     */
    protected void showWarningNote(View view, int warningSpannable) {
        TextView estimateText = view.findViewById(R.id.text_setup_warning_note);
        estimateText.setVisibility(View.VISIBLE);
        estimateText.setText(warningSpannable);
    }


    @Override
    public void onClick(View v) {
        // Default action for all wired buttons and links is a back press, skipped when the
        // fragment is detached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_device_flow, container, false);
    }

    /**
     * Reveals screen with given image
     *
     * @param view               reference to the view where the screen will appear
     * @param messageResourceId  string resource ID
     * @param imageResourceId    image resource ID
     *                           <p>
     *                           <b>Warning!</b> If message or image resource ID is 0,
     *                           the view will be hidden from the UI
     * @see R#string
     * @see R#drawable
     */
    protected void showStaticStep(View view, int messageResourceId, int imageResourceId) {
        showStaticStepFull(view, messageResourceId, imageResourceId, 0, 0);
    }

    protected void showStaticStepWithButton(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepFull(view, messageResourceId, imageResourceId, buttonText, 0);
    }

    /**
     * Example: showStaticStep(view, msg, 0) shows msg, makes the image INVISIBLE so it keeps its
     * space, leaves the layout's button text, and removes the secondary text with GONE. A zero
     * message id removes the message with GONE. Except for the secondary text, visibility is only
     * ever set to hidden, so a part hidden by an earlier call stays hidden after a later call with
     * a non-zero id.
     */
    protected void showStaticStepFull(View view, int messageResourceId, int imageResourceId, int buttonText, int secondaryText) {
        TextView instructions = view.findViewById(R.id.text_setup_message);
        if (messageResourceId != 0) {
            instructions.setText(messageResourceId);
        } else {
            instructions.setVisibility(View.GONE);
        }

        ImageView stateImage = view.findViewById(R.id.image_setup_device_state);

        if (imageResourceId != 0) {
            stateImage.setImageResource(imageResourceId);
        } else {
            stateImage.setVisibility(View.INVISIBLE);
        }

        Button button = view.findViewById(R.id.button_setup_next);
        if (buttonText != 0) {
            button.setText(buttonText);
        }
        // The listener is set even when the button keeps its layout text.
        button.setOnClickListener(this);

        TextView secondaryTextView = view.findViewById(R.id.text_secondary);
        if (secondaryText != 0) {
            secondaryTextView.setText(secondaryText);
            secondaryTextView.setVisibility(View.VISIBLE);
        } else {
            secondaryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals screen with animated gif image
     * <p>
     * <b>Warning!</b> If the animation resource ID is 0,
     * the animated image will be hidden from the UI
     *
     * @param view               reference to the view where the screen will appear
     * @param messageResourceId  string resource ID
     * @param imageResourceId    GIF image (animated) resource ID
     *                           <p>
     * @see R#string
     * @see R#drawable
     */
    protected void showAnimatedStep(View view, int messageResourceId, int imageResourceId) {
        showAnimatedStepFull(view, messageResourceId, imageResourceId, 0, 0);
    }

    protected void showAnimatedStepWithButton(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showAnimatedStepFull(view, messageResourceId, imageResourceId, buttonText, 0);
    }

    /**
     * Unlike the static helper, a zero message id leaves the current text untouched instead of
     * hiding it. The static image is always made INVISIBLE so only the SmartImageView shows, and a
     * non-zero animation id makes that view visible again.
     */
    protected void showAnimatedStepFull(View view, int messageResourceId, int animResourceId, int buttonTextId, int secondaryTextId) {
        if (messageResourceId != 0) {
            TextView message = view.findViewById(R.id.text_setup_message);
            message.setText(messageResourceId);
        }

        view.findViewById(R.id.image_setup_device_state).setVisibility(View.INVISIBLE);

        SmartImageView giphy = view.findViewById(R.id.image_setup_device_state_animated);

        if (animResourceId != 0) {
            giphy.setImageResourceId(animResourceId);
            giphy.setVisibility(View.VISIBLE);
        } else {
            giphy.setVisibility(View.INVISIBLE);
        }

        Button button = view.findViewById(R.id.button_setup_next);
        if (buttonTextId != 0) {
            button.setText(buttonTextId);
        }

        button.setOnClickListener(this);

        TextView secondaryTextView = view.findViewById(R.id.text_secondary);
        if (secondaryTextId != 0) {
            secondaryTextView.setText(secondaryTextId);
            secondaryTextView.setVisibility(View.VISIBLE);
        } else {
            secondaryTextView.setVisibility(View.GONE);
        }
    }

    /*
     * The setup steps call the helpers above under these names too.
     */

    protected void showContent(View view, int messageResourceId, int imageResourceId, int buttonText) {
        // Like every forwarder from here to the end of the class, this adds no behavior, so
        // changing a helper above changes all the names that call it.
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setupContent(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setupView(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setupStaticContent(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setupInstructions(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void showSetupContent(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setErrorContent(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void showMessageImageAndButton(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setupHubStep(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void showWarning(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setStepContent(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    /**
     * The three-int overload draws a static step without a custom button text, while the four-int
     * form above sets one.
     */
    protected void setStepContent(View view, int messageResourceId, int imageResourceId) {
        showStaticStep(view, messageResourceId, imageResourceId);
    }

    protected void setInstructions(View view, int messageResourceId, int imageResourceId) {
        showStaticStep(view, messageResourceId, imageResourceId);
    }

    protected void showStaticImage(View view, int messageResourceId, int imageResourceId) {
        showStaticStep(view, messageResourceId, imageResourceId);
    }

    protected void linkGdoButton(View view, int messageResourceId, int imageResourceId) {
        showStaticStep(view, messageResourceId, imageResourceId);
    }

    protected void showContentWithImage(View view, int messageResourceId, int imageResourceId, int buttonText, int secondaryText) {
        showStaticStepFull(view, messageResourceId, imageResourceId, buttonText, secondaryText);
    }

    protected void lastFrameView(View view, int messageResourceId, int imageResourceId, int buttonText, int secondaryText) {
        showStaticStepFull(view, messageResourceId, imageResourceId, buttonText, secondaryText);
    }

    protected void showAnimatedImage(View view, int messageResourceId, int animResourceId) {
        showAnimatedStep(view, messageResourceId, animResourceId);
    }

    protected void setupAnimatedContent(View view, int messageResourceId, int animResourceId, int buttonText) {
        showAnimatedStepWithButton(view, messageResourceId, animResourceId, buttonText);
    }

    protected void setupChubStep(View view, int messageResourceId, int animResourceId, int buttonText) {
        showAnimatedStepWithButton(view, messageResourceId, animResourceId, buttonText);
    }

    protected void setupLinkText(View view, int stringResoID) {
        showSetupLink(view, stringResoID);
    }

    protected void setLinkText(View view, int stringResoID) {
        showSetupLink(view, stringResoID);
    }

    protected void showTextLink(View view, int stringResoID) {
        showSetupLink(view, stringResoID);
    }

    protected void showLink(View view, int stringResoID) {
        showSetupLink(view, stringResoID);
    }

    protected void portraitVolumeButton(View view, int stringResoID) {
        showSetupLink(view, stringResoID);
    }

    /**
     * showWarning is overloaded: with three ints it draws a full static step, with one int it only
     * shows the warning note.
     */
    protected void showWarning(View view, int warningSpannable) {
        showWarningNote(view, warningSpannable);
    }

    protected void setWarningText(View view, int warningSpannable) {
        showWarningNote(view, warningSpannable);
    }

    protected void showStepWarning(View view, int warningSpannable) {
        showWarningNote(view, warningSpannable);
    }

    protected void setupLightPage(View view, int messageResourceId, int imageResourceId, int buttonText) {
        showStaticStepWithButton(view, messageResourceId, imageResourceId, buttonText);
    }

    protected void setupLightPageWithButton(View view, int messageResourceId, int imageResourceId, int buttonText, int secondaryText) {
        showStaticStepFull(view, messageResourceId, imageResourceId, buttonText, secondaryText);
    }

    /**
     * Shows the link text view, not text_secondary or a separate button.
     */
    protected void setupSecondaryButton(View view, int stringResoID) {
        showSetupLink(view, stringResoID);
    }

    /*
     * The setup steps move between screens with these names too.
     */

    protected void changeFragment(Fragment fragment, String tag) {
        // changeFragment, navigateToFragment and switchFragment all reach changeFragment2, and
        // replaceSetupFragment and replaceFragment reach replaceFragment2, so screens using
        // different names take the same transition path.
        changeFragment2(fragment, tag);
    }

    protected void navigateToFragment(Fragment fragment, String tag) {
        changeFragment2(fragment, tag);
    }

    protected void switchFragment(Fragment fragment, String tag) {
        changeFragment2(fragment, tag);
    }

    protected void replaceSetupFragment(Fragment fragment, String tag) {
        replaceFragment2(fragment, tag);
    }

    protected void replaceFragment(Fragment fragment, String tag) {
        replaceFragment2(fragment, tag);
    }

    protected void replaceAnimFragment(Fragment fragment, String tag) {
        replaceAnimFragment2(fragment, tag);
    }

    protected void showFragment(Fragment fragment, String tag) {
        showFragment2(fragment, tag);
    }

    protected void popFragment(String tag, boolean inclusive) {
        popFragment2(tag, inclusive);
    }

    protected void setScreenTitle(String title) {
        setCustomTitle(title);
    }

    /**
     * Only the up button's visibility is changed.
     */
    protected void setNavigationEnabled(boolean enabled) {
        setHomeUpButtonVisible(enabled);
    }

    protected void showWarningMessage(View view, int warningSpannable) {
        showWarningNote(view, warningSpannable);
    }

    protected void showImage(View view, int messageResourceId, int imageResourceId) {
        showStaticStep(view, messageResourceId, imageResourceId);
    }

    /**
     * Five-int overload of setupContent; the four-int form above hides the secondary text.
     */
    protected void setupContent(View view, int messageResourceId, int imageResourceId, int buttonText, int secondaryText) {
        showStaticStepFull(view, messageResourceId, imageResourceId, buttonText, secondaryText);
    }

}
