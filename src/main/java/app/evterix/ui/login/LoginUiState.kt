package app.evterix.ui.login

/**
 * Defaults form the initial state: empty fields, no code sent, no cooldown.
 */
data class LoginUiState(
    val email: String = "",
    val code: String = "",
    val codeSent: Boolean = false,
    val resendIn: Int = 0, // cooldown antes de permitir reenviar el código
    val busy: Boolean = false, // operación en curso
    val error: String? = null,
)
