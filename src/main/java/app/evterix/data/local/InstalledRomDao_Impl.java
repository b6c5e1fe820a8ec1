/*
 * Stores and reads rows of the installed_roms table, where each row is identified by the pair
 * serverUrl and romId, on the one RoomDatabase passed to the constructor. Every write (upsert,
 * markPlayed, addPlayTime, delete, claimOrphans) is a suspend call through CoroutinesRoom.execute
 * and runs inside an explicit transaction. The four single-statement writes reuse a shared
 * prepared statement that each call acquires, binds, executes and releases. Reads either run once
 * as suspend calls (all, get) or return a Flow (observeAll, observe) that runs its query again
 * whenever installed_roms changes. Each read maps cursor rows to InstalledRom by column name and
 * turns SQL NULL into Java null for the nullable columns.
 */
package app.evterix.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * The adapter and the four shared statements are built once in the constructor and shared by every
 * call on this instance. Any statement taken with acquire must be given back with release so that
 * later calls can reuse it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InstalledRomDao_Impl implements InstalledRomDao {
  // Database that compiles every statement and opens every transaction here. It is also the
  // invalidation source whose table-change notifications make the Flows returned by observeAll and
  // observe run their queries again.
  private final RoomDatabase __db;

  // Tries the INSERT adapter first and falls back to the UPDATE adapter when the insert hits a
  // unique-key conflict. The result is one row per serverUrl and romId pair, either new or
  // overwritten.
  private final EntityUpsertionAdapter<InstalledRom> __upsertionAdapterOfInstalledRom;

  // Shared statement that writes lastPlayedAt for one key. Its parameters are, in order, the
  // timestamp, then serverUrl, then romId.
  private final SharedSQLiteStatement __preparedStmtOfMarkPlayed;

  // Shared statement that adds seconds to playSeconds for one key. Its parameters are, in order,
  // the seconds, then serverUrl, then romId.
  private final SharedSQLiteStatement __preparedStmtOfAddPlayTime;

  // Shared statement that removes one row by serverUrl and romId.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Shared statement that moves every row whose serverUrl is the empty string to a given
  // serverUrl.
  private final SharedSQLiteStatement __preparedStmtOfClaimOrphans;

  // Only builds the adapters and statements and keeps the database reference. The SQL text is
  // handed over through createQuery, and each statement is compiled only when it is first acquired
  // or used.
  public InstalledRomDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Combines the plain INSERT adapter below with the UPDATE adapter further down. The upsert
    // method relies on this pairing to write a whole entity whether or not its key already exists.
    this.__upsertionAdapterOfInstalledRom = new EntityUpsertionAdapter<InstalledRom>(new EntityInsertionAdapter<InstalledRom>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 18 columns and 18 placeholders must stay in the same order as bind indexes 1 to 18
        // below. There is no conflict clause, so inserting a key that already exists raises a
        // constraint error, and that error is what switches the upsertion adapter over to the
        // UPDATE path.
        return "INSERT INTO `installed_roms` (`serverUrl`,`romId`,`platformId`,`platformSlug`,`platformName`,`name`,`launchPath`,`launchUri`,`installPath`,`sizeBytes`,`coverUrl`,`summary`,`regions`,`installedAt`,`lastPlayedAt`,`playSeconds`,`titleId`,`steamId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 18 from the entity. Columns that always hold a value are bound
      // directly. Each nullable column has its own branch so that a null field is stored as SQL
      // NULL instead of going through bindString or bindLong.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InstalledRom entity) {
        statement.bindString(1, entity.getServerUrl());
        statement.bindLong(2, entity.getRomId());
        statement.bindLong(3, entity.getPlatformId());
        statement.bindString(4, entity.getPlatformSlug());
        statement.bindString(5, entity.getPlatformName());
        statement.bindString(6, entity.getName());
        statement.bindString(7, entity.getLaunchPath());
        // A null launchUri is stored as SQL NULL, and the read paths turn it back into null
        // through their isNull checks.
        if (entity.getLaunchUri() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLaunchUri());
        }
        statement.bindString(9, entity.getInstallPath());
        statement.bindLong(10, entity.getSizeBytes());
        if (entity.getCoverUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCoverUrl());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSummary());
        }
        if (entity.getRegions() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRegions());
        }
        statement.bindLong(14, entity.getInstalledAt());
        // lastPlayedAt is a boxed Long and is unboxed only in the else branch. When it is NULL,
        // the ORDER BY in observeAll falls back to installedAt for this row.
        if (entity.getLastPlayedAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getLastPlayedAt());
        }
        statement.bindLong(16, entity.getPlaySeconds());
        if (entity.getTitleId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getTitleId());
        }
        // steamId is a boxed Long stored with bindLong only when present, so a missing id stays
        // NULL and is never written as 0.
        if (entity.getSteamId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getSteamId());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<InstalledRom>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Overwrites all 18 columns of the row whose serverUrl and romId match. The key columns
        // are set as well, so the SET part and the WHERE part both need the key values.
        return "UPDATE `installed_roms` SET `serverUrl` = ?,`romId` = ?,`platformId` = ?,`platformSlug` = ?,`platformName` = ?,`name` = ?,`launchPath` = ?,`launchUri` = ?,`installPath` = ?,`sizeBytes` = ?,`coverUrl` = ?,`summary` = ?,`regions` = ?,`installedAt` = ?,`lastPlayedAt` = ?,`playSeconds` = ?,`titleId` = ?,`steamId` = ? WHERE `serverUrl` = ? AND `romId` = ?";
      }

      // Binds the same 18 values at indexes 1 to 18 in the same order as the INSERT binder. It
      // then binds the key again for the WHERE clause, so a change to one binder has to be copied
      // to the other.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InstalledRom entity) {
        statement.bindString(1, entity.getServerUrl());
        statement.bindLong(2, entity.getRomId());
        statement.bindLong(3, entity.getPlatformId());
        statement.bindString(4, entity.getPlatformSlug());
        statement.bindString(5, entity.getPlatformName());
        statement.bindString(6, entity.getName());
        statement.bindString(7, entity.getLaunchPath());
        if (entity.getLaunchUri() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLaunchUri());
        }
        statement.bindString(9, entity.getInstallPath());
        statement.bindLong(10, entity.getSizeBytes());
        if (entity.getCoverUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCoverUrl());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSummary());
        }
        if (entity.getRegions() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRegions());
        }
        statement.bindLong(14, entity.getInstalledAt());
        if (entity.getLastPlayedAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getLastPlayedAt());
        }
        statement.bindLong(16, entity.getPlaySeconds());
        if (entity.getTitleId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getTitleId());
        }
        if (entity.getSteamId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getSteamId());
        }
        // Placeholders 19 and 20 hold the WHERE key. They take the same values as 1 and 2, so the
        // key columns are rewritten with their own values and the row keeps its identity.
        statement.bindString(19, entity.getServerUrl());
        statement.bindLong(20, entity.getRomId());
      }
    });
    // Touches only lastPlayedAt and leaves every other column as it is.
    this.__preparedStmtOfMarkPlayed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE installed_roms SET lastPlayedAt = ? WHERE serverUrl = ? AND romId = ?";
        return _query;
      }
    };
    // The addition happens inside SQL, so the read and the write are one statement and no value is
    // read into Java first. For example, a row with playSeconds 120 plus seconds 30 ends at 150. A
    // negative seconds value would lower the total.
    this.__preparedStmtOfAddPlayTime = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE installed_roms SET playSeconds = playSeconds + ? WHERE serverUrl = ? AND romId = ?";
        return _query;
      }
    };
    // Deletes at most the one row that matches the key pair.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM installed_roms WHERE serverUrl = ? AND romId = ?";
        return _query;
      }
    };
    // Rewrites serverUrl on every row that has an empty one. If a row with the target serverUrl
    // and the same romId already exists, the key pair would repeat, so the statement aborts and
    // the surrounding transaction rolls back.
    this.__preparedStmtOfClaimOrphans = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE installed_roms SET serverUrl = ? WHERE serverUrl = ''";
        return _query;
      }
    };
  }

  // Suspends until the write finishes. The true flag asks CoroutinesRoom to run the Callable in a
  // transaction context, and the explicit begin and end calls make the insert and any fallback
  // update commit together or not at all.
  @Override
  public Object upsert(final InstalledRom rom, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the INSERT, and if it fails because the key already exists, runs the full-row
          // UPDATE instead.
          __upsertionAdapterOfInstalledRom.upsert(rom);
          // The transaction is marked successful only after the upsert returns. If the upsert
          // throws, endTransaction rolls the change back and the exception reaches the calling
          // coroutine.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets lastPlayedAt to the given value for one row. The number of changed rows is dropped, so a
  // key that matches nothing finishes normally without any change.
  @Override
  public Object markPlayed(final String serverUrl, final int romId, final long at,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared compiled statement. Binding happens before the try blocks, and the
        // outer finally gives the statement back even when the update or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkPlayed.acquire();
        int _argIndex = 1;
        // Bind order follows the SQL: the timestamp at 1, serverUrl at 2 and romId at 3.
        _stmt.bindLong(_argIndex, at);
        _argIndex = 2;
        _stmt.bindString(_argIndex, serverUrl);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, romId);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is dropped, and it is zero when no row matches the key.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing resets the shared statement so that the next call can take it again. Leaving
          // out this step would make every later call compile a fresh statement.
          __preparedStmtOfMarkPlayed.release(_stmt);
        }
      }
    }, $completion);
  }

  // Adds seconds to the stored playSeconds of one row inside one transaction. When no row matches,
  // nothing changes and no error is raised.
  @Override
  public Object addPlayTime(final String serverUrl, final int romId, final long seconds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddPlayTime.acquire();
        int _argIndex = 1;
        // The seconds value is bound first because the increment placeholder comes before the
        // WHERE placeholders in the SQL.
        _stmt.bindLong(_argIndex, seconds);
        _argIndex = 2;
        _stmt.bindString(_argIndex, serverUrl);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, romId);
        try {
          __db.beginTransaction();
          try {
            // One statement does the read and the write, so two calls in a row, such as 30 and
            // then 45 seconds, add 75 in total.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfAddPlayTime.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes one row by key. Deleting a key that is not present finishes normally and changes
  // nothing.
  @Override
  public Object delete(final String serverUrl, final int romId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // Binding starts at serverUrl because the DELETE has no placeholder before the WHERE
        // clause.
        _stmt.bindString(_argIndex, serverUrl);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, romId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Assigns every row that has an empty serverUrl to the given serverUrl, all in one transaction.
  // The rows then show up in all, observeAll, get and observe for that serverUrl.
  @Override
  public Object claimOrphans(final String serverUrl, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClaimOrphans.acquire();
        int _argIndex = 1;
        // The only placeholder is the new value. The empty-string match is fixed in the SQL text
        // and cannot be changed by the caller.
        _stmt.bindString(_argIndex, serverUrl);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClaimOrphans.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that queries on collection and again after each change to installed_roms. The
  // newest activity comes first: with row A (lastPlayedAt NULL, installedAt 500) and row B
  // (lastPlayedAt 300, installedAt 100), A sorts on 500 and B on 300, so A comes first.
  @Override
  public Flow<List<InstalledRom>> observeAll(final String serverUrl) {
    final String _sql = "SELECT * FROM installed_roms WHERE serverUrl = ? ORDER BY COALESCE(lastPlayedAt, installedAt) DESC";
    // Takes a pooled query object sized for one argument. It is bound once here and reused for
    // every emission of the Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serverUrl);
    // The false flag means each query runs without a transaction. The array names installed_roms
    // as the table whose changes make the Callable run again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"installed_roms"}, new Callable<List<InstalledRom>>() {
      @Override
      @NonNull
      public List<InstalledRom> call() throws Exception {
        // Runs the bound query without copying the cursor and without a cancellation signal, on
        // every run of the Flow.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so the column order of SELECT *
          // does not matter. A missing column throws instead of reading the wrong data.
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfPlatformSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "platformSlug");
          final int _cursorIndexOfPlatformName = CursorUtil.getColumnIndexOrThrow(_cursor, "platformName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLaunchPath = CursorUtil.getColumnIndexOrThrow(_cursor, "launchPath");
          final int _cursorIndexOfLaunchUri = CursorUtil.getColumnIndexOrThrow(_cursor, "launchUri");
          final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "regions");
          final int _cursorIndexOfInstalledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "installedAt");
          final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedAt");
          final int _cursorIndexOfPlaySeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "playSeconds");
          final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
          final int _cursorIndexOfSteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "steamId");
          // The list is presized to the row count. When no row matches, the method emits an empty
          // list, not null.
          final List<InstalledRom> _result = new ArrayList<InstalledRom>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InstalledRom _item;
            final String _tmpServerUrl;
            _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            final int _tmpRomId;
            _tmpRomId = _cursor.getInt(_cursorIndexOfRomId);
            final int _tmpPlatformId;
            _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
            final String _tmpPlatformSlug;
            _tmpPlatformSlug = _cursor.getString(_cursorIndexOfPlatformSlug);
            final String _tmpPlatformName;
            _tmpPlatformName = _cursor.getString(_cursorIndexOfPlatformName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLaunchPath;
            _tmpLaunchPath = _cursor.getString(_cursorIndexOfLaunchPath);
            final String _tmpLaunchUri;
            // Nullable text columns are checked with isNull first, so SQL NULL becomes a Java null
            // instead of whatever getString returns.
            if (_cursor.isNull(_cursorIndexOfLaunchUri)) {
              _tmpLaunchUri = null;
            } else {
              _tmpLaunchUri = _cursor.getString(_cursorIndexOfLaunchUri);
            }
            final String _tmpInstallPath;
            _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath);
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
              _tmpCoverUrl = null;
            } else {
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            }
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final String _tmpRegions;
            if (_cursor.isNull(_cursorIndexOfRegions)) {
              _tmpRegions = null;
            } else {
              _tmpRegions = _cursor.getString(_cursorIndexOfRegions);
            }
            final long _tmpInstalledAt;
            _tmpInstalledAt = _cursor.getLong(_cursorIndexOfInstalledAt);
            // Boxed Long keeps NULL as null instead of reading the column through getLong. The
            // same pattern is used for steamId.
            final Long _tmpLastPlayedAt;
            if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
              _tmpLastPlayedAt = null;
            } else {
              _tmpLastPlayedAt = _cursor.getLong(_cursorIndexOfLastPlayedAt);
            }
            final long _tmpPlaySeconds;
            _tmpPlaySeconds = _cursor.getLong(_cursorIndexOfPlaySeconds);
            final String _tmpTitleId;
            if (_cursor.isNull(_cursorIndexOfTitleId)) {
              _tmpTitleId = null;
            } else {
              _tmpTitleId = _cursor.getString(_cursorIndexOfTitleId);
            }
            final Long _tmpSteamId;
            if (_cursor.isNull(_cursorIndexOfSteamId)) {
              _tmpSteamId = null;
            } else {
              _tmpSteamId = _cursor.getLong(_cursorIndexOfSteamId);
            }
            // The constructor arguments follow the 18 columns in table order, and the same order
            // is used in all four read paths.
            _item = new InstalledRom(_tmpServerUrl,_tmpRomId,_tmpPlatformId,_tmpPlatformSlug,_tmpPlatformName,_tmpName,_tmpLaunchPath,_tmpLaunchUri,_tmpInstallPath,_tmpSizeBytes,_tmpCoverUrl,_tmpSummary,_tmpRegions,_tmpInstalledAt,_tmpLastPlayedAt,_tmpPlaySeconds,_tmpTitleId,_tmpSteamId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, but the query object is kept because the Flow
          // needs it for its next run.
          _cursor.close();
        }
      }

      // The query object is released only when this Callable is garbage-collected, which ties its
      // lifetime to the Flow instead of to one run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads every row for one serverUrl once. The SQL has no ORDER BY, so the row order is whatever
  // SQLite returns and callers must not depend on it.
  @Override
  public Object all(final String serverUrl,
      final Continuation<? super List<InstalledRom>> $completion) {
    final String _sql = "SELECT * FROM installed_roms WHERE serverUrl = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serverUrl);
    // A cancellation signal is passed to execute so that the read can be cancelled when the
    // calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InstalledRom>>() {
      @Override
      @NonNull
      public List<InstalledRom> call() throws Exception {
        // The query runs once per call and reads the same columns as observeAll.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfPlatformSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "platformSlug");
          final int _cursorIndexOfPlatformName = CursorUtil.getColumnIndexOrThrow(_cursor, "platformName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLaunchPath = CursorUtil.getColumnIndexOrThrow(_cursor, "launchPath");
          final int _cursorIndexOfLaunchUri = CursorUtil.getColumnIndexOrThrow(_cursor, "launchUri");
          final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "regions");
          final int _cursorIndexOfInstalledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "installedAt");
          final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedAt");
          final int _cursorIndexOfPlaySeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "playSeconds");
          final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
          final int _cursorIndexOfSteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "steamId");
          // An empty list is returned when no row matches, never null.
          final List<InstalledRom> _result = new ArrayList<InstalledRom>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InstalledRom _item;
            final String _tmpServerUrl;
            _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            final int _tmpRomId;
            _tmpRomId = _cursor.getInt(_cursorIndexOfRomId);
            final int _tmpPlatformId;
            _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
            final String _tmpPlatformSlug;
            _tmpPlatformSlug = _cursor.getString(_cursorIndexOfPlatformSlug);
            final String _tmpPlatformName;
            _tmpPlatformName = _cursor.getString(_cursorIndexOfPlatformName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLaunchPath;
            _tmpLaunchPath = _cursor.getString(_cursorIndexOfLaunchPath);
            final String _tmpLaunchUri;
            if (_cursor.isNull(_cursorIndexOfLaunchUri)) {
              _tmpLaunchUri = null;
            } else {
              _tmpLaunchUri = _cursor.getString(_cursorIndexOfLaunchUri);
            }
            final String _tmpInstallPath;
            _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath);
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
              _tmpCoverUrl = null;
            } else {
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            }
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final String _tmpRegions;
            if (_cursor.isNull(_cursorIndexOfRegions)) {
              _tmpRegions = null;
            } else {
              _tmpRegions = _cursor.getString(_cursorIndexOfRegions);
            }
            final long _tmpInstalledAt;
            _tmpInstalledAt = _cursor.getLong(_cursorIndexOfInstalledAt);
            final Long _tmpLastPlayedAt;
            if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
              _tmpLastPlayedAt = null;
            } else {
              _tmpLastPlayedAt = _cursor.getLong(_cursorIndexOfLastPlayedAt);
            }
            final long _tmpPlaySeconds;
            _tmpPlaySeconds = _cursor.getLong(_cursorIndexOfPlaySeconds);
            final String _tmpTitleId;
            if (_cursor.isNull(_cursorIndexOfTitleId)) {
              _tmpTitleId = null;
            } else {
              _tmpTitleId = _cursor.getString(_cursorIndexOfTitleId);
            }
            final Long _tmpSteamId;
            if (_cursor.isNull(_cursorIndexOfSteamId)) {
              _tmpSteamId = null;
            } else {
              _tmpSteamId = _cursor.getLong(_cursorIndexOfSteamId);
            }
            _item = new InstalledRom(_tmpServerUrl,_tmpRomId,_tmpPlatformId,_tmpPlatformSlug,_tmpPlatformName,_tmpName,_tmpLaunchPath,_tmpLaunchUri,_tmpInstallPath,_tmpSizeBytes,_tmpCoverUrl,_tmpSummary,_tmpRegions,_tmpInstalledAt,_tmpLastPlayedAt,_tmpPlaySeconds,_tmpTitleId,_tmpSteamId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed first, then the query object is released at once, because this
          // Callable runs only once, unlike the Flow paths.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow with the one row for this key, or null when the row is absent. After a delete
  // of the row, the next emission is null.
  @Override
  public Flow<InstalledRom> observe(final String serverUrl, final int romId) {
    final String _sql = "SELECT * FROM installed_roms WHERE serverUrl = ? AND romId = ?";
    // Two arguments are sized for and bound: serverUrl at 1 and romId at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serverUrl);
    _argIndex = 2;
    _statement.bindLong(_argIndex, romId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"installed_roms"}, new Callable<InstalledRom>() {
      @Override
      @Nullable
      public InstalledRom call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfPlatformSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "platformSlug");
          final int _cursorIndexOfPlatformName = CursorUtil.getColumnIndexOrThrow(_cursor, "platformName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLaunchPath = CursorUtil.getColumnIndexOrThrow(_cursor, "launchPath");
          final int _cursorIndexOfLaunchUri = CursorUtil.getColumnIndexOrThrow(_cursor, "launchUri");
          final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "regions");
          final int _cursorIndexOfInstalledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "installedAt");
          final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedAt");
          final int _cursorIndexOfPlaySeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "playSeconds");
          final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
          final int _cursorIndexOfSteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "steamId");
          final InstalledRom _result;
          // Only the first row is read. The update adapter treats serverUrl and romId as the row
          // key, so there is at most one match.
          if (_cursor.moveToFirst()) {
            final String _tmpServerUrl;
            _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            final int _tmpRomId;
            _tmpRomId = _cursor.getInt(_cursorIndexOfRomId);
            final int _tmpPlatformId;
            _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
            final String _tmpPlatformSlug;
            _tmpPlatformSlug = _cursor.getString(_cursorIndexOfPlatformSlug);
            final String _tmpPlatformName;
            _tmpPlatformName = _cursor.getString(_cursorIndexOfPlatformName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLaunchPath;
            _tmpLaunchPath = _cursor.getString(_cursorIndexOfLaunchPath);
            final String _tmpLaunchUri;
            if (_cursor.isNull(_cursorIndexOfLaunchUri)) {
              _tmpLaunchUri = null;
            } else {
              _tmpLaunchUri = _cursor.getString(_cursorIndexOfLaunchUri);
            }
            final String _tmpInstallPath;
            _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath);
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
              _tmpCoverUrl = null;
            } else {
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            }
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final String _tmpRegions;
            if (_cursor.isNull(_cursorIndexOfRegions)) {
              _tmpRegions = null;
            } else {
              _tmpRegions = _cursor.getString(_cursorIndexOfRegions);
            }
            final long _tmpInstalledAt;
            _tmpInstalledAt = _cursor.getLong(_cursorIndexOfInstalledAt);
            final Long _tmpLastPlayedAt;
            if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
              _tmpLastPlayedAt = null;
            } else {
              _tmpLastPlayedAt = _cursor.getLong(_cursorIndexOfLastPlayedAt);
            }
            final long _tmpPlaySeconds;
            _tmpPlaySeconds = _cursor.getLong(_cursorIndexOfPlaySeconds);
            final String _tmpTitleId;
            if (_cursor.isNull(_cursorIndexOfTitleId)) {
              _tmpTitleId = null;
            } else {
              _tmpTitleId = _cursor.getString(_cursorIndexOfTitleId);
            }
            final Long _tmpSteamId;
            if (_cursor.isNull(_cursorIndexOfSteamId)) {
              _tmpSteamId = null;
            } else {
              _tmpSteamId = _cursor.getLong(_cursorIndexOfSteamId);
            }
            _result = new InstalledRom(_tmpServerUrl,_tmpRomId,_tmpPlatformId,_tmpPlatformSlug,_tmpPlatformName,_tmpName,_tmpLaunchPath,_tmpLaunchUri,_tmpInstallPath,_tmpSizeBytes,_tmpCoverUrl,_tmpSummary,_tmpRegions,_tmpInstalledAt,_tmpLastPlayedAt,_tmpPlaySeconds,_tmpTitleId,_tmpSteamId);
          } else {
            // No matching row gives a null emission, not an exception.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after each run, while the query object stays bound for later
          // runs.
          _cursor.close();
        }
      }

      // As in observeAll, the bound query is released only when the Flow's Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads the one row for a key once and returns null when it does not exist. It has the same
  // cancellation handling as all.
  @Override
  public Object get(final String serverUrl, final int romId,
      final Continuation<? super InstalledRom> $completion) {
    final String _sql = "SELECT * FROM installed_roms WHERE serverUrl = ? AND romId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serverUrl);
    _argIndex = 2;
    _statement.bindLong(_argIndex, romId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<InstalledRom>() {
      @Override
      @Nullable
      public InstalledRom call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfPlatformSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "platformSlug");
          final int _cursorIndexOfPlatformName = CursorUtil.getColumnIndexOrThrow(_cursor, "platformName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLaunchPath = CursorUtil.getColumnIndexOrThrow(_cursor, "launchPath");
          final int _cursorIndexOfLaunchUri = CursorUtil.getColumnIndexOrThrow(_cursor, "launchUri");
          final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "regions");
          final int _cursorIndexOfInstalledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "installedAt");
          final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedAt");
          final int _cursorIndexOfPlaySeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "playSeconds");
          final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
          final int _cursorIndexOfSteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "steamId");
          final InstalledRom _result;
          // moveToFirst returns false on an empty result, and that leads to the null branch.
          if (_cursor.moveToFirst()) {
            final String _tmpServerUrl;
            _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            final int _tmpRomId;
            _tmpRomId = _cursor.getInt(_cursorIndexOfRomId);
            final int _tmpPlatformId;
            _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
            final String _tmpPlatformSlug;
            _tmpPlatformSlug = _cursor.getString(_cursorIndexOfPlatformSlug);
            final String _tmpPlatformName;
            _tmpPlatformName = _cursor.getString(_cursorIndexOfPlatformName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLaunchPath;
            _tmpLaunchPath = _cursor.getString(_cursorIndexOfLaunchPath);
            final String _tmpLaunchUri;
            if (_cursor.isNull(_cursorIndexOfLaunchUri)) {
              _tmpLaunchUri = null;
            } else {
              _tmpLaunchUri = _cursor.getString(_cursorIndexOfLaunchUri);
            }
            final String _tmpInstallPath;
            _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath);
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
              _tmpCoverUrl = null;
            } else {
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            }
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final String _tmpRegions;
            if (_cursor.isNull(_cursorIndexOfRegions)) {
              _tmpRegions = null;
            } else {
              _tmpRegions = _cursor.getString(_cursorIndexOfRegions);
            }
            final long _tmpInstalledAt;
            _tmpInstalledAt = _cursor.getLong(_cursorIndexOfInstalledAt);
            final Long _tmpLastPlayedAt;
            if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
              _tmpLastPlayedAt = null;
            } else {
              _tmpLastPlayedAt = _cursor.getLong(_cursorIndexOfLastPlayedAt);
            }
            final long _tmpPlaySeconds;
            _tmpPlaySeconds = _cursor.getLong(_cursorIndexOfPlaySeconds);
            final String _tmpTitleId;
            if (_cursor.isNull(_cursorIndexOfTitleId)) {
              _tmpTitleId = null;
            } else {
              _tmpTitleId = _cursor.getString(_cursorIndexOfTitleId);
            }
            final Long _tmpSteamId;
            if (_cursor.isNull(_cursorIndexOfSteamId)) {
              _tmpSteamId = null;
            } else {
              _tmpSteamId = _cursor.getLong(_cursorIndexOfSteamId);
            }
            _result = new InstalledRom(_tmpServerUrl,_tmpRomId,_tmpPlatformId,_tmpPlatformSlug,_tmpPlatformName,_tmpName,_tmpLaunchPath,_tmpLaunchUri,_tmpInstallPath,_tmpSizeBytes,_tmpCoverUrl,_tmpSummary,_tmpRegions,_tmpInstalledAt,_tmpLastPlayedAt,_tmpPlaySeconds,_tmpTitleId,_tmpSteamId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the one-shot query object are released whether the mapping
          // succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a String, an int, a long or a
  // Long, so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
