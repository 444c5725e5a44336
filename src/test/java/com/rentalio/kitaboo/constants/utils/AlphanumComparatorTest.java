/*
 * Checks AlphanumComparator on shelf-style titles mixing numbers, letters and case.
 */
package com.rentalio.kitaboo.constants.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The shelf's title order: numbers by value, letters without case. */
public class AlphanumComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sortsTitlesNaturally() {
        List<String> titles = new ArrayList<>(Arrays.asList("book 10", "Book 2", "Atlas", "Book 02b", "Book 1", "12345678901234567890 Facts", "9 Facts"));
        Collections.sort(titles, new AlphanumComparator());
        // The 20-digit number is larger than a long can hold, yet must still sort after 9, before
        // the letters.
        assertEquals(Arrays.asList("9 Facts", "12345678901234567890 Facts", "Atlas", "Book 1", "Book 2", "Book 02b", "book 10"), titles);
    }
}
