/*
 * Fills the events field of an existing PlaySessionService from a UsageEvents provider. The
 * provider is resolved once per injectMembers call.
 */
package app.evterix.sync;

import app.evterix.data.evterix.UsageEvents;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaySessionService_MembersInjector implements MembersInjector<PlaySessionService> {
  private final Provider<UsageEvents> eventsProvider;

  public PlaySessionService_MembersInjector(Provider<UsageEvents> eventsProvider) {
    this.eventsProvider = eventsProvider;
  }

  public static MembersInjector<PlaySessionService> create(Provider<UsageEvents> eventsProvider) {
    return new PlaySessionService_MembersInjector(eventsProvider);
  }

  @Override
  public void injectMembers(PlaySessionService instance) {
    injectEvents(instance, eventsProvider.get());
  }

  public static void injectEvents(PlaySessionService instance, UsageEvents events) {
    // This is a direct field assignment, so events must stay non-private and visible within this
    // package.
    instance.events = events;
  }
}
