/*
 * Supplies a new handler bound to the main looper, usable as a lazy initializer.
 */
package com.norsalor.camera.vms

import android.os.Handler
import android.os.Looper

internal object MainHandlerProvider : Function0<Handler> {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
