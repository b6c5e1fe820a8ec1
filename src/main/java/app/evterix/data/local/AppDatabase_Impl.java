package app.evterix.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for {@link AppDatabase}, schema version 3: the installed_roms table that
 * {@link InstalledRom} describes and MIGRATION_1_2 / MIGRATION_2_3 arrive at.
 * Room.databaseBuilder finds this class by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile InstalledRomDao _installedRomDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `installed_roms` (`serverUrl` TEXT NOT NULL, `romId` INTEGER NOT NULL, `platformId` INTEGER NOT NULL, `platformSlug` TEXT NOT NULL, `platformName` TEXT NOT NULL, `name` TEXT NOT NULL, `launchPath` TEXT NOT NULL, `launchUri` TEXT, `installPath` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `coverUrl` TEXT, `summary` TEXT, `regions` TEXT, `installedAt` INTEGER NOT NULL, `lastPlayedAt` INTEGER, `playSeconds` INTEGER NOT NULL, `titleId` TEXT, `steamId` INTEGER, PRIMARY KEY(`serverUrl`, `romId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '33dc627e7e804a52c9b6a276bfb47fa8')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `installed_roms`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // After the migrations the table must have exactly the entity's columns, types, nullness
        // and primary key, or Room refuses to open the database.
        final HashMap<String, TableInfo.Column> _columnsInstalledRoms = new HashMap<String, TableInfo.Column>(18);
        _columnsInstalledRoms.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("romId", new TableInfo.Column("romId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("platformId", new TableInfo.Column("platformId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("platformSlug", new TableInfo.Column("platformSlug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("platformName", new TableInfo.Column("platformName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("launchPath", new TableInfo.Column("launchPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("launchUri", new TableInfo.Column("launchUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("installPath", new TableInfo.Column("installPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("sizeBytes", new TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("regions", new TableInfo.Column("regions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("installedAt", new TableInfo.Column("installedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("lastPlayedAt", new TableInfo.Column("lastPlayedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("playSeconds", new TableInfo.Column("playSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("titleId", new TableInfo.Column("titleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledRoms.put("steamId", new TableInfo.Column("steamId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstalledRoms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstalledRoms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstalledRoms = new TableInfo("installed_roms", _columnsInstalledRoms, _foreignKeysInstalledRoms, _indicesInstalledRoms);
        final TableInfo _existingInstalledRoms = TableInfo.read(db, "installed_roms");
        if (!_infoInstalledRoms.equals(_existingInstalledRoms)) {
          return new RoomOpenHelper.ValidationResult(false, "installed_roms(app.evterix.data.local.InstalledRom).\n"
                  + " Expected:\n" + _infoInstalledRoms + "\n"
                  + " Found:\n" + _existingInstalledRoms);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "33dc627e7e804a52c9b6a276bfb47fa8", "33dc627e7e804a52c9b6a276bfb47fa8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "installed_roms");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `installed_roms`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(InstalledRomDao.class, InstalledRomDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public InstalledRomDao installedRoms() {
    if (_installedRomDao != null) {
      return _installedRomDao;
    } else {
      synchronized(this) {
        if(_installedRomDao == null) {
          _installedRomDao = new InstalledRomDao_Impl(this);
        }
        return _installedRomDao;
      }
    }
  }
}
