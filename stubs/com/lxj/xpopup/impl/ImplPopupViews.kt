// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: full-screen popups, part-shadow
// popups (full width, at a view), and the confirm popup built in code (title, content, cancel and
// confirm buttons).
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

open class FullScreenPopupView(context: Context) : CenterPopupView(context) {
    override fun contentParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
}

open class PartShadowPopupView(context: Context) : AttachPopupView(context) {
    override fun contentParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP)
}

open class ConfirmPopupView(context: Context) : CenterPopupView(context) {
    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var cancelText: CharSequence = "取消"
    private var confirmText: CharSequence = "确定"
    private var confirmListener: OnConfirmListener? = null
    private var cancelListener: OnCancelListener? = null
    var isHideCancel = false

    fun setTitleContent(title: CharSequence?, content: CharSequence?): ConfirmPopupView {
        this.title = title
        this.content = content
        return this
    }

    /** An empty text keeps the default label. */
    fun setCancelText(text: CharSequence?): ConfirmPopupView {
        if (!text.isNullOrEmpty()) cancelText = text
        return this
    }

    fun setConfirmText(text: CharSequence?): ConfirmPopupView {
        if (!text.isNullOrEmpty()) confirmText = text
        return this
    }

    fun setListener(confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?): ConfirmPopupView {
        this.confirmListener = confirmListener
        this.cancelListener = cancelListener
        return this
    }

    override fun createImplView(parent: ViewGroup): View {
        val dp = resources.displayMetrics.density
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.setPadding((20 * dp).toInt(), (20 * dp).toInt(), (20 * dp).toInt(), (8 * dp).toInt())
        box.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 12 * dp
        }
        box.layoutParams = LayoutParams((resources.displayMetrics.widthPixels * 0.8f).toInt(), LayoutParams.WRAP_CONTENT)
        if (!title.isNullOrEmpty()) {
            box.addView(TextView(context).apply {
                text = title
                textSize = 17f
                setTextColor(Color.BLACK)
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
            })
        }
        box.addView(TextView(context).apply {
            text = content
            textSize = 15f
            setTextColor(Color.DKGRAY)
            gravity = Gravity.CENTER
            setPadding(0, (12 * dp).toInt(), 0, (12 * dp).toInt())
        })
        val buttons = LinearLayout(context)
        buttons.gravity = Gravity.END
        val cancel = button(cancelText, Color.GRAY, dp)
        // dismiss runs before onCancel here, while XPopup calls onCancel first and then dismisses.
        cancel.setOnClickListener {
            dismiss()
            cancelListener?.onCancel()
        }
        if (isHideCancel) cancel.visibility = View.GONE
        val confirm = button(confirmText, Color.rgb(0x1E, 0x88, 0xE5), dp)
        // Confirm always dismisses here, before onConfirm runs; XPopup calls onConfirm first and
        // dismisses only when the builder's autoDismiss is on.
        confirm.setOnClickListener {
            dismiss()
            confirmListener?.onConfirm()
        }
        buttons.addView(cancel)
        buttons.addView(confirm)
        box.addView(buttons)
        return box
    }

    private fun button(label: CharSequence, color: Int, dp: Float) = TextView(context).apply {
        text = label
        textSize = 15f
        setTextColor(color)
        setPadding((16 * dp).toInt(), (12 * dp).toInt(), (16 * dp).toInt(), (12 * dp).toInt())
    }
}
