package com.melbelor.agmattendance.ui.main.allBranchesBottomSheet

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.network.models.LoginData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lists every branch from userData.machineDetail, which must be non-null by the time the dialog is
 * created. userData is kept in the arguments, so the framework can re-create the sheet with the
 * no-argument constructor.
 */
class BranchesBottomSheet() : BottomSheetDialogFragment() {

    constructor(userData: LoginData) : this() {
        arguments = Bundle().apply { putParcelable("User", userData) }
    }

    private val userData get() = requireArguments().getParcelable<LoginData>("User")!!

    /**
     * Fragment manager tag used when showing. It equals the class's simple name.
     */
    private val tag = BranchesBottomSheet::class.java.simpleName

    fun show(fragmentActivity: FragmentActivity) {
        this.show(fragmentActivity.supportFragmentManager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // There is no parent yet, so the view is inflated detached and becomes the dialog's
        // content below.
        val view =
            View.inflate(context, R.layout.view_all_locations_bottom_sheet, null)

        view.findViewById<RecyclerView>(R.id.bs_recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = AllLocationsAdapter(userData.machineDetail!!)
        }
        dialog.setContentView(view)

        return dialog
    }
}
