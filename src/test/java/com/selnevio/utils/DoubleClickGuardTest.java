/*
 * Checks that the static guard reports an immediate second call as a double click and that reset
 * clears that state.
 */
package com.selnevio.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DoubleClickGuardTest {
    @Test
    public void secondCallWithinHalfASecondIsADoubleClick() {
        DoubleClickGuard.reset();
        assertFalse(DoubleClickGuard.isDoubleClick());
        assertTrue(DoubleClickGuard.isDoubleClick());
        DoubleClickGuard.reset();
        assertFalse(DoubleClickGuard.isDoubleClick());
    }
}
