/*
 * Fills MainActivity's settings field. injectMembers asks the provider for a SettingsRepository on
 * each call and passes it to injectSettings, which writes the field directly.
 */
package app.evterix;

import app.evterix.data.settings.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SettingsRepository> settingsProvider;

  public MainActivity_MembersInjector(Provider<SettingsRepository> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SettingsRepository> settingsProvider) {
    return new MainActivity_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * No null check is made, and the direct write needs the field to stay non-private.
   */
  public static void injectSettings(MainActivity instance, SettingsRepository settings) {
    instance.settings = settings;
  }
}
