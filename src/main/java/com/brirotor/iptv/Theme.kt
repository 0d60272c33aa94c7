/*
 * Wraps content in one fixed dark Material 3 color scheme through ConectaTheme. The background
 * gradient is kept outside that scheme and exported for direct use.
 */
package com.brirotor.iptv

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Bg = Color(0xFF0A2E5C)
private val Surface = Color(0xFF103E7E)
private val Accent = Color(0xFF36C6F4)
private val OnDark = Color(0xFFF1F6FF)

// Gradiente de fundo em tons de azul escuro
val XcBgGradient = listOf(Color(0xFF0E5AB0), Color(0xFF0A3D7E), Color(0xFF06223F))

/**
 * Primary and secondary both use Accent, so the two roles look the same. surfaceVariant reuses
 * Surface, and only its on-color differs.
 */
private val DarkColors = darkColorScheme(
    primary = Accent, onPrimary = Color(0xFF052038),
    secondary = Accent, onSecondary = Color(0xFF052038), background = Bg,
    onBackground = OnDark, surface = Surface, onSurface = OnDark,
    surfaceVariant = Surface, onSurfaceVariant = Color(0xFFAFC6E6)
)

@Composable
fun ConectaTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = DarkColors, content = content)
