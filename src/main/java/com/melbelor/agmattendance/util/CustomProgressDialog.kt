/*
 * Shows a progress dialog with a title and a spinner tinted with colorPrimary, built on
 * CustomDialog for its theme and background. Both show overloads end in the two-argument one,
 * which inflates progress_dialog_view, fills the title, tints the spinner, then shows and records
 * the dialog. dismiss closes every dialog recorded since the last dismiss. The dialogs list and
 * the lateinit dialog are the state shared between show and dismiss.
 */
package com.melbelor.agmattendance.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import com.melbelor.agmattendance.R

import java.util.ArrayList

/**
 * <h1>CustomProgressDialog</h1>
 * <p>Dialog which blocks UI. It has own theme (it is modern dialog)</p>
 *
 */
class CustomProgressDialog() {

    /**
     * Collects every dialog shown since the last dismiss, so several overlapping show calls are
     * all closed by one dismiss.
     */
    private var dialogs = ArrayList<CustomDialog>()
    /**
     * dismiss checks isInitialized, so calling it before any show does not throw.
     */
    private lateinit var dialog: CustomDialog
    /**
     * Uses BlendModeColorFilter on API 29 and newer and the older PorterDuff call below that. With
     * SRC_ATOP in both, the color covers only the drawable's drawn pixels and keeps their alpha.
     */
    private fun tintDrawable(drawable: Drawable, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun show(context: Context): Dialog {
        // A null title makes the dialog show the loading text.
        return this.show(context, null)
    }

    /**
     * context must be an Activity or the cast throws. Every dialog shown is added to dialogs until
     * dismiss, and dialog holds the latest one.
     */
    fun show(context: Context, title: CharSequence?): Dialog {
        val layoutInflater = (context as Activity).layoutInflater

        @SuppressLint("InflateParams") val view =
            layoutInflater.inflate(R.layout.progress_dialog_view, null)

        if (title != null) view.findViewById<TextView>(R.id.cp_title).text = title
        else view.findViewById<TextView>(R.id.cp_title).text =
            context.getString(R.string.loading_txt)

        view.findViewById<CardView>(R.id.cp_cardview).setCardBackgroundColor(Color.WHITE)
        // Tints the spinner's indeterminate drawable with colorPrimary, resolved without a theme.
        tintDrawable(
            view.findViewById<ProgressBar>(R.id.cp_pbar).indeterminateDrawable,
            ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)
        )
        dialog = CustomDialog(context)
        dialog.setContentView(view)
        dialogs.add(dialog)
        dialog.show()
        return dialog
    }

    /**
     * Each dialog is both dismissed and cancelled, then the list is emptied. A second dismiss call
     * only calls dismiss on dialog again.
     */
    fun dismiss() {
        dialogs.forEach {
            it.dismiss()
            it.cancel()
        }
        dialogs.clear()
        if (::dialog.isInitialized)
            dialog.dismiss()
    }

    /**
     * Gives the dialog window the same background and inset handling as the info dialog. On API 20
     * and newer the system window insets are consumed, so views inside do not get system window
     * padding.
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
