/*
 * Holds the user and attendance record returned by the server, filled from JSON by Gson and made
 * Parcelable so it can travel in Android bundles and intents. writeToParcel and
 * CREATOR.createFromParcel form a pair that handles the fields in the same fixed order. Any change
 * to one, including adding a field, must be mirrored in the other, or later values are read from
 * the wrong positions. Nested machine details are written through MachineDetail's own parcel
 * methods.
 */
package com.melbelor.agmattendance.network.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginData(
    @Expose
    @SerializedName("Branch")
    val branch: String?,

    @Expose
    @SerializedName("Latitude")
    val latitude: Double?,

    @Expose
    @SerializedName("Longitude")
    val longitude: Double?,

    @Expose
    @SerializedName("RangeCover")
    val rangeCover: Int?,

    @Expose
    @SerializedName("EmployeeName")
    val employeeName: String?,

    @Expose
    @SerializedName("SAPID")
    val sapId: Int?,

    @Expose
    @SerializedName("FPID")
    val fpId: Int?,

    @Expose
    @SerializedName("CheckIn")
    val checkIn: String?,

    @Expose
    @SerializedName("CheckOut")
    val checkOut: String?,

    @Expose
    @SerializedName("OnDuty")
    val onDuty: String?,

    @Expose
    @SerializedName("OffDuty")
    val offDuty: String?,

    @Expose
    @SerializedName("WorkingHours")
    val workingHours: String?,

    @Expose
    @SerializedName("Time")
    val time: String?,

    @Expose
    @SerializedName("Action")
    val action: String?,

    @Expose
    @SerializedName("MachineDetail")
    val machineDetail: ArrayList<MachineDetail?>?,

    @Expose
    @SerializedName("GeoRestricted")
    val geoRestricted: Boolean
) : Parcelable {

    // Nullable values are preceded by a 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null directly, so string fields need no presence flag.
        parcel.writeString(branch)
        if (latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } else {
            parcel.writeInt(0)
        }
        if (longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } else {
            parcel.writeInt(0)
        }
        if (rangeCover != null) {
            parcel.writeInt(1)
            parcel.writeInt(rangeCover)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(employeeName)
        if (sapId != null) {
            parcel.writeInt(1)
            parcel.writeInt(sapId)
        } else {
            parcel.writeInt(0)
        }
        if (fpId != null) {
            parcel.writeInt(1)
            parcel.writeInt(fpId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(checkIn)
        parcel.writeString(checkOut)
        parcel.writeString(onDuty)
        parcel.writeString(offDuty)
        parcel.writeString(workingHours)
        parcel.writeString(time)
        parcel.writeString(action)
        // The list is written as a flag, then its size, then a flag and the fields for each
        // element; for example, [A, null] gives 1, 2, 1, A's five values, 0.
        if (machineDetail != null) {
            parcel.writeInt(1)
            parcel.writeInt(machineDetail.size)
            for (detail in machineDetail) {
                if (detail != null) {
                    parcel.writeInt(1)
                    detail.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // The Boolean is stored as an int, 1 for true and 0 for false.
        parcel.writeInt(if (geoRestricted) 1 else 0)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android reads when
     * rebuilding the object.
     */
    companion object CREATOR : Parcelable.Creator<LoginData> {
        override fun createFromParcel(parcel: Parcel): LoginData {
            val branch = parcel.readString()
            // Each nullable number first reads its flag; only a nonzero flag is followed by the
            // value, which matches the writes above.
            val latitude = if (parcel.readInt() != 0) parcel.readDouble() else null
            val longitude = if (parcel.readInt() != 0) parcel.readDouble() else null
            val rangeCover = if (parcel.readInt() != 0) parcel.readInt() else null
            val employeeName = parcel.readString()
            val sapId = if (parcel.readInt() != 0) parcel.readInt() else null
            val fpId = if (parcel.readInt() != 0) parcel.readInt() else null
            val checkIn = parcel.readString()
            val checkOut = parcel.readString()
            val onDuty = parcel.readString()
            val offDuty = parcel.readString()
            val workingHours = parcel.readString()
            val time = parcel.readString()
            val action = parcel.readString()
            val machineDetail: ArrayList<MachineDetail?>?
            if (parcel.readInt() != 0) {
                // The size is counted down to zero, so a stored size of 0 yields an empty list,
                // which stays distinct from a null list.
                var size = parcel.readInt()
                machineDetail = ArrayList(size)
                while (size != 0) {
                    // MachineDetail.CREATOR consumes exactly its five values, which leaves the
                    // parcel positioned at the next element's flag.
                    machineDetail.add(if (parcel.readInt() != 0) MachineDetail.CREATOR.createFromParcel(parcel) else null)
                    size--
                }
            } else {
                machineDetail = null
            }
            // Any nonzero int reads as true.
            val geoRestricted = parcel.readInt() != 0
            return LoginData(
                branch,
                latitude,
                longitude,
                rangeCover,
                employeeName,
                sapId,
                fpId,
                checkIn,
                checkOut,
                onDuty,
                offDuty,
                workingHours,
                time,
                action,
                machineDetail,
                geoRestricted
            )
        }

        /**
         * Returns a typed array of nulls of the requested length for the framework to fill.
         */
        override fun newArray(size: Int): Array<LoginData?> {
            return arrayOfNulls(size)
        }
    }
}
