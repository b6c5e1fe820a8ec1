/*
 * Supplies PlatformProfiles by handing a Context from its provider to
 * AppModule.INSTANCE.platformProfiles. The static platformProfiles method can also be called
 * directly with a Context.
 */
package app.evterix.di;

import android.content.Context;

import app.evterix.launcher.PlatformProfiles;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_PlatformProfilesFactory implements Factory<PlatformProfiles> {
  private final Provider<Context> contextProvider;

  public AppModule_PlatformProfilesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlatformProfiles get() {
    return platformProfiles(contextProvider.get());
  }

  public static AppModule_PlatformProfilesFactory create(Provider<Context> contextProvider) {
    return new AppModule_PlatformProfilesFactory(contextProvider);
  }

  public static PlatformProfiles platformProfiles(Context context) {
    // Fails with a NullPointerException if the module returns null, rather than passing null on to
    // the class that injects it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.platformProfiles(context));
  }
}
