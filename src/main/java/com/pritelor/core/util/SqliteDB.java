/*
 * Wraps one SQLite database file behind a single handle that is either an SQLCipher connection or
 * a plain Android one. The choice is made once per process by initialize, and every call that
 * touches the database casts mDb to the type that flag selects. Callers open the connection, then
 * run raw SQL whose parameters are converted to strings by marshalParams; the typed getters read
 * column 0 of the first row, close their cursor and log errors instead of throwing. Other database
 * files can be attached under an alias and are tracked so that close can detach them first. A
 * per-table column cache serves columnExists and is cleared after batch scripts and after resetDb
 * rebuilds the file on a background thread.
 */
package com.pritelor.core.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class SqliteDB {

	public static final String FILE_EXT				= ".sqlite";

	private static final String TAG					= "eb.SqliteDB";

	/**
	 * Lower-cased column names per table, filled lazily by columnExists; values equal their keys,
	 * so only key membership matters.
	 */
	private final Map<String,HashMap<String,String>>	mSchemaTables	= new HashMap<String,HashMap<String,String>>();	// table->columns

	/**
	 * Aliases attached on the current connection, mapped to their absolute paths; also the lock
	 * for attach, detach and the detach loop in close.
	 */
	private final Map<String,String>				mAttachedDbs	= new HashMap<String,String>();					// alias->path

	private final File									mPath;

	private final String								mName;

	private final String								mAlias;

	private final String								mEncryptionKey;

	private final String								mUid;

	/**
	 * Typed as Object because its class depends on mUseSqlCipher; null when no connection is held.
	 */
	private Object										mDb;

	/**
	 * Set true by a successful open and false by resetDb; isOpen requires it, so between resetDb
	 * and the reopen every query fails with "DB closed".
	 */
	private boolean										mIsOpen;

	/**
	 * Static and shared by all instances; until initialize runs it keeps the default false, and
	 * the plain Android connection is used.
	 */
	private static boolean								mUseSqlCipher;

	/**
	 * Only stores the values; nothing is opened until open is called.
	 */
	public SqliteDB( @NonNull String p_uid, @NonNull String p_name, @NonNull String p_alias, @NonNull File p_path,
	    @Nullable String p_encryptionKey ) {

		mUid = p_uid;
		mName = p_name;
		mAlias = p_alias;
		mPath = p_path;
		mEncryptionKey = p_encryptionKey;
	}

	public static void initialize( Context p_context ) {

		// SQLCipher is used unless Util.isUnitTest reports a unit test; its native libraries must
		// be loaded before any SQLCipher database is opened.
		mUseSqlCipher = !Util.isUnitTest();
		if ( mUseSqlCipher ) {
			SQLiteDatabase.loadLibs( p_context );
		}
	}

	public final String getUid() {

		return mUid;
	}

	public final String getName() {

		return mName;
	}

	public final String getAlias() {

		return mAlias;
	}

	public final File getPath() {

		return mPath;
	}

	public final String getEncryptionKey() {

		return mEncryptionKey;
	}

	@Nullable
	public String getVersion() {

		return null;
	}

	public void open() {

		// Locking on mUid serializes open with the reset work done on the same instance; an
		// existing connection is closed first, which also detaches its attached databases.
		synchronized ( mUid ) {
			if ( mDb != null ) {
				close();
			}
			try {
				// OPEN_READWRITE without a create flag needs the file to exist; with SQLCipher a
				// null key is passed as an empty string.
				mDb = mUseSqlCipher ? SQLiteDatabase.openDatabase( mPath.getAbsolutePath(), mEncryptionKey == null ? ""
				    : mEncryptionKey, null, SQLiteDatabase.OPEN_READWRITE ) : android.database.sqlite.SQLiteDatabase
				    .openDatabase( mPath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE );

				mIsOpen = true;
				// A new connection has nothing attached, also when a DETACH before it failed.
				synchronized ( mAttachedDbs ) {
					mAttachedDbs.clear();
				}
				Log.i( TAG, "opened " + mAlias );

			} catch ( SQLiteException e ) {
				// Failure is only logged; mDb then stays null, so later calls throw "DB closed"
				// and goodConnection returns false.
				Log.e( TAG, "open", e );
			}
		}
	}

	public void close() {

		synchronized ( mAttachedDbs ) {
			// The aliases are copied first because detach removes entries from the map, which
			// would break iterating its key set directly.
			String[] aliases = mAttachedDbs.keySet().toArray( new String[mAttachedDbs.size()] );
			for ( String alias : aliases ) {
				// detach runs its SQL through execute, so it has to happen while the connection is
				// still open, before the handle is closed below.
				detach( alias );
			}
		}

		try {
			if ( mDb != null ) {
				if ( mUseSqlCipher ) {
					( (SQLiteDatabase) mDb ).close();
				} else {
					( (android.database.sqlite.SQLiteDatabase) mDb ).close();
				}
				android.util.Log.v( TAG, "closed" + mAlias );
				mDb = null;
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, "close", e );
		}
	}

	/**
	 * Takes the handle as a parameter so callers check the same local snapshot they then use, even
	 * if another thread replaces mDb.
	 */
	private boolean isOpen( Object p_db ) {

		return mIsOpen && p_db != null
		    && ( mUseSqlCipher ? ( (SQLiteDatabase) p_db ).isOpen()
		        : ( (android.database.sqlite.SQLiteDatabase) p_db ).isOpen() );
	}

	/**
	 * True only when the connection is open and a read of sqlite_master succeeds, so an unreadable
	 * file reports false here instead of failing a later caller.
	 */
	public boolean goodConnection() {

		boolean r = false;
		if ( isOpen( mDb ) ) {
			Cursor chk = null;
			try {
				chk = query( "select name from sqlite_master where type='table'" );
				r = true;
			} catch ( SQLiteException e ) {
				Log.d( TAG, e.getLocalizedMessage() );
			} finally {
				if ( chk != null ) {
					try {
						chk.close();
					} catch ( SQLiteException e ) {
						Log.e( TAG, Log.currentMethodName() + " close", e );
					}
				}
			}
		}
		return r;
	}

	/**
	 * Returns 0, so in asyncResetDb the delay-and-retry branch is not taken.
	 */
	private int openResultSetsCount() {

		return 0;
	}

	/**
	 * Runs under the mUid lock and resets only while mIsOpen is false and a handle exists; if open
	 * ran in the meantime, mIsOpen is true again and nothing is deleted.
	 */
	private void asyncResetDb() {

		synchronized ( mUid ) {
			if ( openResultSetsCount() > 0 ) {
				Log.i( TAG, "DB close delayed, " + openResultSetsCount() + " open result sets" );
				try {
					// Waits 20 ms and retries by recursion; an interrupt is ignored.
					Thread.sleep( 20 );
				} catch ( InterruptedException e ) {}
				asyncResetDb();
			} else {
				if ( !mIsOpen && mDb != null ) {
					close();
					try {
						FileUtil.delete( mPath );
						// An empty file is left at the path so that open, which does not create
						// files, can open it as a new database.
						mPath.createNewFile();
					} catch ( Exception e ) {
						Log.e( this, Log.currentMethodName(), e );
					}
					// The deleted file's column cache would be stale for the new empty database.
					mSchemaTables.clear();
					open();
				}
			}
		}
	}

	/**
	 * Returns at once; clearing mIsOpen first makes queries throw "DB closed" while the background
	 * thread rebuilds the file.
	 */
	public void resetDb() {

		synchronized ( mUid ) {
			mIsOpen = false;
			new Thread( new Runnable() {

				@Override
				public void run() {

					asyncResetDb();
				}
			} ).start();
		}
	}

	public void clearAllTables() {

		// Table definitions stay and only rows are deleted; if the name query fails, getStrings
		// returns an empty array and nothing is deleted.
		String[] tables = getStrings( "SELECT name FROM sqlite_master WHERE type='table'" );
		for ( String table : tables ) {
			execute( "DELETE FROM " + table + " WHERE 1" );
		}
	}

	/**
	 * Converts bind arguments to strings: a null array gives an empty array, null entries stay
	 * null, Dates become UTC ISO text and anything else uses toString. A single List argument is
	 * unpacked, so query(sql, list of 1 and 2) binds {"1", "2"}.
	 */
	@NonNull
	private String[] marshalParams( @Nullable Object[] p_params ) {

		int count = p_params == null ? 0 : p_params.length;
		String[] params = new String[count];

		if ( count > 0 ) {
			if ( count == 1 && p_params[0] instanceof List<?> ) {
				p_params = ( (List<?>) p_params[0] ).toArray();
				count = p_params.length;
				params = new String[count];
			}

			for ( int i = 0; i < count; i++ ) {
				if ( p_params[i] == null ) {
					params[i] = null;
				} else {
					if ( p_params[i] instanceof Date ) {
						params[i] = com.selbero.azimov.util.DateUtil.getDatetimeAsUtcIsoString( (Date) p_params[i] );
					} else {
						params[i] = p_params[i].toString();
					}
				}
			}
		}
		return params;
	}

	/**
	 * Throws when the connection is closed; the caller owns the returned cursor and must close it.
	 */
	@NonNull
	public final Cursor query( @NonNull String p_sql, @Nullable Object... p_params ) throws SQLiteException {

		Cursor c = null;

		// Snapshot of mDb so the open check and the call use the same handle.
		Object db = mDb;
		if ( !isOpen( db ) ) {
			throw new SQLiteException( "DB closed: " + mAlias );
		}

		c = mUseSqlCipher ? ( (SQLiteDatabase) db ).rawQuery( p_sql, marshalParams( p_params ) )
		    : ( (android.database.sqlite.SQLiteDatabase) db ).rawQuery( p_sql, marshalParams( p_params ) );

		return c;
	}

	public final void execute( @NonNull String p_sql, @Nullable Object... p_params ) throws SQLiteException {

		Object db = mDb;
		if ( !isOpen( db ) ) {
			throw new SQLiteException( "DB closed: " + mAlias );
		}

		if ( mUseSqlCipher ) {
			( (SQLiteDatabase) db ).execSQL( p_sql, marshalParams( p_params ) );
		} else {
			( (android.database.sqlite.SQLiteDatabase) db ).execSQL( p_sql, marshalParams( p_params ) );
		}
	}

	/**
	 * Runs SQL without bind arguments; the column cache is cleared only after success, since the
	 * script may have changed tables.
	 */
	public final void batch( @NonNull String p_sql ) throws SQLiteException {

		Object db = mDb;
		if ( !isOpen( db ) ) {
			throw new SQLiteException( "DB closed: " + mAlias );
		}

		if ( mUseSqlCipher ) {
			( (SQLiteDatabase) db ).execSQL( p_sql );
		} else {
			( (android.database.sqlite.SQLiteDatabase) db ).execSQL( p_sql );
		}

		mSchemaTables.clear();
	}

	/**
	 * An empty string counts as missing: "" with default "x" returns "x", as does SQL NULL.
	 */
	@Nullable
	public static String string( @NonNull Cursor p_cursor, int p_offset, @Nullable String p_default ) {

		String s = p_cursor.getString( p_offset );
		return s == null || s.equals( "" ) ? p_default : s;
	}

	/**
	 * SQL NULL gives the default; text is parsed by StringUtil.booleanValue with the same default
	 * as fallback.
	 */
	public static boolean bool( @NonNull Cursor p_cursor, int p_offset, boolean p_default ) {

		boolean r = p_default;
		if ( !p_cursor.isNull( p_offset ) ) {
			try {
				r = StringUtil.booleanValue( p_cursor.getString( p_offset ), p_default );
			} catch ( SQLiteException e ) {
				r = p_default;
			}
		}
		return r;
	}

	/**
	 * SQL NULL gives 0; if getInt throws, the text is parsed instead, so "42" gives 42 and
	 * unparseable text such as "abc" gives 0.
	 */
	public static int integer( @NonNull Cursor p_cursor, int p_offset ) {

		int r = 0;
		if ( !p_cursor.isNull( p_offset ) ) {
			try {
				r = p_cursor.getInt( p_offset );
			} catch ( SQLiteException e ) {
				try {
					String s = p_cursor.getString( p_offset );
					if ( s != null ) {
						r = Integer.parseInt( s );
					}
				} catch ( NumberFormatException e2 ) {
					r = 0;
				}
			}
		}
		return r;
	}

	/**
	 * Same fallback rules as integer but for long values.
	 */
	public static long lng( @NonNull Cursor p_cursor, int p_offset ) {

		long r = 0;
		if ( !p_cursor.isNull( p_offset ) ) {
			try {
				r = p_cursor.getLong( p_offset );
			} catch ( SQLiteException e ) {
				try {
					String s = p_cursor.getString( p_offset );
					if ( s != null ) {
						r = Long.parseLong( s );
					}
				} catch ( NumberFormatException e2 ) {
					r = 0;
				}
			}
		}
		return r;
	}

	@Nullable
	public static Double doubl( @NonNull Cursor p_cursor, int p_offset ) {

		return p_cursor.isNull( p_offset ) ? null : p_cursor.getDouble( p_offset );
	}

	@Nullable
	public static Date date( @NonNull Cursor p_cursor, int p_offset ) {

		return p_cursor.isNull( p_offset ) ? null : DateUtil.dateFromISO( p_cursor.getString( p_offset ) );
	}

	@Nullable
	public static byte[] blob( @NonNull Cursor p_cursor, int p_offset ) {

		return p_cursor.isNull( p_offset ) ? null : p_cursor.getBlob( p_offset );
	}

	/**
	 * Each transaction call checks the connection; begin must be paired with endTransaction, and
	 * only setTransactionSuccessful before it makes the end commit instead of roll back.
	 */
	public final void beginTransaction() throws SQLiteException {

		Object db = mDb;
		if ( !isOpen( db ) ) {
			throw new SQLiteException( "DB closed: " + mAlias );
		}
		if ( mUseSqlCipher ) {
			( (SQLiteDatabase) db ).beginTransaction();
		} else {
			( (android.database.sqlite.SQLiteDatabase) db ).beginTransaction();
		}
	}

	public final void setTransactionSuccessful() throws SQLiteException {

		Object db = mDb;
		if ( !isOpen( db ) ) {
			throw new SQLiteException( "DB closed: " + mAlias );
		}
		if ( mUseSqlCipher ) {
			( (SQLiteDatabase) db ).setTransactionSuccessful();
		} else {
			( (android.database.sqlite.SQLiteDatabase) db ).setTransactionSuccessful();
		}
	}

	public final void endTransaction() throws SQLiteException {

		Object db = mDb;
		if ( !isOpen( db ) ) {
			throw new SQLiteException( "DB closed: " + mAlias );
		}
		if ( mUseSqlCipher ) {
			( (SQLiteDatabase) db ).endTransaction();
		} else {
			( (android.database.sqlite.SQLiteDatabase) db ).endTransaction();
		}
	}

	/**
	 * Reads only row one, column 0; returns null for no row, NULL, an empty string or a logged
	 * error.
	 */
	@Nullable
	public final String getString( @NonNull String p_sql, @Nullable Object... p_params ) {

		String r = null;
		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			if ( cursor.moveToNext() ) {
				r = SqliteDB.string( cursor, 0, null );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		return r;
	}

	/**
	 * One entry per row from column 0, with NULL or empty values as null entries; on error it
	 * returns the rows read before the failure, possibly none.
	 */
	@NonNull
	public final String[] getStrings( @NonNull String p_sql, @Nullable Object... p_params ) {

		ArrayList<String> r = new ArrayList<String>();

		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			while ( cursor.moveToNext() ) {
				r.add( SqliteDB.string( cursor, 0, null ) );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		return r.toArray( new String[r.size()] );
	}

	/**
	 * Column 0 is the key and column 1 the value; a repeated key keeps the last row's value, and
	 * an empty result is returned as null rather than an empty map.
	 */
	@Nullable
	public final HashMap<String,String> getStringMap( @NonNull String p_sql, @Nullable Object... p_params ) {

		HashMap<String,String> r = new HashMap<String,String>();
		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			while ( cursor.moveToNext() ) {
				r.put( SqliteDB.string( cursor, 0, null ), SqliteDB.string( cursor, 1, null ) );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		if ( r.size() == 0 ) {
			r = null;
		}
		return r;
	}

	/**
	 * No row and a failed query both give 0, the same as a stored NULL.
	 */
	public final int getInt( @NonNull String p_sql, @Nullable Object... p_params ) {

		Integer r = getInteger( p_sql, p_params );
		return r == null ? 0 : r;
	}

	/**
	 * Null only for no row or a logged error; a NULL value gives 0 through integer.
	 */
	@Nullable
	public final Integer getInteger( @NonNull String p_sql, @Nullable Object... p_params ) {

		Integer r = null;
		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			if ( cursor.moveToNext() ) {
				r = SqliteDB.integer( cursor, 0 );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		return r;
	}

	/**
	 * Null only for no row or a logged error; a NULL value gives 0.
	 */
	@Nullable
	public final Long getLong( @NonNull String p_sql, @Nullable Object... p_params ) {

		Long r = null;
		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			if ( cursor.moveToNext() ) {
				r = SqliteDB.lng( cursor, 0 );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		return r;
	}

	@Nullable
	public final byte[] getBlob( @NonNull String p_sql, @Nullable Object... p_params ) {

		byte[] r = null;
		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			if ( cursor.moveToNext() ) {
				r = SqliteDB.blob( cursor, 0 );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		return r;
	}

	@Nullable
	public final Double getDouble( @NonNull String p_sql, @Nullable Object... p_params ) {

		Double r = null;
		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			if ( cursor.moveToNext() ) {
				r = SqliteDB.doubl( cursor, 0 );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		return r;
	}

	/**
	 * Null for no row, NULL or a logged error; text is parsed by DateUtil.dateFromISO.
	 */
	@Nullable
	public final Date getDate( @NonNull String p_sql, @Nullable Object... p_params ) {

		Date r = null;
		Cursor cursor = null;
		try {
			cursor = query( p_sql, p_params );
			if ( cursor.moveToNext() ) {
				r = SqliteDB.date( cursor, 0 );
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName() + " " + p_sql, e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close " + p_sql, e );
				}
			}
		}
		return r;
	}

	/**
	 * Requires an exact, case-sensitive match between the stored table name and p_table.
	 */
	public final boolean tableExists( @Nullable String p_table ) {

		boolean r = false;
		if ( p_table != null ) {
			String found = getString( "SELECT name FROM sqlite_master WHERE type='table' AND name=?", p_table );
			r = p_table.equals( found );
		}
		return r;
	}

	public final boolean columnExists( @Nullable String p_table, @Nullable String p_column ) {

		boolean r = false;
		if ( p_table != null && p_column != null ) {
			HashMap<String,String> schema = mSchemaTables.get( p_table );
			if ( schema == null ) {
				Cursor cursor = null;
				try {
					cursor = query( "PRAGMA table_info(" + p_table + ")" );
					int index = cursor.getColumnIndex( "name" );
					schema = new HashMap<String,String>();
					while ( cursor.moveToNext() ) {
						String colName = cursor.getString( index );
						if ( colName != null ) {
							colName = colName.toLowerCase();
							schema.put( colName, colName );
						}
					}
					mSchemaTables.put( p_table, schema );
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " " + p_table + " " + p_column, e );
				} finally {
					if ( cursor != null ) {
						try {
							cursor.close();
						} catch ( SQLiteException e ) {
							Log.e( TAG, Log.currentMethodName() + " close  " + p_table + " " + p_column, e );
						}
					}
				}
			}
			if ( schema != null && schema.containsKey( p_column ) ) {
				r = true;
			}
		}
		return r;
	}

	/**
	 * Returns null when quick_check passes, the first reported problem otherwise, or a fixed
	 * message when no working connection can be had. A connection opened here only for the check
	 * is closed again at the end.
	 */
	public final String integrityCheckError() {

		String r = null;
		boolean freeConn = !goodConnection();
		if ( freeConn ) {
			open();
		}

		if ( goodConnection() ) {
			// quick_check reports a single row reading "ok" when it finds no problems; the
			// argument 1 limits it to one problem row.
			final String OK = "ok";
			Cursor c = null;
			try {
				c = query("PRAGMA quick_check(1)");
				while( c.moveToNext() ) {
					String error = c.getString(0);
					if( error != null && !OK.equalsIgnoreCase(error) ) {
						if( r == null ) {
							r = error;
						}
						Log.e(TAG, mAlias + ": " + error);
					}
				}
			} catch ( SQLiteException e ) {
				Log.e( TAG, Log.currentMethodName(), e );
			} finally {
				if ( c != null ) {
					try {
						c.close();
					} catch ( SQLiteException e ) {
						Log.e( TAG, Log.currentMethodName() + " close", e );
					}
				}
			}
		}  else {
			// Reached when the connection still fails the sqlite_master read after the open above.
			r = "DB could not be opened, likely corrupt";
		}

		if ( freeConn ) {
			close();
		}
		return r;
	}

	/**
	 * Writes an SQL script to the file: the schema rows of sqlite_master and sqlite_temp_master
	 * except names starting with "sqlite_", then one INSERT per row of each table, all inside
	 * BEGIN and COMMIT. Write and query errors are thrown to the caller, and the writer and cursor
	 * are closed in finally.
	 */
	public void dump( @NonNull File file ) throws Exception {

		BufferedWriter fout = null;
		Cursor cursor = null;

		try {
			fout = new BufferedWriter( new FileWriter( file ) );

			fout.write( "BEGIN TRANSACTION;" );

			Vector<String> tables = new Vector<String>();

			cursor = query( "SELECT type, name, sql FROM (SELECT * FROM sqlite_master UNION ALL SELECT * FROM sqlite_temp_master) WHERE type != 'meta' AND name NOT LIKE 'sqlite_%' ORDER BY tbl_name, type DESC, name" );
			while ( cursor.moveToNext() ) {
				String type = cursor.getString( 0 );
				String name = cursor.getString( 1 );
				String sql = cursor.getString( 2 );
				fout.write( "\n\n" );
				fout.write( sql );
				fout.write( ";" );
				if ( "table".equals( type ) ) {
					tables.add( name );
				}
			}
			// Closed here so the variable can hold each table's cursor in turn; nulling it keeps
			// finally from closing it twice.
			cursor.close();
			cursor = null;

			for ( String table : tables ) {
				{
					cursor = query( "SELECT * FROM " + table );

					int columns = cursor.getColumnCount();
					final String insert_sep = ", ";
					final String insert_end = ");\n";
					final String insert_null = "NULL";
					// For table items, a row of 1, the text a'b and NULL is written as INSERT INTO
					// items VALUES( 1, 'a''b', NULL); on its own line.
					final String insert_start = "INSERT INTO %@ VALUES( ".replace( "%@", table );

					fout.write( "\n\n" );
					while ( cursor.moveToNext() ) {
						fout.write( insert_start );
						for ( int c = 0; c < columns; c++ ) {
							if ( c > 0 ) {
								fout.write( insert_sep );
							}
							String s = null;
							if ( !cursor.isNull( c ) ) {
								// Integer and float columns are written as read, text as a quoted
								// literal. Other types, including blobs, fall through and are
								// written as NULL.
								switch ( cursor.getType( c ) ) {
									case Cursor.FIELD_TYPE_INTEGER:
										s = Long.toString( cursor.getLong( c ) );
										break;
									case Cursor.FIELD_TYPE_FLOAT:
										s = Double.toString(cursor.getDouble(c));
										break;
									case Cursor.FIELD_TYPE_STRING:
										s = DatabaseUtils.sqlEscapeString( cursor.getString( c ) );
										break;
									default:
								}
							}
							if ( s == null ) {
								s = insert_null;
							}
							fout.write( s );
						}
						fout.write( insert_end );
					}
					cursor.close();
					cursor = null;
				}
			}
			fout.write( "\n\nCOMMIT;\n\n" );
		} finally {
			if ( fout != null ) {
				try {
					fout.close();
				} catch ( IOException e ) {
					Log.e( TAG, Log.currentMethodName() + " fout close ", e );

				}
			}
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close ", e );
				}
			}
		}
	}

	/**
	 * Attaches using the other database's path, alias and key.
	 */
	public final boolean attach( @Nullable SqliteDB p_db ) {

		boolean r = false;
		if ( p_db == null ) {
			Log.e( TAG, "Tried to attach null db" );
		} else {
			r = attach( p_db.getPath(), p_db.getAlias(), p_db.getEncryptionKey() );
		}
		return r;
	}

	/**
	 * Returns true also when the alias is already recorded, without comparing paths; a null alias
	 * or path and a missing file are refused before any SQL runs.
	 */
	public final boolean attach( @Nullable File p_path, @Nullable String p_alias,
	    @Nullable String p_encryptionKey ) {

		boolean r = false;
		if ( p_alias == null || p_path == null ) {
			Log.e( TAG, "Tried to attach null alias/path" );
		} else {
			if ( !p_path.exists() ) {
				Log.e( TAG, "Tried to attach non-existent DB at " + p_path );
			} else {
				synchronized ( mAttachedDbs ) {
					if ( mAttachedDbs.containsKey( p_alias ) ) {
						r = true;
					} else {
						try {
							// Single quotes in the path are doubled for the SQL literal, so
							// /data/it's.sqlite becomes '/data/it''s.sqlite'; the alias is
							// inserted as given.
							String sql = "ATTACH DATABASE '" + p_path.toString().replace( "'", "''" ) + "' AS " + p_alias;
							// The attached database's own key is used when it is non-empty.
							if ( p_encryptionKey != null && p_encryptionKey.length() > 0 ) {
								sql += " KEY '" + p_encryptionKey.replace( "'", "''" ) + "'";
							} else if ( mEncryptionKey != null && mEncryptionKey.length() > 0 ) {
								// an unencrypted DB needs an explicit empty KEY when the parent DB is keyed
								sql += " KEY ''";
							}
							execute( sql );
							r = true;
							// Recorded only after the ATTACH succeeded, so a failed attach leaves
							// the map unchanged.
							mAttachedDbs.put( p_alias, p_path.getAbsolutePath() );
							Log.d( TAG, attachedDbs() );

						} catch ( SQLiteException e ) {
							Log.e( TAG, Log.currentMethodName() + " " + p_path + " " + p_alias, e );
						}
					}
				}
			}
		}
		return r;
	}

	public final boolean detach( @Nullable SqliteDB p_db ) {

		boolean r = false;
		if ( p_db == null ) {
			Log.e( TAG, "Tried to detach null db" );
		} else {
			r = detach( p_db.getAlias() );
		}
		return r;

	}

	/**
	 * Only aliases recorded by attach are detached; an unknown alias returns false with no SQL. On
	 * failure the alias stays recorded until the next open clears the map.
	 */
	public final boolean detach( @Nullable String p_alias ) {

		boolean r = false;
		if ( p_alias == null ) {
			Log.e( TAG, "Tried to detach null alias" );
		} else {
			synchronized ( mAttachedDbs ) {
				if ( mAttachedDbs.containsKey( p_alias ) ) {
					try {
						execute( "DETACH DATABASE " + p_alias );
						r = true;
						mAttachedDbs.remove( p_alias );
						Log.d( TAG, attachedDbs() );
					} catch ( SQLiteException e ) {
						Log.e( TAG, Log.currentMethodName() + " " + p_alias, e );
					}
				}
			}
		}
		return r;
	}

	@NonNull
	private String attachedDbs() {

		StringBuilder r = new StringBuilder();
		Cursor cursor = null;
		try {
			cursor = query( "PRAGMA database_list" );
			while ( cursor.moveToNext() ) {
				String name = cursor.getString( 1 );
				if ( name != null && name.length() > 0 ) {
					if ( r.length() > 0 ) {
						r.append( ", " );
					}
					r.append( name );
				}
			}
		} catch ( SQLiteException e ) {
			Log.e( TAG, Log.currentMethodName(), e );
		} finally {
			if ( cursor != null ) {
				try {
					cursor.close();
				} catch ( SQLiteException e ) {
					Log.e( TAG, Log.currentMethodName() + " close ", e );
				}
			}

		}
		return r.toString();
	}

	/**
	 * Joins each element's toString text with ", ", skipping empty strings and adding no quotes:
	 * {1, 2, 3} gives "1, 2, 3" and a null array gives "".
	 */
	@NonNull
	public static String inStatementFromCollection( @Nullable Object[] p_collection ) {

		StringBuilder r = new StringBuilder();
		if ( p_collection != null ) {
			for ( Object object : p_collection ) {
				String s = object.toString();
				if ( s != null && s.length() > 0 ) {
					if ( r.length() > 0 ) {
						r.append( ", " );
					}
					r.append( s );
				}
			}
		}
		return r.toString();
	}

	/**
	 * Splits on single spaces, skips the empty pieces that repeated spaces produce and adds "*" to
	 * each word: "red  car" gives "red* car*".
	 */
	@NonNull
	public static String matchStatementFromSearchTerm( @Nullable String p_term ) {

		StringBuilder r = new StringBuilder();
		String[] keywords = p_term == null ? null : p_term.split( " " );
		if ( keywords != null ) {
			for ( String keyword : keywords ) {
				if ( keyword.length() > 0 ) {
					if ( r.length() > 0 ) {
						r.append( " " );
					}
					r.append( keyword );
					r.append( "*" );
				}
			}
		}
		return r.toString();
	}
}
