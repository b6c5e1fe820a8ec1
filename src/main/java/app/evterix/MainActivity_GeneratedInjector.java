/*
 * Declares the injection method that ActivityC implements to fill a MainActivity's fields.
 */
package app.evterix;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
