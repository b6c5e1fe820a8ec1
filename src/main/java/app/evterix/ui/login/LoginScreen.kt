/*
 * Renders an e-mail sign-in screen in two phases: the user first enters an address to request a
 * code, then enters a six-digit code. LoginScreen collects the view model's state and lays out an
 * optional brand column beside the form, over a backdrop of two radial glows. Form reads that same
 * state and routes every edit and button back to the view model's methods. The codeSent flag
 * switches the single text field's value, handler, keyboard, filter and length limit, and restarts
 * a focus loop. An open keyboard hides the brand and compacts the form.
 */
package app.evterix.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evterix.R
import app.evterix.data.auth.EmailAddress
import app.evterix.ui.components.DpadTextField
import app.evterix.ui.components.Pill
import app.evterix.ui.components.isWideScreen
import app.evterix.ui.components.liquidGlass
import app.evterix.ui.theme.Surfaces
import kotlinx.coroutines.delay

@Composable
fun LoginScreen(vm: LoginViewModel = hiltViewModel()) {
    // State is collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the whole screen, including Form.
    val s by vm.state.collectAsStateWithLifecycle()
    // Ambient backdrop: two faint radial glows behind the panel.
    val accent = MaterialTheme.colorScheme.primary
    Box(
        Modifier
            .fillMaxSize()
            .drawBehind {
                // The gradient uses the same center and radius as the circle, so the glow fades to
                // transparent exactly at its rim. For example, with a width of 1000 px it is
                // centred at (100, 0) with radius 700.
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(accent.copy(alpha = 0.4f), Color.Transparent),
                        center = Offset(size.width * 0.1f, 0f), radius = size.width * 0.7f,
                    ),
                    radius = size.width * 0.7f, center = Offset(size.width * 0.1f, 0f),
                )
                // A second glow sits at the bottom-right corner with a radius of 55% of the width,
                // so a 1000 px wide screen gets a 550 px glow.
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(Color(0xFFFF6B8B).copy(alpha = 0.16f), Color.Transparent),
                        center = Offset(size.width, size.height), radius = size.width * 0.55f,
                    ),
                    radius = size.width * 0.55f, center = Offset(size.width, size.height),
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Wide screens show the brand beside the card; with the IME open the
        // layout turns compact and the brand is hidden.
        val compact = WindowInsets.isImeVisible
        // The wide flag sets the outer padding and gaps, and decides whether the brand column gets
        // a weight.
        val wide = isWideScreen()
        Row(
            modifier = Modifier.fillMaxSize()
                .padding(horizontal = if (wide) 56.dp else 24.dp, vertical = if (compact) 12.dp else 32.dp),
            horizontalArrangement = Arrangement.spacedBy(if (wide) 48.dp else 24.dp, Alignment.CenterHorizontally),
            verticalAlignment = if (compact) Alignment.Top else Alignment.CenterVertically,
        ) {
            // On wide screens the brand and the form both take weight 1f and split the free width.
            // On narrow screens the brand keeps its own intrinsic width.
            if (!compact) Brand(if (wide) Modifier.weight(1f) else Modifier)
            // The form is allowed a wider cap when compact (720 dp versus 560 dp), since the brand
            // is hidden then.
            Form(
                s = s, vm = vm, compact = compact,
                modifier = Modifier.weight(1f).widthIn(max = if (compact) 720.dp else 560.dp),
            )
        }
    }
}

/**
 * Brand is static: a logo, two name lines and a tagline, with no state or callbacks. The image has
 * a null content description, so accessibility services skip it.
 */
@Composable
private fun Brand(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_logo),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
        Spacer(Modifier.height(20.dp))
        // The brand name is 1.3 times displaySmall, so a 36sp displaySmall gives 46.8sp.
        Text(
            stringResource(R.string.brand_name_zh),
            style = MaterialTheme.typography.displaySmall.copy(
                fontSize = MaterialTheme.typography.displaySmall.fontSize * 1.3f,
            ),
        )
        Text(
            stringResource(R.string.brand_name),
            color = Surfaces.textDim,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(14.dp))
        Text(
            stringResource(R.string.login_tagline),
            color = Surfaces.textDim,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
private fun Form(
    s: LoginUiState,
    vm: LoginViewModel,
    modifier: Modifier,
    compact: Boolean = false,
) {
    // One requester is kept across recompositions and attached to the single field in both phases.
    val focus = remember { FocusRequester() }
    // After each phase change, keep requesting focus for the field until it
    // reports having focus.
    var focusDone by remember(s.codeSent) { mutableStateOf(false) }
    // This effect is keyed on codeSent, as is the remembered focusDone flag. A phase flip
    // therefore cancels the old loop, resets the flag and starts a fresh loop. The loop makes at
    // most 80 tries, 60 ms apart, for about 4.8 s in total.
    LaunchedEffect(s.codeSent) {
        repeat(80) {  // up to 80 attempts, 60 ms apart
            // The flag is checked before each delay, so the loop exits as soon as onFocusChanged
            // reports focus. The first request comes after 60 ms.
            if (focusDone) return@LaunchedEffect
            delay(60)
            // requestFocus throws while the requester is not yet attached to a laid-out node.
            // runCatching swallows that error so the next iteration can try again.
            runCatching { focus.requestFocus() }
        }
    }
    // In compact mode the card scrolls, so its content stays reachable above the keyboard.
    // Scrolling is applied before padding, so the padding scrolls along with the content.
    Column(
        modifier
            .liquidGlass(RoundedCornerShape(28.dp), tint = Color.White.copy(alpha = 0.07f))
            .then(if (compact) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(if (compact) 18.dp else 28.dp),
        verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title and subtitle appear only when not compact. In the code phase the subtitle
        // formats the entered e-mail into its text.
        if (!compact) {
            Text(stringResource(R.string.login_title), style = MaterialTheme.typography.headlineMedium)
            Text(
                if (s.codeSent) stringResource(R.string.login_code_sent_to, s.email)
                else stringResource(R.string.login_subtitle),
                color = Surfaces.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(2.dp))
        }

        // Inline [field + submit] row.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Bottom) {
            // The weighted box gives the field all the row width the pill leaves over.
            Box(Modifier.weight(1f)) {
                // The same field instance serves both phases, so the requester and the focusDone
                // hook stay attached. The IME action calls the same method as the phase's main
                // pill. The digit filter is remembered only inside the code branch, and the length
                // limit is 6 for the code and 254 for the e-mail.
                DpadTextField(
                    value = if (s.codeSent) s.code else s.email,
                    onValueChange = if (s.codeSent) vm::onCode else vm::onEmail,
                    label = stringResource(if (s.codeSent) R.string.login_code else R.string.login_email),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (s.codeSent) KeyboardType.Number else KeyboardType.Email,
                        imeAction = if (s.codeSent) ImeAction.Done else ImeAction.Send,
                    ),
                    onDone = if (s.codeSent) vm::verify else vm::sendCode,
                    // Digits only for the code.
                    charFilter = if (s.codeSent) remember { { c: Char -> c in '0'..'9' } } else null,
                    maxLength = if (s.codeSent) 6 else 254,
                    enabled = !s.busy,
                    modifier = Modifier.fillMaxWidth().focusRequester(focus)
                        .onFocusChanged { if (it.hasFocus) focusDone = true },
                )
            }
            // Submit stays disabled until the code is exactly 6 characters long and no request is
            // running.
            if (s.codeSent) {
                Pill(
                    label = stringResource(R.string.login_submit),
                    icon = Icons.AutoMirrored.Filled.Login,
                    onClick = vm::verify,
                    primary = true,
                    enabled = !s.busy && s.code.length == 6,
                )
            } else {
                // While resendIn is positive, the label shows the countdown and the pill stays
                // disabled. For example, resendIn = 42 shows the resend text with 42. At zero it
                // needs a valid address and no running request.
                Pill(
                    label = if (s.resendIn > 0) stringResource(R.string.login_resend, s.resendIn)
                    else stringResource(R.string.login_get_code),
                    icon = Icons.Default.Email,
                    onClick = vm::sendCode,
                    primary = true,
                    enabled = !s.busy && s.resendIn == 0 && EmailAddress.isValid(s.email),
                )
            }
        }

        // This second row exists only in the code phase. From here the user can go back to edit
        // the address or ask for another code.
        if (s.codeSent) {
            // Change the e-mail address or resend the code.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Pill(
                    label = stringResource(R.string.login_change_email),
                    icon = Icons.Default.Edit,
                    onClick = vm::changeEmail,
                )
                // Resending calls sendCode under the same countdown rule as the first-phase pill,
                // but without the e-mail validity check.
                Pill(
                    label = if (s.resendIn > 0) stringResource(R.string.login_resend, s.resendIn)
                    else stringResource(R.string.login_resend_now),
                    icon = Icons.Default.Email,
                    onClick = vm::sendCode,
                    enabled = !s.busy && s.resendIn == 0,
                )
            }
        }

        // The spinner shows while busy, which is also when the field and every state-gated pill
        // are disabled.
        if (s.busy) {
            CircularProgressIndicator(
                Modifier.size(28.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp,
            )
        }
        // Any non-null error is shown in the error colour at the bottom of the card. It stays
        // there until a new state clears it.
        s.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
