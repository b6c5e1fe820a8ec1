/*
 * Exposes StorageModule's romStorage method as a Dagger factory, resolving the Context provider on
 * each get and passing it to the module singleton.
 */
package app.evterix.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_RomStorageFactory implements Factory<RomStorage> {
  private final Provider<Context> contextProvider;

  public StorageModule_RomStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RomStorage get() {
    return romStorage(contextProvider.get());
  }

  public static StorageModule_RomStorageFactory create(Provider<Context> contextProvider) {
    return new StorageModule_RomStorageFactory(contextProvider);
  }

  public static RomStorage romStorage(Context context) {
    // Throws NullPointerException if the module method returns null, so callers never receive a
    // null RomStorage.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.romStorage(context));
  }
}
