/*
 * Checks that opening the app's database upgrades a file written with the oldest schema. The test
 * builds a version-1 file by hand with raw SQLite under the same name, inserts one row and opens
 * it through AppModule.database. It then reads the row back through the installed-ROM DAO and
 * checks the reported schema version.
 */
package app.evterix.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import app.evterix.di.AppModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Test
    fun aVersion1FileOpensAtVersion3WithItsRowsKept() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The parent folder is created first because SQLiteDatabase.openOrCreateDatabase does not
        // make missing directories, and this path is the file that AppModule.database then opens.
        val file = app.getDatabasePath("evterix.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL(
                """CREATE TABLE installed_roms (romId INTEGER NOT NULL PRIMARY KEY, platformSlug TEXT NOT NULL,
                platformName TEXT NOT NULL, name TEXT NOT NULL, launchPath TEXT NOT NULL, installPath TEXT NOT NULL,
                sizeBytes INTEGER NOT NULL, coverUrl TEXT, installedAt INTEGER NOT NULL, lastPlayedAt INTEGER)""",
            )
            // The values follow the column order above: romId 7, platform slug and name, game
            // name, launch and install paths, 1024 bytes, cover, installedAt 100, lastPlayedAt
            // 200.
            it.execSQL("INSERT INTO installed_roms VALUES (7, 'nes', 'NES', 'Pixel Knight', '/r/pk.nes', '/r/pk.nes', 1024, 'c', 100, 200)")
            // Setting user_version to 1 marks the file as the first schema, so opening it through
            // the app must upgrade it.
            it.version = 1
        }

        val db = AppModule.database(app)
        val rows = runBlocking { db.installedRoms().all("") }
        // The expected row keeps every version-1 value and has "", 0 and null in the positions
        // that version 1 had no column for.
        assertEquals(
            listOf(InstalledRom("", 7, 0, "nes", "NES", "Pixel Knight", "/r/pk.nes", null, "/r/pk.nes", 1024, "c", installedAt = 100, lastPlayedAt = 200)),
            rows,
        )
        // Version 3 on the same file, with its row kept, shows it was upgraded rather than
        // recreated.
        assertEquals(3, db.openHelper.readableDatabase.version)
        db.close()
    }
}
