package com.ralnevia.base.kotlin_ext

import android.view.View

// Tag key for the last accepted click. View.setTag(int, Object) refuses keys whose top byte is
// below 2; this one sits outside the app's 0x7f resource ids.
private const val KEY_LAST_CLICK_TIME = 0x4c430001

/**
 * Time of the last accepted click on this view, kept in a view tag; 0 before the first one.
 */
var View.lastClickTime: Long
    get() = getTag(KEY_LAST_CLICK_TIME) as? Long ?: 0L
    set(value) = setTag(KEY_LAST_CLICK_TIME, value)

// True only for VISIBLE; INVISIBLE and GONE both count as hidden.
fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

// Shows the view, or hides it as GONE so it takes no space.
fun View.setViewVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

// Turns the view's clicks on or off; DragView's touch handling ignores a disabled view.
fun View.setClickEnabled(enabled: Boolean) {
    isEnabled = enabled
}

// Marks the view as the chosen one, so its selected state shows.
fun View.markSelected(selected: Boolean) {
    isSelected = selected
}
