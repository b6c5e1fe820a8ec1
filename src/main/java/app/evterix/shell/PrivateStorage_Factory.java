/*
 * Supplies PrivateStorage through its no-argument constructor. create always returns one shared
 * factory, while get makes a new PrivateStorage on every call.
 */
package app.evterix.shell;

import dagger.internal.Factory;

public final class PrivateStorage_Factory implements Factory<PrivateStorage> {
  @Override
  public PrivateStorage get() {
    return newInstance();
  }

  public static PrivateStorage_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PrivateStorage newInstance() {
    return new PrivateStorage();
  }

  /**
   * The holder class is initialised on first use of create, so the shared factory is built lazily
   * and only once.
   */
  private static final class InstanceHolder {
    private static final PrivateStorage_Factory INSTANCE = new PrivateStorage_Factory();
  }
}
