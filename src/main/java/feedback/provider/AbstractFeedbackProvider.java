/*
 * Declares the delete, update, insert and query operations a feedback data handler implements
 * against content URIs. The caller passes the open SQLiteDatabase into every call, and query also
 * receives a SQLiteQueryBuilder, so implementations get the database from the caller instead of
 * opening one.
 */
package feedback.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;

public abstract class AbstractFeedbackProvider {
    public abstract int delete(@NonNull Uri uri, String selection, String[] selectionArgs,
            SQLiteDatabase db);

    public abstract int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs, SQLiteDatabase db);

    public abstract Uri insert(@NonNull Uri uri, ContentValues values, SQLiteDatabase db);

    public abstract Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
            SQLiteQueryBuilder sqLiteQueryBuilder, SQLiteDatabase db);
}
