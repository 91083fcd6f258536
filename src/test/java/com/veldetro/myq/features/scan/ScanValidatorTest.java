package com.veldetro.myq.features.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The serial-number rules behind the barcode and label scans of gateway registration.
 */
public class ScanValidatorTest {

    private final ScanValidator validator = ScanValidator.getInstance();

    @Test
    public void serialsWithAKnownFamilyPrefixPassInAnyCase() {
        assertFalse(validator.isRejected("0012345612"));
        assertFalse(validator.isRejected("a0B1C2D3E4"));
        assertFalse(validator.isRejected("FF12345678"));
    }

    @Test
    public void unknownPrefixesAndColonSeparatedValuesAreRejected() {
        assertTrue(validator.isRejected("9912345678"));
        // A label's MAC address: its first two characters are a known prefix, the colons reject it.
        assertTrue(validator.isRejected("00:1A:2B:3C"));
    }

    @Test
    public void tenCharacterSerialsAreGroupedFourThreeThree() {
        assertEquals("0123 456 789", validator.formatSerial("0123456789"));
    }

    @Test
    public void anythingButTenCharactersWithoutSpacesBecomesThePlaceholder() {
        assertEquals("0000 000 000", validator.formatSerial(null));
        assertEquals("0000 000 000", validator.formatSerial("012345678"));
        assertEquals("0000 000 000", validator.formatSerial("0123 45678"));
    }
}
