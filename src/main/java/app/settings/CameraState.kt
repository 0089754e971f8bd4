/*
 * Holds a camera mode and index in memory only. reset sets them back to 0 and -1.
 */
package app.settings

object CameraState {
    var mode: Int = 0

    var index: Int = -1

    fun setState(newMode: Int, newIndex: Int) {
        mode = newMode
        index = newIndex
    }

    fun reset() {
        mode = 0
        index = -1
    }
}
