/*
 * Picks a colour scheme from the darkTheme and dynamicColor flags and the Android version, then
 * wraps content in MaterialTheme with the app typography.
 */
package com.brilemex.mmarchiver.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * The app's Material theme: the system's dynamic colours from Android 12 on when dynamicColor is
 * set, else the default light or dark scheme.
 */
@Composable
fun MmArchiverTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic schemes need Android 12 (API 31, S) or later. On older versions dynamicColor is
        // ignored and a fixed scheme is used, so LocalContext is read only in this branch.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> darkColorScheme()
        else -> lightColorScheme()
    }

    MaterialTheme(colorScheme = colorScheme, typography = TypeKt.getAppTypography(), content = content)
}
