package app.evterix.data.auth

import android.content.Context
import app.evterix.Stands
import app.evterix.di.AppModule
import app.evterix.eventually
import kotlinx.coroutines.runBlocking

/** The auth classes joined as AppModule joins them, on their own SessionStore, with no screen making requests. */
class AuthStack(context: Context) {
    val json = AppModule.json()
    val store = SessionStore(context, json).also { s -> eventually<SessionState> { s.state.value.takeIf { it != SessionState.Loading } } }
    val client = AppModule.okHttp(store, json)
    val api = AppModule.supabaseApi(client, json)
    val auth = AuthRepository(api, store, EmailAuthClient(api, json), json)

    fun signIn(email: String): Session = runBlocking {
        auth.sendCode(email)
        auth.verifyCode(email, Stands.supabase.lastCode(email)!!)
        store.current!!
    }
}
