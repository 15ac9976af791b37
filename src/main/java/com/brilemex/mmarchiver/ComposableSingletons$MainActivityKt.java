/*
 * Keeps two composable lambdas as static singletons, built once when the class initializes, and
 * exposes them through getters on the shared INSTANCE. The theme content renders MmArchiverTheme
 * with mmArchiverAppLambda as its content and reads that field only when it runs. The static block
 * sets both fields before any static method of the class can run.
 */
package com.brilemex.mmarchiver;

import lambdas.LambdaContent;

import androidx.compose.runtime.Composer;

import com.brilemex.mmarchiver.ui.MmArchiverAppKt;
import com.brilemex.mmarchiver.ui.theme.ThemeKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public final class ComposableSingletons$MainActivityKt {
    public static final ComposableSingletons$MainActivityKt INSTANCE = new ComposableSingletons$MainActivityKt();
    private static Function2 appThemeLambda;
    private static Function2 mmArchiverAppLambda;

    static {
        mmArchiverAppLambda = new ComposableLambdaImpl(-580764095, false, new LambdaContent(0));
        appThemeLambda = new ComposableLambdaImpl(1927093197, false, new LambdaContent(1));
    }

    public static Unit invokeMmArchiverAppContent(Composer $composer, int $changed) {
        return mmArchiverAppContent($composer, $changed);
    }

    public static Unit invokeAppThemeContent(Composer $composer, int $changed) {
        return appThemeContent($composer, $changed);
    }

    private static final Unit mmArchiverAppContent(Composer $composer, int $changed) {
        // With $changed of 2, (2 & 3) == 2, so the group is skipped if the composer is skipping.
        // With 0 the test fails and MmArchiverApp is composed.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            MmArchiverAppKt.MmArchiverApp($composer, 0);
        }
        return Unit.INSTANCE;
    }

    private static final Unit appThemeContent(Composer $composer, int $changed) {
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            ThemeKt.MmArchiverTheme(false, false, mmArchiverAppLambda, $composer, 384, 3);
        }
        return Unit.INSTANCE;
    }

    public final Function2 getMmArchiverAppLambda() {
        return mmArchiverAppLambda;
    }

    public final Function2 getAppThemeLambda() {
        return appThemeLambda;
    }
}
