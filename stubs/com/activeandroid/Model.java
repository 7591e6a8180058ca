package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for ActiveAndroid's Model (stubs/): a row of the table that the subclass's @Table
 * names, with an Id key and a column for each @Column field.
 */
public abstract class Model {

	private Long mId;

	/** Inserts a new row, or updates the row this model was read from or saved to. */
	public final void save() {
		SQLiteDatabase database = open(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				values.put(field.getAnnotation(Column.class).name(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (mId == null) {
			mId = database.insert(tableName(getClass()), null, values);
		} else {
			database.update(tableName(getClass()), values, "Id = ?", new String[] { mId.toString() });
		}
	}

	public final void delete() {
		open(getClass()).delete(tableName(getClass()), "Id = ?", new String[] { String.valueOf(mId) });
	}

	public static String tableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	/** The database, with the model's table created when first used. */
	public static SQLiteDatabase open(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(type)) {
			sql.append(", ").append(field.getAnnotation(Column.class).name())
					.append(field.getType() == int.class ? " INTEGER" : " TEXT");
		}
		SQLiteDatabase database = ActiveAndroid.getDatabase();
		database.execSQL(sql.append(")").toString());
		return database;
	}

	/** A new model filled from the cursor's row: only the columns that the row holds. */
	@SuppressWarnings("unchecked")
	public static <T extends Model> T load(Class<?> type, Cursor cursor) {
		try {
			Model model = (Model) type.newInstance();
			int id = cursor.getColumnIndex("Id");
			if (id >= 0) {
				model.mId = cursor.getLong(id);
			}
			for (Field field : columns(type)) {
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				if (index >= 0 && !cursor.isNull(index)) {
					field.set(model, field.getType() == int.class ? (Object) cursor.getInt(index) : cursor.getString(index));
				}
			}
			return (T) model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				fields.add(field);
			}
		}
		return fields;
	}
}
