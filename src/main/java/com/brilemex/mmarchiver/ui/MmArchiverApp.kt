/*
 * Composables for the single screen. MmArchiverApp wraps a Scaffold around prebuilt top-bar and
 * main-screen lambdas, and MmArchiverTopBar draws the app icon followed by the app name in one
 * row.
 */
package com.brilemex.mmarchiver.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brilemex.mmarchiver.R

/**
 * The app's one screen: the top bar over the main screen. Both slots are the shared lambdas of
 * ComposableSingletons.MmArchiverAppKt.
 */
@Composable
fun MmArchiverApp() {
    Scaffold(
        topBar = ComposableSingletons.MmArchiverAppKt.topBarContentLambda,
        content = ComposableSingletons.MmArchiverAppKt.mainScreenContentLambda
    )
}

@Composable
fun MmArchiverTopBar(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its size or background sits outside the 12 dp padding.
    // Children are centred vertically in the row.
    Row(modifier = modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(R.drawable.icon),
            contentDescription = stringResource(R.string.icon_description),
            modifier = Modifier.size(40.dp)
        )
        // The name is drawn in onPrimary, the colour meant for content on the primary colour. Its
        // 12 dp start padding separates it from the 40 dp icon.
        Text(
            stringResource(R.string.app_name),
            modifier = Modifier.padding(start = 12.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
