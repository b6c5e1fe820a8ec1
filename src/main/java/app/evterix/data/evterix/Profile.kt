package app.evterix.data.evterix

/** Minimal display info for a profile. */
data class Profile(
    val displayName: String,
    val avatarUrl: String?,
)
