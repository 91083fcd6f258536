package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a hub by its serial (the set-up screen's "register_gateway" page): a serial that is too
 * short is refused with a popup that reads its title, then its message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegisterGatewaySerialTest {

    @Test
    public void aShortSerialIsRefusedWithTitleThenMessage() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), GatewayActivity.class)
                .putExtra("requested_fragment", "register_gateway");
        GatewayActivity screen = Robolectric.buildActivity(GatewayActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ((EditText) screen.findViewById(R.id.edit_register_gateway_serial1)).setText("25AB");
        ((EditText) screen.findViewById(R.id.edit_register_gateway_serial2)).setText("12");
        Shadows.shadowOf(screen).clickMenuItem(R.id.submit);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.InvalidSerialNumberTitle),
                ((TextView) popup.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(screen.getString(R.string.InvalidSizeSerialMessage),
                ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
    }
}
