package com.brilemex.mmarchiver.ui.theme;

import G.j1_2;

public final class TypeKt {
    /**
     * One shared instance; every caller gets the same object.
     */
    private static final j1_2 AppTypography = new j1_2();

    public static final j1_2 getAppTypography() {
        return AppTypography;
    }
}
