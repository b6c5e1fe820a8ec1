/*
 * A Dagger factory for Json. Each get() calls AppModule.json() again, and a null result throws
 * from checkNotNullFromProvides.
 */
package app.evterix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class AppModule_JsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return json();
  }

  public static AppModule_JsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Json json() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.json());
  }

  /**
   * The factory holds no state, so a single instance, built on the first create() under class
   * initialisation, serves every call.
   */
  private static final class InstanceHolder {
    private static final AppModule_JsonFactory INSTANCE = new AppModule_JsonFactory();
  }
}
