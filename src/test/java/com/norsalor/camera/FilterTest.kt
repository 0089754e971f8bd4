package com.norsalor.camera

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.filter.BaseGlFilter
import app.filter.ClassicFilter
import app.filter.LevelSmoothFilter
import app.settings.FilterStore
import com.norsalor.camera.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * The filter popup's choice and intensity, kept across a restart and read where a filter
 * is applied (the editor's use is in EditPhotosTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FilterTest {
    @Before
    fun setUp() {
        CameraUser.appStarted()
        GPUImageStandIn.lastFilter = null
    }

    /** The filter popup's window (the topmost root holding the slider). */
    private fun popup(): View = AppHost.roots().last { it.findViewById<View>(R.id.filterSB) != null }

    private fun tapInPopup(text: String) = CameraUser.tap(AppHost.find(popup(), text) ?: error("no $text in ${AppHost.texts()}"))

    private fun intensity(filter: Any?) = ReflectionHelpers.getField<Float>(filter as BaseGlFilter, "intensity")

    /** Opens the camera's filter popup and picks [name] at [percent]. */
    private fun choose(camera: MainActivity, name: String, percent: Int) {
        CameraUser.tap(camera.findViewById<View>(R.id.cameraFilterLL))
        tapInPopup(name)
        popup().findViewById<SeekBar>(R.id.filterSB).progress = percent
        tapInPopup("收起")
    }

    @Test
    fun aFilterAndIntensityChosenInThePopupAreKeptAfterTheAppRestarts() {
        val camera = CameraUser.openCamera().get()
        choose(camera, "精致", 40)
        // The camera's preview gets it at once.
        assertTrue(camera.filter is LevelSmoothFilter)
        assertEquals(0.4f, intensity(camera.filter), 0.001f)
        camera.finish()

        // A new process: the store is empty until the start page loads the filters again.
        FilterStore.filters = mutableListOf()
        AppHost.launch()
        assertTrue(AppHost.waitFor { FilterStore.filters.isNotEmpty() })
        assertEquals("精致", FilterStore.getSelectedFilterName())

        val again = CameraUser.openCamera().get()
        assertTrue(again.filter is LevelSmoothFilter)
        assertEquals(0.4f, intensity(again.filter), 0.001f)
        CameraUser.tap(again.findViewById<View>(R.id.cameraFilterLL))
        assertEquals(40, popup().findViewById<SeekBar>(R.id.filterSB).progress)
        assertEquals("— 精致 —", popup().findViewById<TextView>(R.id.tv_title).text.toString())
        // Other filters keep their own intensity.
        assertEquals(0.8f, FilterStore.filters.first { it.name == "色彩" }.intensity, 0.001f)
    }

    @Test
    fun theCameraTakesThePhotoWithTheChosenFilter() {
        val camera = CameraUser.openCamera().get()
        choose(camera, "奶油", 30)
        CameraUser.tap(camera.findViewById<View>(R.id.recordBtn))
        assertTrue(AppHost.waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null })
        assertTrue(GPUImageStandIn.lastFilter is ClassicFilter)
        assertEquals(0.3f, intensity(GPUImageStandIn.lastFilter), 0.001f)
    }
}
