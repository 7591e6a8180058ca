package com.activeandroid.query;

import com.activeandroid.Model;

/** Replacement for ActiveAndroid's Delete (stubs/). */
public final class Delete {

	public From from(Class<? extends Model> table) {
		return new From(table, null, true);
	}
}
