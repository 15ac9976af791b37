/*
 * Groups one color with its on-color, container and on-container shades.
 */
package com.brilemex.mmarchiver.ui.theme

import androidx.compose.ui.graphics.Color

data class ColorFamily(
    val color: Color,
    val onColor: Color,
    val colorContainer: Color,
    val onColorContainer: Color
)
