/*
 * Calls the Supabase email OTP endpoints. Both calls first normalize and validate the address, and
 * any non-success response becomes an AuthException built by failure. verifyCode also requires a
 * six-digit code before sending it. It then checks the returned session before handing it back.
 */
package app.evterix.data.auth

import app.evterix.data.evterix.EmailCodeRequest
import app.evterix.data.evterix.OtpSession
import app.evterix.data.evterix.SupabaseApi
import app.evterix.data.evterix.VerifyEmailCodeRequest

import javax.inject.Inject

import kotlinx.serialization.json.Json

import retrofit2.Response

class EmailAuthClient @Inject constructor(
    private val api: SupabaseApi,
    private val json: Json
) {
    suspend fun sendCode(rawEmail: String) {
        val email = requireEmail(rawEmail)
        val response = api.sendEmailCode(EmailCodeRequest(email = email, create_user = true))
        if (!response.isSuccessful) throw failure(response)
    }

    suspend fun verifyCode(rawEmail: String, rawCode: String): OtpSession {
        val email = requireEmail(rawEmail)
        val code = rawCode.trim()
        if (!code.matches(Regex("^[0-9]{6}$"))) {
            throw AuthException("请输入 6 位邮箱验证码")
        }
        val response = api.verifyEmailCode(
            VerifyEmailCodeRequest(email = email, token = code, type = "email")
        )
        if (!response.isSuccessful) throw failure(response)
        val session = response.body()
            ?: throw AuthException("登录失败，请重新获取验证码")
        // A missing user email also fails, since null never equals the normalized address; a reply
        // for a different address is rejected too.
        if (session.accessToken.isBlank() || session.refreshToken.isBlank() ||
            session.user.id.isBlank() || session.user.email?.let(EmailAddress::normalize) != email
        ) {
            throw AuthException("登录信息无效，请重新获取验证码")
        }
        return session
    }

    private fun requireEmail(raw: String): String {
        val email = EmailAddress.normalize(raw)
        if (!EmailAddress.isValid(email)) throw AuthException("请输入有效的邮箱地址")
        return email
    }

    private fun failure(response: Response<*>): AuthException {
        val raw = response.errorBody()?.string().orEmpty()
        val error = runCatching { json.decodeFromString<SupabaseAuthError>(raw) }.getOrNull()
        // A header of "7200" becomes 3600 and "0" becomes 1; a missing or non-numeric value gives
        // null, which the 429 case turns into 60.
        val retry = response.headers()["Retry-After"]?.toIntOrNull()?.coerceIn(1, 3600)
        // Branch order matters: a 429 wins over any error code, and known error codes win over the
        // generic 5xx text.
        val message = when {
            response.code() == 429 -> "请求过于频繁，请稍后再试"
            error?.error_code in setOf("otp_expired", "otp_disabled", "invalid_credentials") ->
                "验证码错误或已过期，请重新获取"
            error?.error_code == "email_address_invalid" -> "请输入有效的邮箱地址"
            error?.error_code in setOf("email_address_not_authorized", "email_provider_disabled", "signup_disabled") ->
                "邮箱登录暂未开放，请联系管理员"
            response.code() >= 500 -> "邮件服务暂时不可用，请稍后再试"
            else -> "验证失败，请检查邮箱和验证码后重试"
        }
        // Only rate-limited responses carry a retry delay; every other failure passes null.
        return AuthException(message, if (response.code() == 429) retry ?: 60 else null)
    }
}
