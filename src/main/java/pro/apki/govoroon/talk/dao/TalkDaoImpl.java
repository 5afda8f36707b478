/*
 * Stores and reads talks in TALK_TABLE and their quotes in talkUnit through one RoomDatabase,
 * turning cursor rows into TalkEntity and QuoteEntity objects and back. The constructor prepares
 * two insert adapters and five reusable update or delete statements; the query and write methods
 * then bind their arguments to these or to pooled queries. Most methods return an RxJava Maybe,
 * Single or Completable whose SQL runs only when subscribed, while getQuotesByTalkId, updateStyle
 * and updateShowAgeParticipant run at once on the calling thread. Writes run inside begin,
 * setTransactionSuccessful and endTransaction, with endTransaction in a finally block, so a
 * throwing statement is rolled back instead of committed.
 */
package pro.apki.govoroon.talk.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every SQL string here is fixed text with ? placeholders, and caller values only ever reach SQL
 * through bind calls.
 */
@SuppressWarnings("unchecked")
public final class TalkDaoImpl implements TalkDao {
  /**
   * The single database that every adapter, shared statement, query and transaction in this class
   * goes through; it is set once in the constructor.
   */
  private final RoomDatabase database;

  /**
   * Writes a TalkEntity with INSERT OR REPLACE, so a row that clashes on a unique or primary key
   * is replaced rather than causing an error; nullif(?, 0) stores a NULL id when the entity's id
   * is 0.
   */
  private final EntityInsertionAdapter<TalkEntity> talkInsertAdapter;

  /**
   * Same insert-or-replace pattern for QuoteEntity rows in talkUnit, also turning an id of 0 into
   * NULL through nullif.
   */
  private final EntityInsertionAdapter<QuoteEntity> unitInsertAdapter;

  /**
   * Sets only the shown-age participant column for rows matching a talk id; slot 1 is the new
   * value and slot 2 the talk id.
   */
  private final SharedSQLiteStatement updateAgeParticipantStatement;

  /**
   * Removes all talkUnit rows whose talkId equals the bound number.
   */
  private final SharedSQLiteStatement deleteQuotesByTalkIdStatement;

  /**
   * Removes TALK_TABLE rows by COLUMN_ID, the numeric row id, not by the string talk id.
   */
  private final SharedSQLiteStatement deleteTalkStatement;

  /**
   * Overwrites seven columns of the rows with a given talk id; slots 1 to 7 follow the SET list
   * and slot 8 is the talk id.
   */
  private final SharedSQLiteStatement updateTalkStatement;

  /**
   * The one update here keyed by COLUMN_ID; it rewrites both the style id and the talk id of that
   * row.
   */
  private final SharedSQLiteStatement updateStyleStatement;

  /**
   * Only builds the adapters and statements; the SQL text comes from each createQuery, which the
   * library calls when it needs a compiled statement, so nothing touches the database here.
   */
  public TalkDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.talkInsertAdapter = new EntityInsertionAdapter<TalkEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TALK_TABLE` (`COLUMN_ID`,`COLUMN_TALK_ID`,`COLUMN_TITLE`,`COLUMN_AGE`,`COLUMN_DATE`,`COLUMN_PHOTO_URI`,`COLUMN_EMOJI`,`COLUMN_SHOW_AGE_PARTICIPANT`,`COLUMN_STYLE_ID`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TalkEntity value) {
        // Slot numbers follow the column order in the INSERT text, and slot 1 feeds nullif, so an
        // id of 0 becomes NULL.
        stmt.bindLong(1, value.getId());
        // The platform's SQLite bindString does not accept null, so each nullable text column is
        // checked and bound with bindNull instead.
        if (value.getTalkId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTalkId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getAge() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAge());
        }
        // The date is bound as an integer with no null branch; the read side gets it back with
        // getLong.
        stmt.bindLong(5, value.getDate());
        if (value.getPhotoUri() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhotoUri());
        }
        if (value.getEmoji() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmoji());
        }
        // A null participant id stays NULL in the row rather than becoming 0, which keeps "no
        // participant" apart from participant 0.
        if (value.getShowAgeOfParticipantId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getShowAgeOfParticipantId());
        }
        if (value.getStyleId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStyleId());
        }
      }
    };
    this.unitInsertAdapter = new EntityInsertionAdapter<QuoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `talkUnit` (`id`,`talkId`,`text`,`typeId`,`participantId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuoteEntity value) {
        // talkId and typeId are bound as plain numbers with no null branch; only text and
        // participantId can be written as NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTalkId());
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getTypeId());
        if (value.getParticipantId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getParticipantId());
        }
      }
    };
    // Used by updateShowAgeParticipant; the statement object is reused between calls and must be
    // released after each acquire.
    this.updateAgeParticipantStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE TALK_TABLE\n"
                + "        SET COLUMN_SHOW_AGE_PARTICIPANT = ?\n"
                + "        WHERE COLUMN_TALK_ID = ?\n"
                + "    ";
        return _query;
      }
    };
    // Used by deleteQuotesByTalkId.
    this.deleteQuotesByTalkIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM talkUnit WHERE talkId = ?";
        return _query;
      }
    };
    // Used by deleteTalkById.
    this.deleteTalkStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TALK_TABLE WHERE COLUMN_ID = ?";
        return _query;
      }
    };
    // Used by updateTalk; a null argument writes NULL, so callers must pass the current values of
    // columns they mean to keep.
    this.updateTalkStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE TALK_TABLE \n"
                + "        SET \n"
                + "            COLUMN_TITLE = ?,\n"
                + "            COLUMN_AGE = ?,\n"
                + "            COLUMN_DATE = ?,\n"
                + "            COLUMN_PHOTO_URI = ?,\n"
                + "            COLUMN_EMOJI = ?,\n"
                + "            COLUMN_SHOW_AGE_PARTICIPANT = ?,\n"
                + "            COLUMN_STYLE_ID = ?\n"
                + "        WHERE COLUMN_TALK_ID = ?\n"
                + "    ";
        return _query;
      }
    };
    // Used by updateStyle; because it also sets COLUMN_TALK_ID, later lookups by the old talk id
    // no longer find this row.
    this.updateStyleStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE TALK_TABLE \n"
                + "        SET \n"
                + "            COLUMN_STYLE_ID = ?,\n"
                + "            COLUMN_TALK_ID = ?\n"
                + "        WHERE COLUMN_ID = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  /**
   * Binds talkId now but runs the query only on subscription; when no row matches, the callable
   * returns null and Maybe.fromCallable completes empty instead of emitting. A null talkId binds
   * NULL, and COLUMN_TALK_ID = NULL is never true in SQL, so the Maybe completes empty.
   */
  @Override
  public Maybe<TalkEntity> findByTalkId(String talkId) {
    final String _sql = "SELECT * FROM TALK_TABLE WHERE COLUMN_TALK_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (talkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, talkId);
    }
    return Maybe.fromCallable(new Callable<TalkEntity>() {
      @Override
      public TalkEntity call() throws Exception {
        // Queries without copying the cursor and without a cancellation signal; the cursor lives
        // only for this call.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, and getColumnIndexOrThrow fails
          // at once if the table lacks a column instead of reading the wrong one.
          final int _cursorIndexOfCOLUMNID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_ID");
          final int _cursorIndexOfCOLUMNTALKID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TALK_ID");
          final int _cursorIndexOfCOLUMNTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TITLE");
          final int _cursorIndexOfCOLUMNAGE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_AGE");
          final int _cursorIndexOfCOLUMNDATE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_DATE");
          final int _cursorIndexOfCOLUMNPHOTOURI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_PHOTO_URI");
          final int _cursorIndexOfCOLUMNEMOJI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_EMOJI");
          final int _cursorIndexOfCOLUMNSHOWAGEPARTICIPANT = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_SHOW_AGE_PARTICIPANT");
          final int _cursorIndexOfCOLUMNSTYLEID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_STYLE_ID");
          final TalkEntity _result;
          // Only the first row is mapped; if several rows share the talk id, the rest are ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfCOLUMNID);
            final String _tmpTalkId;
            _tmpTalkId = _cursor.getString(_cursorIndexOfCOLUMNTALKID);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfCOLUMNTITLE);
            final String _tmpAge;
            _tmpAge = _cursor.getString(_cursorIndexOfCOLUMNAGE);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfCOLUMNDATE);
            final String _tmpPhotoUri;
            _tmpPhotoUri = _cursor.getString(_cursorIndexOfCOLUMNPHOTOURI);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfCOLUMNEMOJI);
            final Integer _tmpShowAgeOfParticipantId;
            // getInt returns 0 for NULL, so the column is checked first to give back null rather
            // than a participant id of 0.
            if (_cursor.isNull(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT)) {
              _tmpShowAgeOfParticipantId = null;
            } else {
              _tmpShowAgeOfParticipantId = _cursor.getInt(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT);
            }
            final String _tmpStyleId;
            // getString returns null for a NULL column, so text fields need no separate null
            // check.
            _tmpStyleId = _cursor.getString(_cursorIndexOfCOLUMNSTYLEID);
            _result = new TalkEntity(_tmpId,_tmpTalkId,_tmpTitle,_tmpAge,_tmpDate,_tmpPhotoUri,_tmpEmoji,_tmpShowAgeOfParticipantId,_tmpStyleId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping throws, but the query itself stays open so that
          // resubscribing can run it again.
          _cursor.close();
        }
      }

      // The pooled query is handed back only when this callable is garbage-collected, because the
      // Maybe may be subscribed more than once.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits all talks sorted by ascending date; an empty table gives an empty list rather than an
   * error, and rows with equal dates come in no set order.
   */
  @Override
  public Single<List<TalkEntity>> getAllOrderedByDate() {
    final String _sql = "SELECT * FROM TALK_TABLE ORDER BY COLUMN_DATE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<TalkEntity>>() {
      @Override
      public List<TalkEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCOLUMNID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_ID");
          final int _cursorIndexOfCOLUMNTALKID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TALK_ID");
          final int _cursorIndexOfCOLUMNTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TITLE");
          final int _cursorIndexOfCOLUMNAGE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_AGE");
          final int _cursorIndexOfCOLUMNDATE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_DATE");
          final int _cursorIndexOfCOLUMNPHOTOURI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_PHOTO_URI");
          final int _cursorIndexOfCOLUMNEMOJI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_EMOJI");
          final int _cursorIndexOfCOLUMNSHOWAGEPARTICIPANT = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_SHOW_AGE_PARTICIPANT");
          final int _cursorIndexOfCOLUMNSTYLEID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_STYLE_ID");
          // Sizing the list from getCount avoids growing it while the rows are read.
          final List<TalkEntity> _result = new ArrayList<TalkEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TalkEntity _item;
            final int _tmpId;
            // Each row is mapped the same way as in findByTalkId, including the NULL check on the
            // participant column.
            _tmpId = _cursor.getInt(_cursorIndexOfCOLUMNID);
            final String _tmpTalkId;
            _tmpTalkId = _cursor.getString(_cursorIndexOfCOLUMNTALKID);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfCOLUMNTITLE);
            final String _tmpAge;
            _tmpAge = _cursor.getString(_cursorIndexOfCOLUMNAGE);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfCOLUMNDATE);
            final String _tmpPhotoUri;
            _tmpPhotoUri = _cursor.getString(_cursorIndexOfCOLUMNPHOTOURI);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfCOLUMNEMOJI);
            final Integer _tmpShowAgeOfParticipantId;
            if (_cursor.isNull(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT)) {
              _tmpShowAgeOfParticipantId = null;
            } else {
              _tmpShowAgeOfParticipantId = _cursor.getInt(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT);
            }
            final String _tmpStyleId;
            _tmpStyleId = _cursor.getString(_cursorIndexOfCOLUMNSTYLEID);
            _item = new TalkEntity(_tmpId,_tmpTalkId,_tmpTitle,_tmpAge,_tmpDate,_tmpPhotoUri,_tmpEmoji,_tmpShowAgeOfParticipantId,_tmpStyleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The statement is acquired and bound inside call, so each subscription deletes anew; an id with
   * no row completes normally with nothing removed. This statement touches only TALK_TABLE, so
   * quotes in talkUnit need deleteQuotesByTalkId.
   */
  @Override
  public Completable deleteTalkById(final int id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteTalkStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          // The shared statement is released after the transaction ends, on success or failure, so
          // later calls can reuse it.
          deleteTalkStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Deletes every quote whose talkId equals the argument, inside its own transaction; with no
   * matching rows it still completes normally.
   */
  @Override
  public Completable deleteQuotesByTalkId(final int talkId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteQuotesByTalkIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, talkId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          deleteQuotesByTalkIdStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Emits the row id that insertAndReturnId reports for the inserted or replacing row, for example
   * a freshly assigned id when the entity's id was 0.
   */
  @Override
  public Single<Long> insertTalk(final TalkEntity talk) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction makes the insert all or nothing; if insertAndReturnId throws,
        // endTransaction rolls back and the Single signals the error.
        database.beginTransaction();
        try {
          final long _result = talkInsertAdapter.insertAndReturnId(talk);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  /**
   * Blocks the caller and returns the quotes of one talk at once; with no matches it returns an
   * empty list.
   */
  @Override
  public List<QuoteEntity> getQuotesByTalkId(int talkId) {
    final String _sql = "SELECT * FROM talkUnit WHERE talkId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, talkId);
    // Room check made before blocking work, which this direct call must pass before touching the
    // database.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "talkId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
      final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
      final List<QuoteEntity> _result = new ArrayList<QuoteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QuoteEntity _item;
        final int _tmpTalkId;
        _tmpTalkId = _cursor.getInt(_cursorIndexOfTalkId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final Integer _tmpParticipantId;
        if (_cursor.isNull(_cursorIndexOfParticipantId)) {
          _tmpParticipantId = null;
        } else {
          _tmpParticipantId = _cursor.getInt(_cursorIndexOfParticipantId);
        }
        // The id is not a constructor argument, so it is read and set on the new object
        // afterwards.
        _item = new QuoteEntity(_tmpTalkId,_tmpText,_tmpTypeId,_tmpParticipantId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the reactive queries, this call finishes here, so the pooled query is released
      // right away.
      _statement.release();
    }
  }

  /**
   * Overwrites title, age, date, photo, emoji, participant and style of the rows matching talkId.
   * For example updateTalk("t1", "A", null, 5, null, null, null, "s") sets the title to A, date to
   * 5 and style to s, and clears the rest; a null talkId matches nothing.
   */
  @Override
  public Completable updateTalk(final String talkId, final String title, final String age, final long date,
      final String photoUri, final String emoji, final Integer showAgeOfParticipantId,
      final String styleId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = updateTalkStatement.acquire();
        int _argIndex = 1;
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, title);
        }
        // The slot numbers here must stay in step with the order of the SET list, with the talk id
        // last in slot 8.
        _argIndex = 2;
        if (age == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, age);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 4;
        if (photoUri == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, photoUri);
        }
        _argIndex = 5;
        if (emoji == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, emoji);
        }
        _argIndex = 6;
        if (showAgeOfParticipantId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, showAgeOfParticipantId);
        }
        _argIndex = 7;
        if (styleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, styleId);
        }
        _argIndex = 8;
        if (talkId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, talkId);
        }
        // Binding happens before the transaction starts, so a transaction is opened only once all
        // values are in place.
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          updateTalkStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Sorts by date descending and keeps one row, so it gives the talk with the greatest date; an
   * empty table makes the Maybe complete empty.
   */
  @Override
  public Maybe<TalkEntity> getLatestTalk() {
    final String _sql = "SELECT * FROM TALK_TABLE ORDER BY COLUMN_DATE DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<TalkEntity>() {
      @Override
      public TalkEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCOLUMNID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_ID");
          final int _cursorIndexOfCOLUMNTALKID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TALK_ID");
          final int _cursorIndexOfCOLUMNTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TITLE");
          final int _cursorIndexOfCOLUMNAGE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_AGE");
          final int _cursorIndexOfCOLUMNDATE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_DATE");
          final int _cursorIndexOfCOLUMNPHOTOURI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_PHOTO_URI");
          final int _cursorIndexOfCOLUMNEMOJI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_EMOJI");
          final int _cursorIndexOfCOLUMNSHOWAGEPARTICIPANT = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_SHOW_AGE_PARTICIPANT");
          final int _cursorIndexOfCOLUMNSTYLEID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_STYLE_ID");
          final TalkEntity _result;
          // With LIMIT 1 there is at most one row, so moveToFirst alone decides between a talk and
          // an empty result.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfCOLUMNID);
            final String _tmpTalkId;
            _tmpTalkId = _cursor.getString(_cursorIndexOfCOLUMNTALKID);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfCOLUMNTITLE);
            final String _tmpAge;
            _tmpAge = _cursor.getString(_cursorIndexOfCOLUMNAGE);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfCOLUMNDATE);
            final String _tmpPhotoUri;
            _tmpPhotoUri = _cursor.getString(_cursorIndexOfCOLUMNPHOTOURI);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfCOLUMNEMOJI);
            final Integer _tmpShowAgeOfParticipantId;
            if (_cursor.isNull(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT)) {
              _tmpShowAgeOfParticipantId = null;
            } else {
              _tmpShowAgeOfParticipantId = _cursor.getInt(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT);
            }
            final String _tmpStyleId;
            _tmpStyleId = _cursor.getString(_cursorIndexOfCOLUMNSTYLEID);
            _result = new TalkEntity(_tmpId,_tmpTalkId,_tmpTitle,_tmpAge,_tmpDate,_tmpPhotoUri,_tmpEmoji,_tmpShowAgeOfParticipantId,_tmpStyleId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same lookup as findByTalkId, but as a Single it cannot complete empty: a missing talk, or a
   * null talkId, ends in an EmptyResultSetException error.
   */
  @Override
  public Single<TalkEntity> getTalkByTalkId(String talkId) {
    final String _sql = "SELECT * FROM TALK_TABLE WHERE COLUMN_TALK_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (talkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, talkId);
    }
    return RxRoom.createSingle(new Callable<TalkEntity>() {
      @Override
      public TalkEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCOLUMNID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_ID");
          final int _cursorIndexOfCOLUMNTALKID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TALK_ID");
          final int _cursorIndexOfCOLUMNTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_TITLE");
          final int _cursorIndexOfCOLUMNAGE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_AGE");
          final int _cursorIndexOfCOLUMNDATE = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_DATE");
          final int _cursorIndexOfCOLUMNPHOTOURI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_PHOTO_URI");
          final int _cursorIndexOfCOLUMNEMOJI = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_EMOJI");
          final int _cursorIndexOfCOLUMNSHOWAGEPARTICIPANT = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_SHOW_AGE_PARTICIPANT");
          final int _cursorIndexOfCOLUMNSTYLEID = CursorUtil.getColumnIndexOrThrow(_cursor, "COLUMN_STYLE_ID");
          final TalkEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfCOLUMNID);
            final String _tmpTalkId;
            _tmpTalkId = _cursor.getString(_cursorIndexOfCOLUMNTALKID);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfCOLUMNTITLE);
            final String _tmpAge;
            _tmpAge = _cursor.getString(_cursorIndexOfCOLUMNAGE);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfCOLUMNDATE);
            final String _tmpPhotoUri;
            _tmpPhotoUri = _cursor.getString(_cursorIndexOfCOLUMNPHOTOURI);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfCOLUMNEMOJI);
            final Integer _tmpShowAgeOfParticipantId;
            if (_cursor.isNull(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT)) {
              _tmpShowAgeOfParticipantId = null;
            } else {
              _tmpShowAgeOfParticipantId = _cursor.getInt(_cursorIndexOfCOLUMNSHOWAGEPARTICIPANT);
            }
            final String _tmpStyleId;
            _tmpStyleId = _cursor.getString(_cursorIndexOfCOLUMNSTYLEID);
            _result = new TalkEntity(_tmpId,_tmpTalkId,_tmpTitle,_tmpAge,_tmpDate,_tmpPhotoUri,_tmpEmoji,_tmpShowAgeOfParticipantId,_tmpStyleId);
          } else {
            _result = null;
          }
          // This turns "no row" into an error that names the SQL, so subscribers must handle
          // onError where findByTalkId would just complete.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the quotes of one participant across all talks; the argument is a plain int, so quotes
   * with a NULL participantId never match.
   */
  @Override
  public Single<List<QuoteEntity>> getQuotesByParticipantId(int participantId) {
    final String _sql = "SELECT * FROM  talkUnit WHERE participantId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, participantId);
    return RxRoom.createSingle(new Callable<List<QuoteEntity>>() {
      @Override
      public List<QuoteEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "talkId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          // Rows are mapped exactly as in getQuotesByTalkId, with the id set after building the
          // entity.
          final List<QuoteEntity> _result = new ArrayList<QuoteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final QuoteEntity _item;
            final int _tmpTalkId;
            _tmpTalkId = _cursor.getInt(_cursorIndexOfTalkId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final Integer _tmpParticipantId;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _tmpParticipantId = null;
            } else {
              _tmpParticipantId = _cursor.getInt(_cursorIndexOfParticipantId);
            }
            _item = new QuoteEntity(_tmpTalkId,_tmpText,_tmpTypeId,_tmpParticipantId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocks the caller. For example updateStyle(5, "t2", "s1") sets row 5's style to s1 and its
   * talk id to t2, so findByTalkId("t2") then finds that row; an id with no row changes nothing.
   */
  @Override
  public void updateStyle(int id, String talkId, String styleId) {
    // Same Room check as in getQuotesByTalkId, made before this blocking write.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateStyleStatement.acquire();
    int _argIndex = 1;
    if (styleId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, styleId);
    }
    _argIndex = 2;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    // The statement is bound before the transaction, and its release waits until after
    // endTransaction, so a throw still frees it.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateStyleStatement.release(_stmt);
    }
  }

  /**
   * Blocks the caller and sets the shown-age participant on each row with that talk id; passing
   * null clears the column instead of leaving it unchanged.
   */
  @Override
  public void updateShowAgeParticipant(String talkId, Integer showAgeOfParticipantId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateAgeParticipantStatement.acquire();
    int _argIndex = 1;
    // Slot 1 is the new value and slot 2 the talk id, matching the order in the UPDATE text.
    if (showAgeOfParticipantId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, showAgeOfParticipantId);
    }
    _argIndex = 2;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateAgeParticipantStatement.release(_stmt);
    }
  }

  /**
   * All quotes go in one transaction, so if one insert fails none are kept; an empty list runs and
   * commits no inserts.
   */
  @Override
  public Completable insertQuotes(final List<QuoteEntity> quotes) {
    return Completable.fromCallable(new Callable<Void>() {
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // Each quote goes through the insert-or-replace adapter, so a quote whose id already
          // exists replaces that row and an id of 0 is stored as NULL.
          unitInsertAdapter.insert(quotes);
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
        }
        // Completable.fromCallable ignores the returned value and needs only the callable to end
        // without throwing.
        return null;
      }
    });
  }
}
