package com.veldetro.myq.features.places.devices.locks.pins.upsert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lock PIN form's rules, field by field as the form's messages name them: the name must not
 * be blank ("Enter a name."), the PIN must be given ("Enter a PIN.") and have at least four
 * digits ("The PIN is too short."), an e-mail is optional but must be an address. Editing a PIN
 * keeps the name required and the new PIN optional.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPinFormRulesTest {

    private static LockPinUpsertViewModel form() {
        return new LockPinUpsertViewModelFactory("BC0001", "LK0001").create(LockPinUpsertViewModel.class);
    }

    @Test
    public void eachFieldOfANewPinHasItsOwnRule() {
        LockPinUpsertViewModel form = form();

        form.setEditingPinName(" ");
        assertFalse(form.validatePinCode());
        assertEquals(Boolean.TRUE, form.getNameError().getValue());
        form.setEditingPinName("Bob");
        assertTrue(form.validatePinCode());
        assertEquals(Boolean.FALSE, form.getNameError().getValue());

        form.setPinValue("");
        assertFalse(form.validatePinInputs());
        assertEquals(Boolean.TRUE, form.getAccessInvalid().getValue());
        form.setPinValue("12");
        assertFalse(form.validatePinInputs());
        assertEquals(Boolean.TRUE, form.getPinValueInvalid().getValue());
        assertEquals(Boolean.FALSE, form.getSaveEnabled().getValue());
        form.setPinValue("1234");
        assertTrue(form.validatePinInputs());
        assertEquals(Boolean.FALSE, form.getAccessInvalid().getValue());
        assertEquals(Boolean.FALSE, form.getPinValueInvalid().getValue());

        form.setPinName("not an address");
        assertFalse(form.validatePinAccess());
        form.setPinName("");
        assertTrue(form.validatePinAccess());
        assertEquals(Boolean.TRUE, form.getSaveEnabled().getValue());
        assertEquals(LockPinUpsertViewModel.ValidationResult.SUCCESS, form.validateForm());
    }

    @Test
    public void anEditedPinKeepsItsNameRequiredAndItsCodeOptional() {
        LockPinUpsertViewModel form = form();
        form.useEditValidator();

        form.setPinValue("");
        assertTrue(form.validatePinInputs());
        form.setEditingPinName("");
        assertFalse(form.validatePinCode());
        assertEquals(Boolean.FALSE, form.getSaveEnabled().getValue());
        form.setEditingPinName("Bob");
        assertEquals(Boolean.TRUE, form.getSaveEnabled().getValue());
    }
}
