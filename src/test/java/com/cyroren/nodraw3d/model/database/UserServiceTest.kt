/*
 * Checks how UserService numbers, orders and deletes archive rows: archive ids count per mapId
 * from 2, the last archive is picked by time, and delete removes the row together with its
 * archive, preview and capture files.
 */
package com.cyroren.nodraw3d.model.database

import com.cyroren.nodraw3d.bean.MaterialBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.CacheFiles
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UserServiceTest {
    @Test
    fun newGameNumbersArchivesPerMapFromTwo() {
        val first = MaterialBean(7)
        UserService.newGame(first)
        assertEquals(2, first.archive)
        val second = MaterialBean(7)
        UserService.newGame(second)
        assertEquals(3, second.archive)
        // An archive value set before newGame is not kept: map 8 still gets archive 2, which makes
        // 3 rows in all.
        UserService.newGame(MaterialBean(8).also { it.archive = 99 })
        assertEquals(2, UserService.selectSingle(8, 2)!!.archiveId)
        assertEquals(3, UserService.selectAllSync().size)
    }

    @Test
    fun lastArchiveIsTheNewestByTime() {
        // With no rows for map 5, the result is 0.
        assertEquals(0, UserService.selectLastArchiveId(5))
        UserService.newGame(MaterialBean(5))
        UserService.newGame(MaterialBean(5))
        val older = UserService.selectSingle(5, 3)!!
        older.time = 1L
        assertTrue(UserService.checkIfNotExistAdd(5, 3))
        // Saves the changed time straight through DBFlow's model adapter; afterwards archive 2 is
        // newer than archive 3, whose time is now 1.
        com.raizlabs.android.dbflow.config.FlowManager.getModelAdapter(UserArchiveModel::class.java)
            .save(older, com.raizlabs.android.dbflow.config.FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java))
        assertEquals(2, UserService.selectLastArchiveId(5))
        assertEquals(listOf(2, 3), UserService.selectAllSync().map { it.archiveId })
    }

    @Test
    fun deleteRemovesRowAndFiles() {
        UserService.newGame(MaterialBean(9))
        val model = UserService.selectSingle(9, 2)!!
        val files = listOf(
            CacheFiles.getArchiveFilePath(9, 2), CacheFiles.getPreviewFilePath(9, 2), CacheFiles.getCaptureFilePath(9, 2)
        ).map { File(it).apply { writeText("x") } }
        assertTrue(UserService.delete(model))
        assertNull(UserService.selectSingle(9, 2))
        files.forEach { assertFalse(it.exists()) }
        // Deleting again returns false once the row is gone.
        assertFalse(UserService.delete(model))
    }
}
