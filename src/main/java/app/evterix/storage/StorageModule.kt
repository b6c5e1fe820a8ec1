/*
 * Supplies the app's RomStorage binding: a SharedRomStorage built from the application context.
 */
package app.evterix.storage

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
object StorageModule {

  /**
   * Singleton scope gives every injection site the same instance.
   */
  @Provides
  @Singleton
  fun romStorage(@ApplicationContext context: Context): RomStorage =
    SharedRomStorage(context)
}
