/*
 * Describes one launch as a component or action, data, MIME type, categories, typed extras and
 * flags, together with the placeholder variables and am-start tokens that could not be resolved.
 */
package app.evterix.launcher

data class LaunchSpec(
    val component: Component?,
    val action: String?,
    val data: String?,
    val mimeType: String?,
    val categories: List<String>,
    val extras: List<Extra>,
    val flags: Int,
    /** Names of placeholder variables that had no value. */
    val missingVariables: List<String>,
    /** am-start tokens that were not recognised. */
    val unknownTokens: List<String>,
) {
    data class Component(val packageName: String, val className: String)

    sealed interface Extra {
        val key: String
        data class Str(override val key: String, val value: String) : Extra
        /**
         * Inside Extra, Int and Long name these nested classes, so the value types must be written
         * as kotlin.Int and kotlin.Long.
         */
        data class Int(override val key: String, val value: kotlin.Int) : Extra
        data class Long(override val key: String, val value: kotlin.Long) : Extra
        data class Bool(override val key: String, val value: Boolean) : Extra
        data class StrArray(override val key: String, val value: List<String>) : Extra
    }
}
