/*
 * Opens and manages SQLite databases, one per Type and pid, stored as revisioned files under the
 * app folder. The current revision and encryption key come from Prefs; openWithTypeAndPid builds
 * the path from them, opens the file only if it exists and returns the connection only when it is
 * good. Version queries differ by type, and the static helpers create the per-pid folder on
 * demand, delete its contents or prune older revisions.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.FileUtil;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;

import java.io.File;

public class EventbaseDB extends SqliteDB {

	private final static String TAG = "eb.EventbaseDB";

	private final String mPid;
	private final Type mType;

	/**
	 * Each uid forms part of folder and file names; name and alias are passed to SqliteDB.
	 */
	public enum Type {

		ATTENDEE("attendee", "Attendees", "attendee_db"),
		SCHEDULE("schedule", "Schedule", "schedule_db");

		private String mUid;
		private String mName;
		private String mAlias;

		Type(String uid, String name, String alias) {
			mUid = uid;
			mName = name;
			mAlias = alias;
		}

		public String getUid() { return mUid; }
		public String getName() { return mName; }
		public String getAlias() { return mAlias; }

	}

	@Nullable
	public static EventbaseDB openWithTypeAndPid(@NonNull Context ctx, Type type, @NonNull String pid) {
		int revision = Prefs.sharedInstance().getPidRevision(type, pid);
		File dbFile = pathForTypePidAndRevision(ctx, type, pid, revision);
		if (dbFile != null && dbFile.exists()) {
			String encryptionKey = Prefs.sharedInstance().getPidEncryptionKey(type, pid);
			EventbaseDB ret = new EventbaseDB(type, pid, dbFile, encryptionKey);
			ret.open();
			return ret.goodConnection() ? ret : null;
		}
		else {
			return null;
		}
	}

	public EventbaseDB(Type type, @NonNull String pid, @NonNull File file, @Nullable String encryptionKey) {
		super(type.getUid(), type.getName(), type.getAlias(), file, encryptionKey);
		mPid = pid;
		mType = type;
	}

	public Type getType() { return mType; }
	
	@Override
	public String getVersion() {
		String ret = null;
		switch (mType) {
		// Schedule databases keep a db_version column and the highest value wins; attendee
		// databases store the version as a key/value row.
		default:
			ret = getString("SELECT info.db_version FROM info ORDER BY db_version DESC LIMIT 1");
			break;
		case ATTENDEE:
			ret = getString("SELECT value FROM info WHERE key = ?","version");
			break;
		}
		return ret;
	}

	public int getVersionInt() {
		int ret = 0;
		if (mType == Type.SCHEDULE) {
			try {
				// Only schedule versions are numeric; a null or non-numeric version is logged and
				// leaves 0, as does any attendee database.
				ret = Integer.parseInt(getVersion());
			}
			catch (Exception ex) {
				Log.e(this, Log.currentMethodName(), ex);
			}
		}
		return ret;
	}
	
	public boolean isSeedDatabase() {
		return getType() == Type.SCHEDULE && "0".equals(getVersion());
	}
	
	@NonNull
	public String getPid() { return mPid; }

	@Nullable
	public static File folderForTypeAndPid(Context ctx, Type type, String pid) {
		File ret = FileUtil.getAppFolder(ctx);
		if (ret != null) {
			// For pid abc and SCHEDULE this is the app folder plus databases/abc_schedule/,
			// created if absent; null when creation fails.
			ret = new File(ret.getAbsolutePath()+File.separator+"databases"+File.separator+pid+"_"+type.getUid()+File.separator);
			if (!ret.exists() && !ret.mkdirs()) {
				Log.e(TAG, Log.currentMethodName()+" could not create "+ret);
				ret = null;
			}
		}
		return ret;
	}
	
	@Nullable
	public static File pathForTypePidAndRevision(Context ctx, Type type, String pid, int rev) {
		File folder = folderForTypeAndPid(ctx, type, pid);
		// Revision 3 in that folder gives abc_schedule_3 followed by FILE_EXT, so changing this
		// naming also affects how cleanupRevisions reads revisions.
		return (folder == null) ? null : new File(folder.getAbsolutePath() + File.separator + pid + "_" + type.getUid() + "_" + Integer.toString(rev) + FILE_EXT);
	}
	
	@Nullable
	public static String getEncryptionKey(Type type, String storedValue) {
		// A null stored value stays null, and a value without the separator is returned as it is.
		String ret = storedValue;
		int algorithm = 0;
		if (storedValue != null) {
			// stored value may be "<algorithm>:::<key>"
			String[] parts = storedValue.split(":::");
			// Only an exact two-part split changes anything: "2:::k" gives algorithm 2 and key k,
			// logged as unknown, while "x:::k" fails to parse, is logged, and keeps the whole
			// stored value with algorithm 0.
			if (parts.length == 2) {
				try {
					algorithm = Integer.parseInt(parts[0]);
					ret = parts[1];
				}
				catch (Exception ex) {
					Log.e(TAG, Log.currentMethodName(), ex);
				}
			}
		}
		switch (algorithm) {
		case 0:
			break;
		case 1:
			String dbSecret = Product.getInstance().getDbEncryptionSecret();
			if (dbSecret == null || dbSecret.length() <= 0) {
				Log.e(TAG, "getEncryptionKeyForPid ProductCustom.getDbEncryptionSecret() must be defined to use encryption");
			}
			else {
				ret = null;
			}
			break;
		default:
			Log.e(TAG, "getEncryptionKeyForPid Unknown algorithm "+algorithm);
			break;
		}
		return ret;
	}

	static boolean initDbToDocsIfNecessary(Context ctx) {
		String pidDefault = ConfigReader.getDefaultPid(ctx);
		if (pidDefault != null) {
			int revision = Prefs.sharedInstance().getPidRevision(Type.SCHEDULE, pidDefault);
			File dbPathDefault = pathForTypePidAndRevision(ctx, Type.SCHEDULE, pidDefault, revision);
			if (dbPathDefault != null && dbPathDefault.exists()) {
			}
		}
		return false;
	}

	static void deleteDatabaseForTypeAndPid(Context ctx, Type dbType, String pid) {
		File folder = folderForTypeAndPid(ctx, dbType, pid);
		if (folder != null) {
			File[] children = folder.listFiles();
			if (children == null) {
				return;
			}
			// Walks the folder's children from last to first, deleting each; a failure is logged
			// and the rest are still deleted. The folder itself stays, and is created first if it
			// did not exist.
			for (int ii=children.length; ii>0; ii--) {
				try {
					FileUtil.delete(children[ii - 1]);
				}
				catch (Exception ex) {
					Log.e(TAG, Log.currentMethodName(), ex);
				}
			}
		}
	}
	
	public static void cleanupRevisions(Context ctx, Type dbType, String pid, int revisionCeiling) {
		File folder = folderForTypeAndPid(ctx, dbType, pid);
		File[] children = (folder == null) ? null : folder.listFiles();
		if (children != null) {
			for (File child : children) {
				String fileName = child.getName();
				if (fileName.endsWith(FILE_EXT)) {
					// Splitting on dots and underscores puts the revision second from the end, so
					// abc_schedule_3 with a single-dot extension yields 3 even when the pid holds
					// underscores.
					String[] parts = fileName.split("[._]");
					int rev = Integer.parseInt(parts[parts.length - 2]);
					// Revisions strictly between 0 and the ceiling are deleted; revision 0 and the
					// ceiling and above are kept.
					if (rev > 0 && rev < revisionCeiling) {
						try {
							FileUtil.delete(child);
						}
						catch (Exception ex) {
							Log.e(TAG, Log.currentMethodName(), ex);
						}
					}
				}
			}
		}
	}
	
}
