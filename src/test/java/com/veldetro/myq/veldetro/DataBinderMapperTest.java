package com.veldetro.myq.veldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.veldetro.databinding.FeatureDirectiveBindingImpl;
import com.veldetro.myq.veldetro.databinding.PdpRealtimeVisibilityBinding;
import com.veldetro.myq.veldetro.databinding.SolidGreenBinding;
import com.veldetro.myq.veldetro.databinding.SolidGreenBindingImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataBindingUtil finds each layout's binding class through DataBinderMapperImpl. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperTest {

    private LayoutInflater inflater;

    @Before
    public void setUp() {
        inflater = LayoutInflater.from(new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
    }

    @Test
    public void inflatesALayoutIntoItsBindingClassWithItsViews() {
        SolidGreenBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_solid_green, null, false);

        assertTrue(binding instanceof SolidGreenBindingImpl);
        assertSame(binding.getRoot().findViewById(R.id.solid_green_btn_try_again), binding.tryAgainButton);
        assertSame(binding.getRoot().findViewById(R.id.solid_green_btn_help), binding.helpText);
    }

    @Test
    public void includedLayoutGetsItsOwnBindingAndTheContainerPassesValuesOn() {
        PdpRealtimeVisibilityBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_pdp_realtime_visibility, null, false);
        assertTrue(binding.nextScreenPreview instanceof FeatureDirectiveBindingImpl);

        binding.setTitle("See your garage");
        binding.setSubtitle("from anywhere");
        binding.executePendingBindings();

        assertEquals("See your garage", binding.nextScreenPreview.titleText.getText().toString());
        assertEquals("from anywhere", binding.nextScreenPreview.subtitleText.getText().toString());
    }

    @Test
    public void aRootWithAnotherLayoutsTagIsRefused() {
        View wrong = inflater.inflate(R.layout.fragment_solid_blue, null, false);
        try {
            DataBindingUtil.bind(null, wrong, R.layout.fragment_solid_green);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("layout/fragment_solid_blue_0"));
        }
    }
}
