package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldetro.android.liftmaster.myq.R;
import com.ixvemex.android.view.SmartImageView;

/**
 * Base Fragment for the sensor install screens. Provides helpers for showing the message, image,
 * image info and next button of a screen.
 */
public class SetupSensorFragment extends SetupBaseFragment {
    /**
     * Inflates the sensor layout, which holds the message, static and animated image, image info
     * text and next button these helpers look up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_sensor_flow, container, false);
    }

    /**
     * Sets the caption under the image. The layout must contain text_setup_image_info; colorId is
     * a color resource ID, not a color value.
     */
    protected void showImageInfo(View parentView, int stringId, int colorId) {
        TextView infoText = (TextView) parentView.findViewById(R.id.text_setup_image_info);
        infoText.setText(stringId);
        infoText.setTextColor(ContextCompat.getColor(parentView.getContext(), colorId));
    }

    /**
     * Shows static message, image, and next button.
     *
     * @param parentView      The View of the parent Fragment.
     * @param stringId        The message of the displayed screen.
     * @param imageResId      The image of the displayed screen.
     * @param nextButtonResId The text of the displayed next button.
     */
    protected void showStaticDeviceState(View parentView, int stringId, int imageResId, int nextButtonResId) {
        TextView descText = (TextView) parentView.findViewById(R.id.text_setup_message);
        descText.setText(stringId);

        // showAnimatedDeviceState hides this view, and nothing here makes it visible again, so a
        // view should use one of the two helpers.
        ImageView deviceState = (ImageView) parentView.findViewById(R.id.image_setup_device_state);
        deviceState.setImageResource(imageResId);

        Button nextButton = (Button) parentView.findViewById(R.id.button_setup_next);
        nextButton.setText(nextButtonResId);
        // The fragment itself handles the click, so subclasses route the next button through
        // onClick.
        nextButton.setOnClickListener(this);
    }

    /**
     * Shows an animated image in place of the static image and image info.
     *
     * @param parentView      The View of the parent Fragment.
     * @param stringId        The message of the displayed screen.
     * @param imageResId      The animated image of the displayed screen.
     * @param nextButtonResId The text of the displayed next button.
     */
    protected void showAnimatedDeviceState(View parentView, int stringId, int imageResId, int nextButtonResId) {
        TextView descText = (TextView) parentView.findViewById(R.id.text_setup_message);
        descText.setText(stringId);

        SmartImageView animImage = (SmartImageView) parentView.findViewById(R.id.image_setup_device_state_animated);
        animImage.setImageResourceId(imageResId);
        animImage.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the space of the static image and caption, so the rest
        // of the layout does not shift.
        parentView.findViewById(R.id.image_setup_device_state).setVisibility(View.INVISIBLE);
        parentView.findViewById(R.id.text_setup_image_info).setVisibility(View.INVISIBLE);

        Button nextButton = (Button) parentView.findViewById(R.id.button_setup_next);
        nextButton.setText(nextButtonResId);
        nextButton.setOnClickListener(this);
    }
}
