/*
 * Shows a bottom sheet that cannot be cancelled or dragged and asks the user to accept the user
 * agreement and the privacy policy. The agreement text gets two clickable, coloured spans over the
 * bracketed titles. Each span opens a web page whose address comes from AppConfigStore's settings.
 * Agreeing clears the first-use flag, dismisses the sheet and then runs the onAgree callback.
 * Refusing finishes all of the app's tasks through App.
 */
package com.norsalor.camera.view

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import app.settings.AppConfigStore
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.album.BaseFullBottomSheetFragment

class FirstUseDialog(
    private val onAgree: () -> Unit = {}
) : BaseFullBottomSheetFragment() {
    private val agreementText = "为了让您更好地使用我拍衣，请充分阅读并理解《用户协议》和《隐私政策》，点击“同意”按钮代表您已同意前述协议和下述约定并接受我拍衣的全部功能服务。"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_first_use, null)
        val spannableStringBuilder = SpannableStringBuilder()
        // Back presses and outside touches cannot dismiss the sheet, so the user must pick one of
        // the two buttons.
        isCancelable = false

        spannableStringBuilder.append(agreementText)
        view.findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.tv_title).apply {
            text = spannableStringBuilder
            linksClickable = true
        }
        // The text holds two titles, each opening with 《, so the first and last occurrences locate
        // them.
        val start = agreementText.indexOf('《')
        val end = agreementText.lastIndexOf('《')

        // Each span covers six characters, from 《 through 》, which are the two brackets plus the
        // four-character title.
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                DaMaiWebActivity.launch(context!!, AppConfigStore.getConfigDetail().setting.agreement, "用户协议")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FFAC38")
            }
        }, start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                DaMaiWebActivity.launch(context!!, AppConfigStore.getConfigDetail().setting.private_policy, "隐私政策")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FFAC38")
            }
        }, end, end + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The builder is assigned again after the spans are added, together with
        // LinkMovementMethod, which makes the ClickableSpans respond to taps.
        view.findViewById<TextView>(R.id.tv_title).apply {
            text = spannableStringBuilder
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Clicks within 800 ms of the previous one are ignored
        val agreeButton = view.findViewById<TextView>(R.id.btn_agree)
        agreeButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view bypasses the 800 ms check and reacts to every click.
            if (currentTimeMillis - agreeButton.lastClickTime > 800L || agreeButton is Checkable) {
                agreeButton.lastClickTime = currentTimeMillis
                // The flag is saved before dismissing, so it is already false when onAgree runs.
                AppConfigStore.setFirstUse(false)
                dismiss()
                onAgree.invoke()
            }
        }
        val notAgreeButton = view.findViewById<TextView>(R.id.btn_not_agree)
        notAgreeButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - notAgreeButton.lastClickTime > 800L || notAgreeButton is Checkable) {
                notAgreeButton.lastClickTime = currentTimeMillis
                // Refusing leaves the app entirely instead of closing only the sheet.
                App.finishAllTasks()
            }
        }

        return view
    }

    override fun isDraggingAllowed(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
