/*
 * Creates DownloadErrors through its no-argument constructor, and get() makes a new one on each
 * call.
 */
package app.evterix.download;

import dagger.internal.Factory;

public final class DownloadErrors_Factory implements Factory<DownloadErrors> {
  @Override
  public DownloadErrors get() {
    return newInstance();
  }

  public static DownloadErrors_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DownloadErrors newInstance() {
    return new DownloadErrors();
  }

  /**
   * The JVM initializes this holder class on the first create() call, so only one factory object
   * ever exists and no locking is needed.
   */
  private static final class InstanceHolder {
    private static final DownloadErrors_Factory INSTANCE = new DownloadErrors_Factory();
  }
}
