/*
 * Builds SettingsViewModel instances from six providers: an Android Context, auth, settings, ROM
 * storage, private storage and profiles. The constructor and create only store the providers. Each
 * get call reads all six and passes them through newInstance to the SettingsViewModel constructor.
 * The provider order, the parameter order of newInstance and the constructor's argument order all
 * match, and they must stay in step if a dependency is added or removed.
 */
package app.evterix.ui.settings;

import android.content.Context;

import app.evterix.data.auth.AuthRepository;
import app.evterix.data.evterix.ProfileRepository;
import app.evterix.data.settings.SettingsRepository;
import app.evterix.shell.PrivateStorage;
import app.evterix.storage.RomStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * The Context comes from the dependency graph like the other dependencies; which Context it is
   * depends on how that graph binds it.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<SettingsRepository> repoProvider;

  private final Provider<RomStorage> storageProvider;

  private final Provider<PrivateStorage> privateStorageProvider;

  private final Provider<ProfileRepository> profilesProvider;

  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<AuthRepository> authProvider, Provider<SettingsRepository> repoProvider,
      Provider<RomStorage> storageProvider, Provider<PrivateStorage> privateStorageProvider,
      Provider<ProfileRepository> profilesProvider) {
    this.contextProvider = contextProvider;
    this.authProvider = authProvider;
    this.repoProvider = repoProvider;
    this.storageProvider = storageProvider;
    this.privateStorageProvider = privateStorageProvider;
    this.profilesProvider = profilesProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All six providers are read on every call, in the order of the fields, before the view model
    // is created. A new SettingsViewModel results each time, even if some of its dependencies are
    // shared.
    return newInstance(contextProvider.get(), authProvider.get(), repoProvider.get(), storageProvider.get(), privateStorageProvider.get(), profilesProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AuthRepository> authProvider, Provider<SettingsRepository> repoProvider,
      Provider<RomStorage> storageProvider, Provider<PrivateStorage> privateStorageProvider,
      Provider<ProfileRepository> profilesProvider) {
    return new SettingsViewModel_Factory(contextProvider, authProvider, repoProvider, storageProvider, privateStorageProvider, profilesProvider);
  }

  /**
   * Builds the view model straight from ready-made dependencies. The argument list follows the
   * SettingsViewModel constructor exactly.
   */
  public static SettingsViewModel newInstance(Context context, AuthRepository auth,
      SettingsRepository repo, RomStorage storage, PrivateStorage privateStorage,
      ProfileRepository profiles) {
    return new SettingsViewModel(context, auth, repo, storage, privateStorage, profiles);
  }
}
