/*
 * Room access to installed ROMs, with each query filtered by serverUrl. Reads are one-shot suspend
 * calls or Flows that emit again when the table changes. Writes either replace a whole row or
 * patch only play time, last-played time or server.
 */
package app.evterix.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface InstalledRomDao {
  @Query("SELECT * FROM installed_roms WHERE serverUrl = :serverUrl AND romId = :romId")
  suspend fun get(serverUrl: String, romId: Int): InstalledRom?

  @Query("SELECT * FROM installed_roms WHERE serverUrl = :serverUrl AND romId = :romId")
  fun observe(serverUrl: String, romId: Int): Flow<InstalledRom?>

  /**
   * Never-played rows sort by install time, so a ROM installed at 100 and never played lists above
   * one last played at 50.
   */
  @Query("SELECT * FROM installed_roms WHERE serverUrl = :serverUrl ORDER BY COALESCE(lastPlayedAt, installedAt) DESC")
  fun observeAll(serverUrl: String): Flow<List<InstalledRom>>

  @Query("SELECT * FROM installed_roms WHERE serverUrl = :serverUrl")
  suspend fun all(serverUrl: String): List<InstalledRom>

  /**
   * An existing row is updated as a whole, so playSeconds and lastPlayedAt come from the passed object.
   */
  @Upsert
  suspend fun upsert(rom: InstalledRom)

  /**
   * Increments inside SQL instead of read-modify-write, so the stored total is added to, not
   * replaced; with no matching row nothing changes.
   */
  @Query(
    "UPDATE installed_roms SET playSeconds = playSeconds + :seconds WHERE serverUrl = :serverUrl AND romId = :romId"
  )
  suspend fun addPlayTime(serverUrl: String, romId: Int, seconds: Long)

  @Query(
    "UPDATE installed_roms SET lastPlayedAt = :at WHERE serverUrl = :serverUrl AND romId = :romId"
  )
  suspend fun markPlayed(serverUrl: String, romId: Int, at: Long)

  /**
   * If the target server already has a row with the same romId, the composite key conflict makes
   * this update fail.
   */
  @Query("UPDATE installed_roms SET serverUrl = :serverUrl WHERE serverUrl = ''")
  suspend fun claimOrphans(serverUrl: String)

  @Query("DELETE FROM installed_roms WHERE serverUrl = :serverUrl AND romId = :romId")
  suspend fun delete(serverUrl: String, romId: Int)
}
