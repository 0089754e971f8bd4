package app.camera

/**
 * What a camera preview source offers its view: lens facing, orientation, the view size that opens
 * it, stop and switch. Camera2Controller is the Camera2 one.
 */
abstract class CameraPreviewBase {
    abstract val isFrontFacing: Boolean

    abstract fun getCameraOrientation(): Int

    abstract fun setViewSize(width: Int, height: Int)

    abstract fun stop()

    abstract fun switchCamera()
}
