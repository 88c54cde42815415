/*
 * Wraps a view model's toggleShowCropActivity as a one-argument Boolean function, holding that
 * view model as the bound receiver.
 */
package com.ixvebex.collections.ui.settings.general

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [GeneralSettingsViewModel.toggleShowCropActivity].
 */
internal class GeneralSettingsShowCropActivityReference(
    viewModel: GeneralSettingsViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    GeneralSettingsViewModel::class.java,
    "toggleShowCropActivity",
    "toggleShowCropActivity(Z)V",
    0,
), Function1<Boolean, Any?>
{
    /**
     * Casts the stored receiver back to the view model and passes the flag through unchanged.
     */
    override fun invoke(p1: Boolean) {
        (receiver as GeneralSettingsViewModel).toggleShowCropActivity(p1)
    }
}
