/*
 * Builds info dialogs from info_dialog_view with a title and an action view, using CustomDialog
 * for its theme and background. show inflates the layout, fills in the title, wires the click to
 * action, then shows and records the dialog; display is another entry to the same path. dismiss
 * closes every recorded dialog at once, so one instance can manage several dialogs stacked on
 * screen.
 */
package com.melbelor.agmattendance.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.melbelor.agmattendance.R

import java.util.ArrayList

/**
 * <h1>CustomInfoDialog</h1>
 * <p>Dialog for showing information. It has own theme (it is modern dialog).</p>
 *
 */
class CustomInfoDialog {

    /**
     * Collects every dialog shown since the last dismiss.
     */
    private var dialogs = ArrayList<CustomDialog>()
    /**
     * dismiss checks isInitialized, so calling it before any show does not throw.
     */
    private lateinit var dialog: CustomDialog
    /**
     * context must be an Activity or the cast throws. Every dialog shown is kept in dialogs until
     * dismiss, and dialog holds the latest one. A null title shows the loading text.
     */
    fun show(
        context: Context, title: CharSequence?, action: () -> Unit
    ): Dialog {
        val layoutInflater = (context as Activity).layoutInflater
        @SuppressLint("InflateParams") val view =
            layoutInflater.inflate(R.layout.info_dialog_view, null)
        if (title != null) view.findViewById<TextView>(R.id.cp_info_title).text =
            title
        else view.findViewById<TextView>(R.id.cp_info_title).text =
            context.getString(R.string.loading_txt)
        // The card is forced to white whatever the theme sets.
        view.findViewById<CardView>(R.id.cp_info_cardview).setCardBackgroundColor(Color.WHITE)

        // The click only runs action; the dialog stays open unless action dismisses it.
        view.findViewById<TextView>(R.id.cp_info_action).setOnClickListener {
            action.invoke()
        }

        dialog = CustomDialog(context)
        dialog.setContentView(view)
        dialogs.add(dialog)
        dialog.show()
        return dialog
    }

    fun dismiss() {
        dialogs.forEach {
            it.dismiss()
            it.cancel()
        }
        // After the list is cleared, a repeated dismiss call closes nothing new and only calls
        // dismiss on dialog again.
        dialogs.clear()
        if (::dialog.isInitialized)
            dialog.dismiss()
    }

    fun display(context: Context, title: CharSequence?, action: () -> Unit): Dialog {
        return this.show(context, title, action)
    }

    /**
     * Applies the dialog background to the window root. On API 20 and newer it returns the insets
     * marked as consumed, so views inside do not get system window padding.
     */
    class CustomDialog(context: Context) : Dialog(context, R.style.CustomDialogTheme) {
        init {
            window?.decorView?.rootView?.setBackgroundResource(R.color.dialogBackground)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                window?.decorView?.setOnApplyWindowInsetsListener { _, insets ->
                    return@setOnApplyWindowInsetsListener insets.consumeSystemWindowInsets()
                }
            }
        }
    }
}
