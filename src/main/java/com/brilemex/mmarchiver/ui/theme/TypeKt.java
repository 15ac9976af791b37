/*
 * Provides one Typography with Material 3 default styles, built once at class load and shared by
 * all callers.
 */
package com.brilemex.mmarchiver.ui.theme;

import androidx.compose.material3.Typography;

public final class TypeKt {
    private static final Typography AppTypography = new Typography();

    public static final Typography getAppTypography() {
        return AppTypography;
    }
}
