/*
 * Room database for the installed_roms table at schema version 3, with migrations that step older
 * databases up from version 1 and 2. Version 1 to 2 rebuilds the table around a composite key of
 * server and ROM id, and version 2 to 3 adds two nullable columns.
 */
package app.evterix.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [InstalledRom::class], version = 3, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {
  abstract fun installedRoms(): InstalledRomDao

  companion object {
    /**
     * The table is rebuilt rather than altered because SQLite cannot change a primary key in
     * place; copied rows get an empty serverUrl, platformId 0 and playSeconds 0.
     */
    val MIGRATION_1_2 =
      object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
          db.execSQL(
            """CREATE TABLE installed_roms_v2 (
                        serverUrl TEXT NOT NULL, romId INTEGER NOT NULL, platformId INTEGER NOT NULL,
                        platformSlug TEXT NOT NULL, platformName TEXT NOT NULL, name TEXT NOT NULL,
                        launchPath TEXT NOT NULL, launchUri TEXT, installPath TEXT NOT NULL,
                        sizeBytes INTEGER NOT NULL, coverUrl TEXT, summary TEXT, regions TEXT,
                        installedAt INTEGER NOT NULL, lastPlayedAt INTEGER, playSeconds INTEGER NOT NULL,
                        PRIMARY KEY(serverUrl, romId))"""
          )
          db.execSQL(
            """INSERT INTO installed_roms_v2 (serverUrl, romId, platformId, platformSlug, platformName, name,
                        launchPath, launchUri, installPath, sizeBytes, coverUrl, summary, regions, installedAt, lastPlayedAt, playSeconds)
                       SELECT '', romId, 0, platformSlug, platformName, name, launchPath, NULL, installPath, sizeBytes,
                        coverUrl, NULL, NULL, installedAt, lastPlayedAt, 0 FROM installed_roms"""
          )
          // The drop must come before the rename, because the old table still holds the target
          // name.
          db.execSQL("DROP TABLE installed_roms")
          db.execSQL("ALTER TABLE installed_roms_v2 RENAME TO installed_roms")
        }
      }

    val MIGRATION_2_3 =
      object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
          // Both columns are nullable, so existing rows take NULL and need no default.
          db.execSQL("ALTER TABLE installed_roms ADD COLUMN titleId TEXT")
          db.execSQL("ALTER TABLE installed_roms ADD COLUMN steamId INTEGER")
        }
      }
  }
}
