/*
 * Room entity for one installed ROM, keyed by source server plus romId, so the same romId from two
 * servers gives two rows. Rows carried over from schema version 1 have an empty serverUrl until
 * claimOrphans assigns one.
 */
package app.evterix.data.local

import androidx.room.Entity

@Entity(tableName = "installed_roms", primaryKeys = ["serverUrl", "romId"])
data class InstalledRom(
  val serverUrl: String,
  val romId: Int,
  val platformId: Int,
  val platformSlug: String,
  val platformName: String,
  val name: String,
  val launchPath: String,
  val launchUri: String? = null,
  val installPath: String,
  val sizeBytes: Long,
  val coverUrl: String?,
  val summary: String? = null,
  val regions: String? = null,
  val installedAt: Long,
  val lastPlayedAt: Long? = null,
  val playSeconds: Long = 0L,
  val titleId: String? = null,
  val steamId: Long? = null,
)
