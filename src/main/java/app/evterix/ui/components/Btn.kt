package app.evterix.ui.components

/** Virtual-gamepad button glyphs. */
enum class Btn { A, B, X, Y, L, R }
