/*
 * Defines the app's dependency-injection component tree and the modules that link each parent to
 * its child's builder. SingletonC is the root, and its builder modules make ActivityRetainedC and
 * ServiceC its children. ActivityRetainedC owns ActivityC and ViewModelC, ActivityC owns FragmentC
 * and ViewC, and FragmentC owns ViewWithFragmentC. Each parent also implements an entry-point
 * interface that exposes its child's builder to the matching Hilt component manager. A child sees
 * every binding of its ancestors, so app-wide bindings reach activities, view models and services.
 */
package app.evterix;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import app.evterix.di.AppModule;
import app.evterix.download.DownloadWorker_HiltModule;
import app.evterix.storage.StorageModule;
import app.evterix.sync.PlaySessionService_GeneratedInjector;
import app.evterix.ui.RootViewModel_HiltModules;
import app.evterix.ui.downloads.DownloadsViewModel_HiltModules;
import app.evterix.ui.library.LibraryViewModel_HiltModules;
import app.evterix.ui.login.LoginViewModel_HiltModules;
import app.evterix.ui.settings.SettingsViewModel_HiltModules;
import app.evterix.ui.store.FirmwareViewModel_HiltModules;
import app.evterix.ui.store.PlatformsViewModel_HiltModules;
import app.evterix.ui.store.RomDetailViewModel_HiltModules;
import app.evterix.ui.store.RomsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class RetroApp_HiltComponents {
  /**
   * The private constructor stops outside code from creating the outer class, which only groups
   * the nested types.
   */
  private RetroApp_HiltComponents() {
  }

  /**
   * Leaf under FragmentC with no modules and no scope, so it only sees bindings from FragmentC and
   * its ancestors.
   */
  @Subcomponent
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * The builder's methods come from the Hilt builder interface it extends, and
     * ViewWithFragmentCBuilderModule binds that interface to this type.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC. Its one module makes ViewWithFragmentC its child, and the entry points it
   * implements expose that builder and the fragment's default view model factories.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC with no modules, so views built through it see activity-level and higher
   * bindings but nothing from FragmentC.
   */
  @Subcomponent
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC, where view model instances are built. It holds one BindsModule for
   * each of the nine injectable view models, and the matching KeyModules sit in ActivityRetainedC.
   * A new view model needs its modules added in both places to be wired like the others.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          DownloadsViewModel_HiltModules.BindsModule.class,
          FirmwareViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          PlatformsViewModel_HiltModules.BindsModule.class,
          RomDetailViewModel_HiltModules.BindsModule.class,
          RomsViewModel_HiltModules.BindsModule.class,
          RootViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class
      }
  )
  public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC. Because it implements MainActivity_GeneratedInjector,
   * MainActivity's fields are filled here, with access to activity, retained and singleton
   * bindings. FragmentCBuilderModule and ViewCBuilderModule make FragmentC and ViewC its children,
   * and two of its entry points expose their builders.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public static abstract class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of SingletonC. Its ActivityRetainedScoped annotation gives scoped bindings one instance
   * per component instance. Its builder modules make ActivityC and ViewModelC its children, it
   * takes in the saved-state and lifecycle wrapper modules, and it carries the nine KeyModules
   * that pair with ViewModelC's BindsModules.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_SavedStateHandleModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          DownloadsViewModel_HiltModules.KeyModule.class,
          FirmwareViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          PlatformsViewModel_HiltModules.KeyModule.class,
          RomDetailViewModel_HiltModules.KeyModule.class,
          RomsViewModel_HiltModules.KeyModule.class,
          RootViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC with no modules. It implements PlaySessionService_GeneratedInjector, so
   * that service's fields can only come from singleton-level bindings.
   */
  @Subcomponent
  public static abstract class ServiceC implements PlaySessionService_GeneratedInjector,
      ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root component. Its Singleton annotation makes singleton-scoped bindings one instance per
   * component. Its modules bring in the application context, AppModule, StorageModule, the worker
   * factory and DownloadWorker modules, and the builder modules for its two children. RetroApp is
   * injected from here.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          AppModule.class,
          DownloadWorker_HiltModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          StorageModule.class
      }
  )
  @Singleton
  public static abstract class SingletonC implements RetroApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  /**
   * The builder modules below share one pattern. Their subcomponents attribute makes the named
   * component a child of whichever component installs the module. Their single Binds method lets
   * callers ask for Hilt's generic builder type and get this component's builder.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  static interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  static interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  static interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  static interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  static interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * SingletonC installs this module, so ActivityRetainedC sits directly under the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  static interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * SingletonC installs this module, so ServiceC sits under the root rather than under any
   * activity component.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  static interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
