/*
 * Shows a toast with the camera_permission_image_capture string through the showToast extension on
 * the given Context.
 */
package com.ixvebex.collections.ui.item

import android.content.Context
import com.ixvebex.collections.R
import com.ixvebex.collections.core.utils.getString
import com.ixvebex.collections.core.utils.showToast

class CameraPermissionToast(private val context: Context) {
    fun show() {
        context.showToast(getString(R.string.camera_permission_image_capture))
    }
}
