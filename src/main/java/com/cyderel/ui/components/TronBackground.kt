/*
 * Paints the canvas black, then draws translucent green vertical and horizontal lines at a fixed
 * spacing across it.
 */
package com.cyderel.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The messenger's background: black, with a faint grid in the screens' green.
 */
@Composable
fun TronBackground(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        drawRect(Color.Black)
        val step = 32.dp.toPx()
        val line = Color(0xFF00FF66).copy(alpha = 0.12f)
        var x = 0f
        // Lines start at 0 and repeat every 32 dp while still inside the edge: 100 px wide at
        // density 1 gives x = 0, 32, 64 and 96.
        while (x < size.width) {
            drawLine(line, Offset(x, 0f), Offset(x, size.height))
            x += step
        }
        var y = 0f
        while (y < size.height) {
            drawLine(line, Offset(0f, y), Offset(size.width, y))
            y += step
        }
    }
}
