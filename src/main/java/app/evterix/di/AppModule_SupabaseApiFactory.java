/*
 * Supplies SupabaseApi the same way the GatewayApi factory supplies its API. get() resolves an
 * OkHttpClient and a Json, and the static supabaseApi method passes both to AppModule.INSTANCE.
 */
package app.evterix.di;

import app.evterix.data.evterix.SupabaseApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class AppModule_SupabaseApiFactory implements Factory<SupabaseApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public AppModule_SupabaseApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public SupabaseApi get() {
    return supabaseApi(clientProvider.get(), jsonProvider.get());
  }

  public static AppModule_SupabaseApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new AppModule_SupabaseApiFactory(clientProvider, jsonProvider);
  }

  public static SupabaseApi supabaseApi(OkHttpClient client, Json json) {
    // get() delegates here on every call, so the null check runs each time. A null from the module
    // becomes a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.supabaseApi(client, json));
  }
}
