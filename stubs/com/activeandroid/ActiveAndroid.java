package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Replacement for the ActiveAndroid ORM, which no registry serves (stubs/): the app's models
 * stored on the phone's SQLite, one table a model class.
 */
public final class ActiveAndroid {

	private static SQLiteDatabase database;

	private ActiveAndroid() {
	}

	public static void initialize(Context context) {
		if (database != null) {
			database.close();
		}
		database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
	}

	static SQLiteDatabase getDatabase() {
		return database;
	}

	public static void beginTransaction() {
		database.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public static void endTransaction() {
		database.endTransaction();
	}
}
