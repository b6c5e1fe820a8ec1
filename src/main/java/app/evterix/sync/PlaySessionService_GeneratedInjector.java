/*
 * Declares the hook that injects dependencies into a PlaySessionService.
 */
package app.evterix.sync;

public interface PlaySessionService_GeneratedInjector {
  void injectPlaySessionService(PlaySessionService playSessionService);
}
