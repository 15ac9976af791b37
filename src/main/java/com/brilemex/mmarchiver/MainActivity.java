/*
 * Launcher activity whose whole UI is set once in onCreate from a prebuilt composable lambda.
 */
package com.brilemex.mmarchiver;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.compose.ComponentActivityKt;

/**
 * The launcher activity; its content is the app in its theme, built once in
 * ComposableSingletons$MainActivityKt.
 */
public class MainActivity extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null argument gives the composition no parent context.
        ComponentActivityKt.setContent(this, null, ComposableSingletons$MainActivityKt.INSTANCE.getAppThemeLambda());
    }
}
