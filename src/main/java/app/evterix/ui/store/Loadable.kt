/*
 * Three states for loaded data: loading, a ready value, or error text.
 */
package app.evterix.ui.store

sealed interface Loadable<out T> {
    data object Loading : Loadable<Nothing>

    data class Ready<T>(val value: T) : Loadable<T>

    data class Error(val message: String) : Loadable<Nothing>
}
