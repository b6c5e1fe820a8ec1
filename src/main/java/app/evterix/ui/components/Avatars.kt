/*
 * Holds the fixed list of builtin avatars and maps a stored avatar string back to its entry. Each
 * entry builds that string from its key, and find reverses it by stripping the prefix and matching
 * the key.
 */
package app.evterix.ui.components

import androidx.compose.ui.graphics.Color

import app.evterix.R

/**
 * The EvteRix builtin avatar pack. Each avatar is a vector [res] drawn over a solid token
 * [background]. The stored `avatarUrl` is "builtin:<key>".
 */
object Avatars {
    data class Def(val key: String, val res: Int, val background: Color, val name: String) {
        val url: String get() = "builtin:$key"
    }

    val all =
        listOf(
            Def("cartridge", R.drawable.avatar_cartridge, Color(0xFF4527A0), "卡带仔"),
            Def("knight", R.drawable.avatar_knight, Color(0xFF37474F), "像素骑士"),
            Def("slime", R.drawable.avatar_slime, Color(0xFF1B5E20), "史莱姆"),
            Def("ghost", R.drawable.avatar_ghost, Color(0xFF4A148C), "小幽灵"),
            Def("mushroom", R.drawable.avatar_mushroom, Color(0xFF00695C), "蘑菇头"),
            Def("cat", R.drawable.avatar_cat, Color(0xFF5D4037), "猫咪玩家"),
            Def("robot", R.drawable.avatar_robot, Color(0xFF0D47A1), "机器人"),
            Def("alien", R.drawable.avatar_alien, Color(0xFF311B92), "外星人"),
            Def("ninja", R.drawable.avatar_ninja, Color(0xFFB71C1C), "忍者"),
        )

    /**
     * removePrefix leaves a string without the prefix unchanged, so a bare key such as "cat" also
     * matches. Null returns null, and if two entries shared a key the first listed would win.
     */
    fun find(avatarUrl: String?): Def? {
        val key = avatarUrl?.removePrefix("builtin:") ?: return null
        return all.firstOrNull { it.key == key }
    }
}
