/*
 * Obtains the InstalledRomDao from an AppDatabase by calling AppModule.INSTANCE.installedRomDao.
 * get() resolves the database from its provider first, so the database must be available before
 * any DAO can be handed out.
 */
package app.evterix.di;

import app.evterix.data.local.AppDatabase;
import app.evterix.data.local.InstalledRomDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_InstalledRomDaoFactory implements Factory<InstalledRomDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_InstalledRomDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public InstalledRomDao get() {
    return installedRomDao(dbProvider.get());
  }

  public static AppModule_InstalledRomDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_InstalledRomDaoFactory(dbProvider);
  }

  public static InstalledRomDao installedRomDao(AppDatabase db) {
    // A null result from the module stops here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.installedRomDao(db));
  }
}
