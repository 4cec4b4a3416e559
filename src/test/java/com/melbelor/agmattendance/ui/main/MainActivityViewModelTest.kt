/*
 * Checks findNearestBranch on three machines at 30.09 N. Far is 0.09 degrees away, while Near and
 * Same spot are both 0.01 away, and the tie must go to Near, the first in the list.
 */
package com.melbelor.agmattendance.ui.main

import com.melbelor.agmattendance.network.models.MachineDetail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityViewModelTest {
    @Test
    fun findNearestBranchPicksTheNearestAndTheFirstOnATie() {
        val viewModel = MainActivityViewModel(RuntimeEnvironment.getApplication())
        val far = MachineDetail(1, "Far", 30.0, 31.0, 100)
        val near = MachineDetail(2, "Near", 30.1, 31.0, 100)
        val sameSpot = MachineDetail(3, "Same spot", 30.1, 31.0, 100)
        assertEquals(near, viewModel.findNearestBranch(arrayListOf(far, near, sameSpot), 30.09, 31.0))
    }
}
