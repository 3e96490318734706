/*
 * PushConfig holds the push server URL, account, device id and tags for a push client, and can be
 * passed through an Android Parcel. The secondary constructor and CREATOR rebuild an instance from
 * a parcel that writeToParcel filled.
 */
package com.fenrorex.universal.push

import android.os.Parcel
import android.os.Parcelable

data class PushConfig(
    var url:String? = null,
    var account:String? = null,
    var devid:String? = null,
    var tags:String? = null
):Parcelable {

    /**
     * Reads the four strings in the same order writeToParcel writes them (url, account, devid,
     * tags), so the two must be changed together; a null parcel yields an all-null config.
     */
    constructor(parcel: Parcel?) : this(
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(url)
        parcel?.writeString(account)
        parcel?.writeString(devid)
        parcel?.writeString(tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Makes CREATOR a plain static field, which Android looks up by reflection to unparcel
         * this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PushConfig> = object : Parcelable.Creator<PushConfig> {
            override fun createFromParcel(source: Parcel): PushConfig {
                return PushConfig(source)
            }

            override fun newArray(size: Int): Array<PushConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
