/*
 * Declares SettingsRoute as a stateless singleton that kotlinx.serialization can serialize.
 */
package app.evterix.ui

import kotlinx.serialization.Serializable

@Serializable public object SettingsRoute
