/*
 * Exposes AppModule.gatewayApi as a factory of GatewayApi. get() resolves an OkHttpClient and a
 * Json, and the static gatewayApi method forwards both to the singleton AppModule.INSTANCE.
 */
package app.evterix.di;

import app.evterix.data.evterix.GatewayApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class AppModule_GatewayApiFactory implements Factory<GatewayApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public AppModule_GatewayApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public GatewayApi get() {
    return gatewayApi(clientProvider.get(), jsonProvider.get());
  }

  public static AppModule_GatewayApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new AppModule_GatewayApiFactory(clientProvider, jsonProvider);
  }

  public static GatewayApi gatewayApi(OkHttpClient client, Json json) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null GatewayApi fails here and never reaches the class that injects it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.gatewayApi(client, json));
  }
}
