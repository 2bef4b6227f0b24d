/*
 * Each provider subclass gets its own MessageDatabaseHelper in onCreate, which returns true to
 * report successful startup.
 */
package com.solveren.im.db.provider;

import android.content.ContentProvider;

public abstract class AbstractContentProvider extends ContentProvider {

	protected MessageDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new MessageDatabaseHelper(getContext());
		return true;
	}

}
