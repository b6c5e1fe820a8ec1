/*
 * Holds LoginViewModel's class name as a string for the BindsModule lazy key.
 */
package app.evterix.ui.login;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.evterix.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
