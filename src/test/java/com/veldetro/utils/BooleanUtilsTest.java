package com.veldetro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BooleanUtilsTest {
    @Test
    public void firstNonNullSkipsNullsAndFailsWhenAllAreNull() {
        assertTrue(BooleanUtils.firstNonNull(null, true, false));
        assertFalse(BooleanUtils.firstNonNull(false, true));
        assertThrows(IllegalStateException.class, () -> BooleanUtils.firstNonNull(null, null));
        assertThrows(IllegalStateException.class, BooleanUtils::firstNonNull);
    }
}
