package app.evterix.ui

import kotlinx.serialization.Serializable

/** Library destination. */
@Serializable
object LibraryRoute
