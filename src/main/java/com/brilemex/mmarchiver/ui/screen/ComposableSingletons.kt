/*
 * Keeps the fixed pieces of the main screen as values in nested singleton objects, so each is
 * built once: a preview of MainScreen with its default arguments, button labels read from string
 * resources, and a styled interval-unit label.
 */
package com.brilemex.mmarchiver.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilemex.mmarchiver.R

object ComposableSingletons {
    object MainScreenKt {
        internal val mainScreenPreviewLambda: @Composable () -> Unit = {
            MainScreen()
        }

        /**
         * The RowScope receiver matches the row-based content slot of Material buttons. Only this
         * label sets a size, 16 sp; the other labels use the surrounding text style.
         */
        internal val logoutButtonLambda: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.logout), fontSize = 16.sp)
        }

        internal val okButtonLambda: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.ok))
        }

        internal val cancelButtonLambda: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.cancel))
        }

        internal val okTextButtonLambda: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.ok))
        }

        /**
         * Modifier order matters here. The clip comes first, so the background is cut to the
         * theme's medium shape. The padding comes last, so the colored area extends 10 dp past the
         * text on each side and 4 dp above and below.
         */
        internal val intervalUnitFieldLambda: @Composable () -> Unit = {
            Text(
                stringResource(R.string.interval_unit),
                Modifier.clip(MaterialTheme.shapes.medium)
                    .background(MaterialTheme.colorScheme.surfaceTint, RectangleShape)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
