/*
 * Signs users in by email code, registers the device, deletes the account and logs out, storing
 * every resulting session in SessionStore and re-exposing its flows. verifyCode relies on
 * EmailAuthClient for all checks, then saves the tokens as a new Session. registerDevice and
 * logout act on whichever session is current when they run. deleteAccount logs out only after the
 * server reports success.
 */
package app.evterix.data.auth

import app.evterix.BuildConfig
import app.evterix.data.evterix.ApiErrorBody
import app.evterix.data.evterix.DeleteAccountRequest
import app.evterix.data.evterix.SupabaseApi

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json

/**
 * 认证仓库：邮箱验证码登录、设备注册、注销账号与登出，会话统一写入 SessionStore。
 */
@Singleton
class AuthRepository @Inject constructor(
    private val supabase: SupabaseApi,
    private val store: SessionStore,
    private val emailAuth: EmailAuthClient,
    private val json: Json
) {
    val state: StateFlow<SessionState> = store.state

    /** 全部已登录账号（多账号切换）。 */
    val accounts: StateFlow<Accounts> = store.accounts

    suspend fun sendCode(email: String) = emailAuth.sendCode(email)
    /**
     * Any AuthException from EmailAuthClient propagates before save, so nothing is stored for a
     * rejected code.
     */
    suspend fun verifyCode(email: String, code: String) {
        val otp = emailAuth.verifyCode(email, code)
        store.save(
            Session(
                serverUrl = BuildConfig.SAVE_SERVER_URL,
                accessToken = otp.accessToken,
                refreshToken = otp.refreshToken,
                username = otp.user.email ?: EmailAddress.normalize(email),
                userId = otp.user.id
            )
        )
    }

    /**
     * 向后端注册本设备，并把返回的 device_id 写回当前会话。
     */
    suspend fun registerDevice() {
        // Captured before the network call so the reply can be matched to the account that asked;
        // with no current session nothing is registered.
        val session = store.current ?: return
        val id = supabase.registerDevice(
            app.evterix.data.evterix.RegisterDeviceRequest(
                clientDeviceId = store.deviceIdentifier(),
                name = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}".trim(),
                model = android.os.Build.MODEL,
                os = "android ${android.os.Build.VERSION.RELEASE}",
                appVersion = BuildConfig.VERSION_NAME,
                channel = BuildConfig.FLAVOR
            )
        )
        // 注册耗时事件不能用云端 device_id 覆盖已切换账号。
        val current = store.current ?: return
        val sameAccount = current.accessToken == session.accessToken
        val sameUserId = current.userId == session.userId
        // Saves only if the now-current session still shares the token or user id with the
        // captured one and the id differs; e.g. after switching to another user mid-request both
        // checks fail and the id is dropped.
        if ((!sameAccount && !sameUserId) || current.deviceId == id) return
        store.save(current.copy(deviceId = id))
    }

    /**
     * 删除云端账号，成功后登出当前会话。
     */
    suspend fun deleteAccount() {
        val response = supabase.deleteAccount(DeleteAccountRequest("DELETE"))
        if (!response.isSuccessful) {
            // Uses the server's error message when the body parses and the message is non-blank;
            // otherwise, e.g. a 500 with an empty body, the text reports HTTP 500.
            val message = runCatching {
                json.decodeFromString(
                    ApiErrorBody.serializer(),
                    response.errorBody()?.string().orEmpty()
                ).error
            }.getOrNull()?.message?.takeIf { it.isNotBlank() }
                ?: "注销失败（HTTP ${response.code()}）"
            throw AuthException(message)
        }
        logout()
    }

    /**
     * Removal is keyed by the current session's serverUrl; with no current session nothing
     * happens.
     */
    suspend fun logout() {
        // 只移除当前账号。
        store.current?.let { store.remove(it.serverUrl) }
    }
}
