package com.ixvebex.collections.ui.items.components

import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.repositories.GridConfig

/**
 * ComposableSingletonsGridViewControls provides a composable preview function for the GridViewControls UI component.
 *
 * The `defaultPreview` property is a @Composable lambda used for rendering a default preview of the
 * GridViewControls component with its default GridConfig configuration and an empty change handler.
 *
 * @property defaultPreview A parameterless @Composable lambda that renders GridViewControls with no actions.
 *
 * @see GridViewControls The composable shown by this preview.
 * @see GridConfig The configuration data class used to generate the default preview state.
 */
object ComposableSingletonsGridViewControls {

    /**
     * GridConfig() takes its constructor defaults, and the empty handler drops every change, so
     * the preview always shows the default configuration.
     */
    @JvmField
    val defaultPreview: @Composable () -> Unit = {
        GridViewControls(
            GridConfig(),
            {}
        )
    }
}
