/*
 * Round-trips a LoginData through an Android Parcel and expects an equal object back. The data
 * covers null fields, an empty string and a null entry in the machine list.
 */
package com.melbelor.agmattendance.network.models

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginDataTest {
    @Test
    fun survivesAParcelWithNullFieldsAndANullMachine() {
        val data = LoginData(
            null, null, 31.2, null, "Ali Hassan", null, 501, null, null, null, null, "", null, "CHECKIN",
            arrayListOf(MachineDetail(11, "Cairo", 30.04, 31.23, 200), null), true
        )
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        // Rewinds, so reading starts where writing began.
        parcel.setDataPosition(0)
        assertEquals(data, LoginData.CREATOR.createFromParcel(parcel))
    }
}
