/*
 * Holds one attendance machine's ID, branch, location and range value, filled by Gson and
 * parcelled as part of LoginData. All fields are non-null, so they are written without presence
 * flags.
 */
package com.melbelor.agmattendance.network.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MachineDetail(
    @Expose
    @SerializedName("MachineID")
    val machineID: Int,

    @Expose
    @SerializedName("Branch")
    val branch: String,

    @Expose
    @SerializedName("Latitude")
    val latitude: Double,

    @Expose
    @SerializedName("Longitude")
    val longitude: Double,

    @Expose
    @SerializedName("RangeCover")
    val rangeCover: Int,

    ) : Parcelable {

    /**
     * The order is int, string, double, double, int, and createFromParcel must read in the same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(machineID)
        parcel.writeString(branch)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(rangeCover)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MachineDetail> {
        override fun createFromParcel(parcel: Parcel): MachineDetail {
            // The !! on branch turns a null string read into a NullPointerException rather than
            // storing null in a non-null field.
            return MachineDetail(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MachineDetail?> {
            return arrayOfNulls(size)
        }
    }
}
