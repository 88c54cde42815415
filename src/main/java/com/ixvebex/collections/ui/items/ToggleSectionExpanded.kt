/*
 * Sends a section id to the view model, which toggles whether that section is expanded.
 */
package com.ixvebex.collections.ui.items

private class ToggleSectionExpanded(private val viewModel: ItemsViewModel) : (String) -> Unit {
  override fun invoke(sectionId: String) = viewModel.toggleSectionExpanded(sectionId)
}
