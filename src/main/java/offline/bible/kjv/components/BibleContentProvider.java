/*
 * Serves read-only Bible data through content URIs under one authority: query turns the URI path
 * into a numeric code with the UriMatcher and returns a cursor from the shared BibleDatabase,
 * reopening it first if it was closed. Insert, delete, update and getType do nothing and return
 * null or 0. The database field is only set in onCreate, so until onCreate has run on an instance,
 * including one made through getInstance, query returns null.
 */
package offline.bible.kjv.components;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import offline.bible.kjv.BibleApp;
import offline.bible.kjv.R;

import app.bible.storage.BibleDatabase;

/*------ Content Provider Class -----*/
public class BibleContentProvider extends ContentProvider {

    /* BibleDatabase Object */
    BibleDatabase database;

    public final String authority = "offline.bible.kjv";
    public final String baseUri   = "content://" + authority;

    public final Uri booksUri      = Uri.parse(baseUri + "/books");
    public final Uri chaptersUri   = Uri.parse(baseUri + "/chaps");
    public final Uri versesUri     = Uri.parse(baseUri + "/vers");
    public final Uri favoritesUri  = Uri.parse(baseUri + "/favs");
    public final Uri notesUri      = Uri.parse(baseUri + "/nots");
    public final Uri highlightsUri = Uri.parse(baseUri + "/high");
    public final Uri booksOldUri   = Uri.parse(baseUri + "/books_old");
    public final Uri booksNewUri   = Uri.parse(baseUri + "/books_new");

    private static BibleContentProvider instance;
    public static int lastOldTestamentBook;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    {
        // The codes, not the order of registration, drive the switch in query; "high" maps to 8
        // even though it is registered before 6 and 7.
        uriMatcher.addURI(authority, "books", 1);
        uriMatcher.addURI(authority, "chaps", 2);
        uriMatcher.addURI(authority, "vers", 3);
        uriMatcher.addURI(authority, "favs", 4);
        uriMatcher.addURI(authority, "nots", 5);
        uriMatcher.addURI(authority, "high", 8);
        uriMatcher.addURI(authority, "books_old", 6);
        uriMatcher.addURI(authority, "books_new", 7);
    }

    /*--- Singleton method to get instance of this provider ---*/
    public static synchronized BibleContentProvider getInstance(){
        if(instance == null){
            instance = new BibleContentProvider();
        }
        return instance;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        int match = uriMatcher.match(uri);
        // Re-read from a string resource on every query and stored in a static field shared by all
        // instances; a non-numeric resource value throws NumberFormatException here, before any
        // match is used.
        lastOldTestamentBook = Integer.parseInt(BibleApp.getAppContext().getString(R.string.mafraiMoreove));

        if (database != null && !database.isOpen())
            database.openDatabase();

        if (database != null) {
            switch (match) {
                //returning the simple cursor
                case 1:
                    // Case 6 and case 7 split this range at lastOldTestamentBook: with a value of
                    // 38, old-testament books are requested as (0, 38) and new-testament books as
                    // (39, 100).
                    return database.getBooksCursor(0, 100);

                case 2:
                    // sortOrder carries a number here rather than an ordering; a null or
                    // non-numeric value throws NumberFormatException.
                    return database.getChapters(Integer.parseInt(sortOrder));

                case 3:
                    // Both sortOrder and selection are parsed as ints, so a caller must pass
                    // numeric strings in both.
                    return database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));

                case 4:
                    return database.getBookmarkedVerses();

                case 5:
                    return database.getNotesCursor();

                case 6:
                    return database.getBooksCursor(0, lastOldTestamentBook);

                case 7:
                    return database.getBooksCursor(lastOldTestamentBook + 1, 100);
                //case with marked verses
                case 8:
                    return database.getMarkedVerses();

                default:
                    // Unregistered paths match UriMatcher.NO_MATCH and fall through to null.
                    return null;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
