package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;

import java.util.ArrayList;

/** Replacement for ActiveAndroid's From (stubs/): a Select or Delete on one table, its values as SQL parameters. */
public final class From {

	private final Class<? extends Model> table;
	private final String[] columns;
	private final boolean delete;
	private String where;
	private String[] arguments;

	From(Class<? extends Model> table, String[] columns, boolean delete) {
		this.table = table;
		this.columns = columns;
		this.delete = delete;
	}

	public From where(String clause, Object... args) {
		where = clause;
		arguments = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			arguments[i] = String.valueOf(args[i]);
		}
		return this;
	}

	/** The selected rows; a Delete removes its rows and gives null. */
	public <T extends Model> ArrayList<T> execute() {
		return query(null);
	}

	/** The first selected row, or null when there is none. */
	public <T extends Model> T executeSingle() {
		ArrayList<T> rows = query("1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	private <T extends Model> ArrayList<T> query(String limit) {
		SQLiteDatabase database = Model.open(table);
		String name = Model.tableName(table);
		if (delete) {
			database.delete(name, where, arguments);
			return null;
		}
		ArrayList<T> rows = new ArrayList<T>();
		Cursor cursor = database.query(name, columns, where, arguments, null, null, null, limit);
		try {
			while (cursor.moveToNext()) {
				rows.add(Model.<T>load(table, cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
