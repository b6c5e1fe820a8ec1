package app.evterix.data.evterix

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

object Evterix {
    const val KEY = ""
    const val SAVE_SYNC = false

    const val ACCOUNT = "https://portal.example/"

    private val supabaseUrl: HttpUrl = "".trimEnd('/').let {
        "$it/".toHttpUrl()
    }

    private val gatewayUrl: HttpUrl = "https://api.portal.example".trimEnd('/').let {
        "$it/".toHttpUrl()
    }

    fun getSupabaseUrl(): HttpUrl = supabaseUrl
    fun getGatewayUrl(): HttpUrl = gatewayUrl

    /** Game cover image URL — full size when `large`, else the small variant. */
    fun coverUrl(gameId: Int, large: Boolean): String =
        gatewayUrl.resolve("v1/media/games/$gameId/cover${if (large) "" else "?size=s"}").toString()

    /** Platform logo URL. */
    fun platformLogoUrl(slug: String): String =
        gatewayUrl.resolve("v1/media/platforms/$slug/logo").toString()

    /** An absolute URL on the gateway for [url], which may be a bare path. */
    fun gatewayLink(url: String): String =
        if (url.startsWith("http")) url else gatewayUrl.resolve(url.removePrefix("/"))!!.toString()

    /** True when both URLs share scheme, host and port. */
    fun sameOrigin(a: HttpUrl, b: HttpUrl): Boolean =
        a.scheme == b.scheme && a.host == b.host && a.port == b.port
}
