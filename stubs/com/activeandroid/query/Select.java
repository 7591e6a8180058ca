package com.activeandroid.query;

import com.activeandroid.Model;

/** Replacement for ActiveAndroid's Select (stubs/): all columns, or only those named. */
public final class Select {

	private final String[] columns;

	public Select(String... columns) {
		this.columns = columns.length == 0 ? null : columns;
	}

	public Select all() {
		return this;
	}

	public From from(Class<? extends Model> table) {
		return new From(table, columns, false);
	}
}
