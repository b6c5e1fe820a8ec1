package app.evterix.ui.store

/** The geometry of one slot: rotation, offset, scale and alpha. */
internal class FanSlot(val rotation: Float, val x: Float, val y: Float, val scale: Float, val alpha: Float)
