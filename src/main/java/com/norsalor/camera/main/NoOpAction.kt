/*
 * A Function0 that does nothing, for any place that needs a () -> Unit.
 */
package com.norsalor.camera.main

object NoOpAction : Function0<Unit> {
    override fun invoke() {}

}
