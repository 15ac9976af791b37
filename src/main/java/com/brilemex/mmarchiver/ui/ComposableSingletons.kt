/*
 * Keeps composable lambdas as values in nested singleton objects, so each is built once and the
 * same instance is reused. One draws the full-width top bar on the theme's primary color, one
 * shows the whole app, and one shows the main screen.
 */
package com.brilemex.mmarchiver.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import com.brilemex.mmarchiver.ui.screen.MainScreen

object ComposableSingletons {
    object MmArchiverAppKt {
        /**
         * RectangleShape gives the bar's background square corners.
         */
        internal val topBarContentLambda: @Composable () -> Unit = {
            MmArchiverTopBar(
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary, RectangleShape)
            )
        }

        internal val appContentLambda: @Composable () -> Unit = {
            MmArchiverApp()
        }

        /**
         * Padding comes after fillMaxHeight, so the screen still fills the full height while its
         * content is inset by the padding the caller passes in.
         */
        internal val mainScreenContentLambda: @Composable (PaddingValues) -> Unit = { contentPadding ->
            MainScreen(Modifier.fillMaxHeight().padding(contentPadding))
        }
    }
}
