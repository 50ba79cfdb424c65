/*
 * Holds one order record and makes it Parcelable so it can travel inside a Parcel. writeToParcel
 * flattens each field in declared order, and CREATOR rebuilds the object through the secondary
 * constructor, which reads the fields back in that same order.
 */
package com.zenrimex.cyvabex.conf.member.bean

import android.os.Parcel
import android.os.Parcelable

data class ConfMemberOrderData(
    val createTime: Long,
    val id: Int,
    val orderId: String?,
    val orderName: String?,
    val payPlatform: String?,
    val payPlatformId: String?,
    val paymentTime: Long,
    val priceAmount: Float,
    val productCode: Int,
    val productName: String?,
    val skuName: String?,
    val skuTime: Long,
    val status: Int,
    val uid: String?
) : Parcelable {
    /**
     * Each read must match writeToParcel in order and type; swapping two lines or adding a field
     * on only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    /**
     * Nullable strings pass through writeString and readString unchanged, so null survives the
     * round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(createTime)
        dest.writeInt(id)
        dest.writeString(orderId)
        dest.writeString(orderName)
        dest.writeString(payPlatform)
        dest.writeString(payPlatformId)
        dest.writeLong(paymentTime)
        dest.writeFloat(priceAmount)
        dest.writeInt(productCode)
        dest.writeString(productName)
        dest.writeString(skuName)
        dest.writeLong(skuTime)
        dest.writeInt(status)
        dest.writeString(uid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a field with that name to rebuild
     * the class.
     */
    companion object CREATOR : Parcelable.Creator<ConfMemberOrderData> {
        override fun createFromParcel(parcel: Parcel): ConfMemberOrderData {
            return ConfMemberOrderData(parcel)
        }

        override fun newArray(size: Int): Array<ConfMemberOrderData?> {
            return arrayOfNulls(size)
        }
    }
}
