package com.syranix.appexpress.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and the WHERE clause of a content provider operation; the
 * clauses given to where() are joined with AND and their arguments kept in
 * order.
 */
public class SelectionBuilder {
	private static final String TAG = "SelectionBuilder";

	private String mTable = null;
	private final StringBuilder mSelection = new StringBuilder();
	private final List<String> mSelectionArgs = new ArrayList<String>();

	public SelectionBuilder() {
	}

	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * Adds a clause with its arguments; a null or empty clause adds nothing
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			mSelectionArgs.addAll(Arrays.asList(selectionArgs));
		}
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		Log.v(TAG, "query(columns=" + Arrays.toString(columns) + ") " + this);
		return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		Log.v(TAG, "update() " + this);
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		Log.v(TAG, "delete() " + this);
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		return mSelection.toString();
	}

	private String[] getSelectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}

	@Override
	public String toString() {
		return "SelectionBuilder[table=" + mTable + ", selection=" + getSelection()
				+ ", selectionArgs=" + mSelectionArgs + "]";
	}
}
