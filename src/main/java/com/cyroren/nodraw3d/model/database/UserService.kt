/*
 * Keeps the archive table in step with the per-archive files on disk, using DBFlow. Most lookups
 * go through selectSingle by map id and archive id. Both delete overloads remove the archive,
 * preview and capture files only after the row delete returns true. newGame takes the next archive
 * id from the highest one stored for the map and writes it back into the bean, so callers read
 * bean.archive afterwards.
 */
package com.cyroren.nodraw3d.model.database

import app.utils.archiveFilePath
import app.utils.captureFilePath
import app.utils.previewFilePath

import com.cyroren.nodraw3d.bean.MaterialBean
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.and
import com.raizlabs.android.dbflow.kotlinextensions.eq
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.orderBy
import com.raizlabs.android.dbflow.kotlinextensions.where
import com.raizlabs.android.dbflow.sql.language.SQLite

import java.io.File
import kotlin.math.max

object UserService {
    /**
     * Returns 1 when the map has no rows. Otherwise it returns the largest stored archiveId; for
     * example, archives 1 and 3 give 3. The time ordering does not change the result, because
     * every row is scanned.
     */
    private fun checkArchiveAndBuildArchiveId(theMapId: Int): Int {
        var id = 0
        val list = (SQLite.select() from UserArchiveModel::class where
                (UserArchiveModel_Table.mapId eq theMapId) orderBy
                UserArchiveModel_Table.time.desc())
            .queryList()
        if (list.size < 1) return 1
        list.forEach {
            id = max(id, it.archiveId)
        }
        return id
    }

    /**
     * An existing pair returns true without writing. A new row keeps time 0, so time-descending
     * queries such as selectLastArchiveId rank it below rows from newGame.
     */
    fun checkIfNotExistAdd(theMapId: Int, theArchiveId: Int): Boolean {
        if (isExist(theMapId, theArchiveId)) return true
        val model =
            UserArchiveModel()
        model.mapId = theMapId
        model.archiveId = theArchiveId
        val writableDatabaseForTable = FlowManager.getWritableDatabaseForTable(
            UserArchiveModel::class.java
        )
        return FlowManager.getModelAdapter(UserArchiveModel::class.java)
            .save(model, writableDatabaseForTable)

    }

    fun delete(theMapId: Int, theArchiveId: Int): Boolean {

        // A missing row counts as already deleted and returns true, unlike delete(model), which
        // returns false.
        val model = selectSingle(theMapId, theArchiveId) ?: return true
        val writableDatabaseForTable = FlowManager.getWritableDatabaseForTable(
            UserArchiveModel::class.java
        )
        return FlowManager.getModelAdapter(UserArchiveModel::class.java)
            .delete(model, writableDatabaseForTable).apply {
                // The results of the file deletes are ignored, so a missing or locked file does
                // not change the returned value.
                if (this) {
                    File(theMapId.archiveFilePath(theArchiveId)).delete()
                    val previewPath = theMapId.previewFilePath(theArchiveId)
                    File(previewPath).delete()
                    val thumbPath = theMapId.captureFilePath(theArchiveId)
                    File(thumbPath).delete()
                }
            }
    }

    fun isExist(theMapId: Int, theArchiveId: Int): Boolean {
        return selectSingle(theMapId, theArchiveId) != null
    }

    fun newGame(bean: MaterialBean) {

        val model = UserArchiveModel()
        // Mutates the caller's bean, so the new id is visible to the caller even though nothing is
        // returned.
        bean.archive = checkArchiveAndBuildArchiveId(bean.mapId) + 1

        with(model) {
            archiveId = bean.archive
            mapId = bean.mapId
            time = System.currentTimeMillis()
        }
        // Clears any leftover archive file at the chosen path before the row is saved.
        File(model.mapId.archiveFilePath(model.archiveId)).delete()
        try {
            val writableDatabaseForTable = FlowManager.getWritableDatabaseForTable(
                UserArchiveModel::class.java
            )
            FlowManager.getModelAdapter(UserArchiveModel::class.java)
                .save(model, writableDatabaseForTable)
        } catch (e: NullPointerException) {
            val writableDatabaseForTable = FlowManager.getWritableDatabaseForTable(
                UserArchiveModel::class.java
            )
            FlowManager.getModelAdapter(UserArchiveModel::class.java)
                .save(model, writableDatabaseForTable)
        }

    }

    fun selectAllSync(): List<UserArchiveModel> = (SQLite.select() from UserArchiveModel::class orderBy
            UserArchiveModel_Table.time.desc()).queryList()


    /**
     * Gives the archive of the most recently created row for the map, or 0 when the map has none.
     */
    fun selectLastArchiveId(theMapId: Int): Int {
        val lastUserArchiveModel = (SQLite.select() from UserArchiveModel::class where
                (UserArchiveModel_Table.mapId eq theMapId) orderBy
                UserArchiveModel_Table.time.desc()).querySingle()
        return lastUserArchiveModel?.archiveId ?: 0
    }

    fun selectSingle(theMapId: Int, theArchiveId: Int): UserArchiveModel? {
        return (SQLite.select() from UserArchiveModel::class where
                ((UserArchiveModel_Table.mapId eq theMapId) and
                        (UserArchiveModel_Table.archiveId eq theArchiveId)))
            .querySingle()
    }

    /**
     * Checks by primary key, not by the map and archive pair.
     */
    fun isExist(theId: Int): Boolean = ((SQLite.select() from UserArchiveModel::class where
            (UserArchiveModel_Table.id eq theId))
        .querySingle() != null)

    fun delete(model: UserArchiveModel): Boolean {
        if (!isExist(model.id)) return false
        // Copies the ids before the delete so the file paths come from the row as it was passed
        // in.
        val theMapId = model.mapId
        val theArchiveId = model.archiveId
        val writableDatabaseForTable = FlowManager.getWritableDatabaseForTable(
            UserArchiveModel::class.java
        )
        return FlowManager.getModelAdapter(UserArchiveModel::class.java)
            .delete(model, writableDatabaseForTable).apply {
                if (this) {
                    File(theMapId.archiveFilePath(theArchiveId)).delete()
                    val previewPath = theMapId.previewFilePath(theArchiveId)
                    File(previewPath).delete()
                    val thumbPath = theMapId.captureFilePath(theArchiveId)
                    File(thumbPath).delete()
                }
            }

    }

}
