/*
 * Holds push connection settings (server url, account, device id, tags) as nullable mutable
 * fields. It is Parcelable so it can be passed through Android parcels, and writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.fenrorex.universal.push

import android.os.Parcel
import android.os.Parcelable

data class PushConfig(var url: String? = null, var account: String? = null, var devid: String? = null,
                      var tags: String? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(url)
        parcel?.writeString(account)
        parcel?.writeString(devid)
        parcel?.writeString(tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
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

    /**
     * Reads the four strings in the order writeToParcel writes them: url, account, devid, tags.
     * With a null parcel every field stays null.
     */
    constructor(parcel: Parcel?) : this(parcel?.readString(),
            parcel?.readString(),
            parcel?.readString(),
            parcel?.readString())
}
