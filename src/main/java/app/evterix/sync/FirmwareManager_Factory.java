/*
 * Creates FirmwareManager from a GatewayApi provider and an OkHttpClient provider. get resolves
 * both and passes them through newInstance to the constructor, producing a new manager on each
 * call.
 */
package app.evterix.sync;

import app.evterix.data.evterix.GatewayApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class FirmwareManager_Factory implements Factory<FirmwareManager> {
  private final Provider<GatewayApi> gatewayProvider;

  private final Provider<OkHttpClient> clientProvider;

  public FirmwareManager_Factory(Provider<GatewayApi> gatewayProvider,
      Provider<OkHttpClient> clientProvider) {
    this.gatewayProvider = gatewayProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public FirmwareManager get() {
    return newInstance(gatewayProvider.get(), clientProvider.get());
  }

  public static FirmwareManager_Factory create(Provider<GatewayApi> gatewayProvider,
      Provider<OkHttpClient> clientProvider) {
    return new FirmwareManager_Factory(gatewayProvider, clientProvider);
  }

  /**
   * Usable without Dagger when a gateway and an HTTP client are already at hand. The gateway comes
   * first, matching the constructor.
   */
  public static FirmwareManager newInstance(GatewayApi gateway, OkHttpClient client) {
    return new FirmwareManager(gateway, client);
  }
}
