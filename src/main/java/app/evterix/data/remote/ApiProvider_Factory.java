/*
 * Builds ApiProvider objects for the dependency graph. get() takes one OkHttpClient and one Json
 * from the stored providers at call time and passes them to newInstance, which calls the
 * constructor. create() wraps the two providers into a factory, and newInstance also lets a caller
 * pass both values directly.
 */
package app.evterix.data.remote;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class ApiProvider_Factory implements Factory<ApiProvider> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public ApiProvider_Factory(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ApiProvider get() {
    return newInstance(clientProvider.get(), jsonProvider.get());
  }

  public static ApiProvider_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new ApiProvider_Factory(clientProvider, jsonProvider);
  }

  public static ApiProvider newInstance(OkHttpClient client, Json json) {
    return new ApiProvider(client, json);
  }
}
