// Stand-in for IronSource (an ad network): the lifecycle provider the SDK starts itself with.
package com.ironsource.lifecycle

class IronsourceLifecycleProvider : android.content.ContentProvider() {
    /**
     * Empty: reports success without setting anything up.
     */
    override fun onCreate() = true
    override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): android.database.Cursor? = null
    override fun getType(uri: android.net.Uri): String? = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
    override fun delete(uri: android.net.Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
