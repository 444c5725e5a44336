/*
 * Masks a password field with '*'. getTransformation wraps the text in MaskedText, which reports
 * '*' at every index, in its subsequences and in its toString, while keeping the source's length.
 */
package com.rentalio.kitaboocloud;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks a password field with '*' for every character (the platform shows dots).
 */
public class PasswordTransformationMethods extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    private static class MaskedText implements CharSequence {
        private final CharSequence mSource;

        MaskedText(CharSequence source) {
            mSource = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            // The length is read from the held source on each call, so it follows the text as the
            // field changes.
            return mSource.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedText(mSource.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] stars = new char[length()];
            java.util.Arrays.fill(stars, '*');
            return new String(stars);
        }
    }
}
