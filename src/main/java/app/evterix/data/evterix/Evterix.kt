package app.evterix.data.evterix

import app.evterix.BuildConfig
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

object Evterix {
    const val KEY = BuildConfig.SUPABASE_KEY
    const val SAVE_SYNC = false

    const val ACCOUNT = "https://portal.example/"

    val supabaseUrl: HttpUrl = BuildConfig.SUPABASE_URL.trimEnd('/').let {
        "$it/".toHttpUrl()
    }

    val gatewayUrl: HttpUrl = BuildConfig.GATEWAY_URL.trimEnd('/').let {
        "$it/".toHttpUrl()
    }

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
