package app.evterix.sync

/** Why a game's saves can't be synced. */
enum class UnsupportedSaves { PrivateStorageNeedsShizuku, SharedMemoryCard, MissingGameId }
