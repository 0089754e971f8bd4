package d.e.a.a.a.j

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * @param layoutResId Item view layout id
 * @return item view
 */
fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View {
    // Passing false keeps the view unattached; the parent only supplies layout params.
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
