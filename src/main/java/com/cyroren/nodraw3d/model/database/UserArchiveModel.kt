/*
 * Defines the archive table row, tying a map id and an archive id to a creation time and a
 * last-modified stamp, and lets the row travel between Android components as a Parcel. The Parcel
 * constructor and writeToParcel must keep the same field order. Equality and hashing leave out
 * lastModified.
 */
package com.cyroren.nodraw3d.model.database

import android.os.Parcel
import android.os.Parcelable
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import contract.LastModifiedAware

@Table(
    database = DataBaseNoDraw::class
)
data class UserArchiveModel(
    @PrimaryKey
    @Column
    var id: Int = 0,
    @Column
    var mapId: Int = 0,
    @Column
    var archiveId: Int = 0,
    @Column
    var time: Long = 0,
    @Column
    override var lastModified: Long = 0
) : LastModifiedAware, Parcelable {

    /**
     * Reads in the exact order writeToParcel writes: three ints, then two longs. Any mismatch
     * shifts every later field.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readLong()
    )

    /**
     * Rows that differ only in lastModified compare equal, so updating the stamp does not change a
     * row's place in a set or map key.
     */
    override fun equals(other: Any?): Boolean =
        other != null && other is UserArchiveModel && id == other.id && mapId == other.mapId && archiveId == other.archiveId && time == other.time

    /**
     * Hashes the fields equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int = java.util.Objects.hash(id, mapId, archiveId, time)

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(mapId)
        writeInt(archiveId)
        writeLong(time)
        writeLong(lastModified)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserArchiveModel?> =
            object : Parcelable.Creator<UserArchiveModel?> {
                override fun createFromParcel(source: Parcel): UserArchiveModel =
                    UserArchiveModel(source)

                override fun newArray(size: Int): Array<UserArchiveModel?> = arrayOfNulls(size)
            }
    }

}
