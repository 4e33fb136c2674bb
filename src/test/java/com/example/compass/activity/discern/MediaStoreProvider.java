/*
 * Answers media store queries in tests with a single row whose DATA column holds the path recorded
 * for the queried URI; inserts, deletes and updates change nothing.
 */
package com.example.compass.activity.discern;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/** The OS's media store: answers the file path (DATA) of the pictures a test puts in. */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * Static and shared by every user of the class; a URI with no entry yields a row whose DATA is
	 * null.
	 */
	public static final Map<Uri, String> paths = new HashMap<Uri, String>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { paths.get(uri) });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports JPEG, whatever the file holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
