/*
 * Drives the email-code login through one LoginUiState flow. The screen pushes field edits;
 * sendCode and verify launch AuthRepository calls; one countdown job lowers resendIn once a
 * second. busy blocks a second request while one is running, and a resendIn above zero blocks
 * resending.
 */
package app.evterix.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evterix.data.auth.AuthException
import app.evterix.data.auth.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 邮箱验证码登录：先发验证码（带重发倒计时），再校验验证码；格式校验由 EmailAuthClient 负责。 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * At most one countdown runs: startCountdown cancels the previous job before starting, and a
     * successful verify cancels it.
     */
    private var countdown: Job? = null

    fun onEmail(value: String) = _state.update { it.copy(email = value, error = null) }

    fun onCode(value: String) = _state.update { it.copy(code = value, error = null) }

    fun sendCode() {
        // The email is taken from this snapshot, so edits made while the request is running are
        // not sent.
        val s = _state.value
        if (s.busy || s.resendIn > 0) return
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                auth.sendCode(s.email)
                _state.update { it.copy(busy = false, codeSent = true) }
                // Started only after the code has been sent. A failure starts a countdown only
                // when it is an AuthException that carries retryAfterSeconds.
                startCountdown(RESEND_SECONDS)
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    fun verify() {
        val s = _state.value
        if (s.busy) return
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                auth.verifyCode(s.email, s.code)
                // Signed in: the root leaves this screen. Only the address is kept for the next login.
                countdown?.cancel()
                _state.value = LoginUiState(email = s.email)
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /**
     * Returns to the address step but keeps the email and any running countdown, so resending
     * stays blocked until resendIn reaches zero.
     */
    fun changeEmail() = _state.update { it.copy(codeSent = false, code = "", error = null) }

    private fun fail(e: Exception) {
        // Rethrown so that cancelling viewModelScope ends the coroutine and does not show an
        // error.
        if (e is CancellationException) throw e
        // An IOException gets a fixed network message. Any other error shows its message, or its
        // class name when the message is null.
        val message = when (e) {
            is IOException -> "网络连接失败，请稍后再试"
            else -> e.message ?: e.javaClass.simpleName
        }
        _state.update { it.copy(busy = false, error = message) }
        (e as? AuthException)?.retryAfterSeconds?.let { startCountdown(it) }
    }

    private fun startCountdown(seconds: Int) {
        countdown?.cancel()
        countdown = viewModelScope.launch {
            // For 60 this sets resendIn to 60, 59 and so on down to 1, a second apart, then 0,
            // which unlocks resending about 60 s after the start.
            for (left in seconds downTo 1) {
                _state.update { it.copy(resendIn = left) }
                delay(1_000)
            }
            _state.update { it.copy(resendIn = 0) }
        }
    }

    private companion object {
        const val RESEND_SECONDS = 60
    }
}
