package com.rentalio.kitaboo.constants.utils;

import java.util.Comparator;

/**
 * Natural order of strings: runs of digits compare by their number, so "Book 2" comes before
 * "Book 10"; other runs compare without case. Callers subclass it and call super.compare with
 * the two titles. A null sorts first.
 */
@SuppressWarnings("rawtypes")
public class AlphanumComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        String s1 = o1.toString();
        String s2 = o2.toString();
        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            String chunk1 = getChunk(s1, i1);
            String chunk2 = getChunk(s2, i2);
            i1 += chunk1.length();
            i2 += chunk2.length();
            int result;
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                result = compareNumbers(chunk1, chunk2);
            } else {
                result = chunk1.compareToIgnoreCase(chunk2);
            }
            if (result != 0) {
                return result;
            }
        }
        return (s1.length() - i1) - (s2.length() - i2);
    }

    /** The run of digits or of non-digits that starts at the index. */
    private static String getChunk(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return s.substring(start, end);
    }

    /** Compares two digit runs by value, without overflow: leading zeros dropped, then length. */
    private static int compareNumbers(String n1, String n2) {
        String a = stripZeros(n1);
        String b = stripZeros(n2);
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        int result = a.compareTo(b);
        return result != 0 ? result : n1.length() - n2.length();
    }

    private static String stripZeros(String n) {
        int i = 0;
        while (i < n.length() - 1 && n.charAt(i) == '0') {
            i++;
        }
        return n.substring(i);
    }
}
