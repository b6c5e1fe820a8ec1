/*
 * Declares the one method that fills a RetroApp's fields; SingletonC implements it.
 */
package app.evterix;

public interface RetroApp_GeneratedInjector {
  void injectRetroApp(RetroApp retroApp);
}
