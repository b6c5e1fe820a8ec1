/*
 * Provides the OkHttpClient by passing a SessionStore and a Json to AppModule.INSTANCE.okHttp.
 * Requests for an unqualified OkHttpClient, such as those in the GatewayApi and SupabaseApi
 * factories, are served by this binding, so whatever the module configures applies to those APIs
 * too.
 */
package app.evterix.di;

import app.evterix.data.auth.SessionStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class AppModule_OkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<SessionStore> sessionsProvider;

  private final Provider<Json> jsonProvider;

  public AppModule_OkHttpFactory(Provider<SessionStore> sessionsProvider,
      Provider<Json> jsonProvider) {
    this.sessionsProvider = sessionsProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public OkHttpClient get() {
    return okHttp(sessionsProvider.get(), jsonProvider.get());
  }

  public static AppModule_OkHttpFactory create(Provider<SessionStore> sessionsProvider,
      Provider<Json> jsonProvider) {
    return new AppModule_OkHttpFactory(sessionsProvider, jsonProvider);
  }

  public static OkHttpClient okHttp(SessionStore sessions, Json json) {
    // If the module returns null, this throws a NullPointerException instead of handing null to
    // the client's users.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.okHttp(sessions, json));
  }
}
