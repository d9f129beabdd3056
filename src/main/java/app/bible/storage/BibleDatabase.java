/*
 * Provides the app's Bible database: on first run it copies bible.db out of the assets, and on a
 * later run it executes bless.sql once to add the bless table. After that it serves books,
 * chapters, verses, notes, marks, bookmarks, subheadings and commentary from one shared
 * SQLiteDatabase connection. initialize starts the setup on a background task, and openDatabase
 * and closeDatabase keep a reference count so the connection opens with the first user and closes
 * with the last. Book ids, book numbers, names and chapter counts are cached in SharedPreferences.
 * Most query methods use the database field directly, so openDatabase must have run first.
 */
package app.bible.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import offline.bible.kjv.BibleApp;
import offline.bible.kjv.R;

public class BibleDatabase extends SQLiteOpenHelper {

	/**
	 * Shared helper that supplies the preferences, settings.decrypt and formatDate used
	 * throughout.
	 */
	private final AppHelper	settings = AppHelper.INSTANCE;
	private final Analytics	logger = Analytics.INSTANCE;
	/**
	 * The one connection shared by every query method; it stays non-null after closeDatabase
	 * closes it, which is why the getters check isOpen() before reusing it.
	 */
	private SQLiteDatabase	database;
	private SharedPreferences	prefs;
	private Context	context;
	/**
	 * Mirrors the "isUpgraded" preference; getBlessVerse and importBlessScript re-read it because
	 * the background task may have changed it since construction.
	 */
	private boolean	upgraded;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; the connection is opened when
	 * it rises to 1 and closed when it falls to 0.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	private static BibleDatabase instance;

	public BibleDatabase(Context appContext) {
		super(appContext, "bible.db", null, 1);
		context = appContext;
		prefs = settings.getPreferences(context);
    	// Loaded once here so that initialize can choose between the background setup and marking
    	// the database ready straight away.
    	upgraded = prefs.getBoolean("isUpgraded", false);
    	// Sets the shared key handed to every settings.decrypt call in this class, falling back to
    	// "DEFAULT" when the preference is absent.
    	BibleApp.sharedKey = prefs.getString("xmusiciaCentur", "DEFAULT");
		File dbPath = appContext.getDatabasePath("bible.db");
		String noMedia;
		if (dbPath != null) {
			noMedia = String.valueOf(dbPath);
		}
	}

	/**
	 * Left empty; this class opens bible.db itself with SQLiteDatabase.openDatabase, and tables
	 * come from the copied asset, importBlessScript and getSubheading.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Synchronized lazy singleton, so concurrent callers share one instance; only the context
	 * given on the first call is kept.
	 */
	public static synchronized BibleDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new BibleDatabase(context);
		}
		return instance;
	}
	
    /**
     * Runs the background setup when the file can't be opened or bless.sql has not been applied
     * yet; otherwise it sets the same ready flags that onPostExecute sets.
     */
    public void initialize() {
        if (!isDatabaseReady() || !upgraded) {
            new OpenDatabaseTask(this).execute();
        } else {
        	prefs.edit().putBoolean("igloriouSadduce", true).apply();
			BibleApp.databaseReady = true;
        }
    }
    
    // The shared connection is opened only by the first caller and closed by the last one
    public void openDatabase() {
        // Only the call that moves the count from 0 to 1 opens the file; later callers reuse the
        // connection. WAL journaling lets reads go on while a transaction writes.
        if (openCount.incrementAndGet() == 1) {
            try {
				database = SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				database.execSQL("PRAGMA journal_mode=WAL;");
        	} catch (SQLiteException e) {
        		// Undoes the increment after a failed open so that the next caller tries to open
        		// the file again.
        		openCount.decrementAndGet();
        		logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
        	}
        }
    }
	
    public void closeDatabase() {
        // Closes only when the last holder releases the connection; an unmatched extra call drives
        // the count below zero.
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }
    
    /**
     * Does the file work off the main thread; the helper reference is held weakly and not
     * otherwise used.
     */
    private class OpenDatabaseTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<BibleDatabase> helperRef;
        OpenDatabaseTask(BibleDatabase helper) {
            helperRef = new WeakReference<>(helper);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // A missing database is copied whole from the assets and counted as upgraded, so
            // importBlessScript is not run for a fresh copy; an existing file gets the bless
            // script instead.
            if (!isDatabaseReady()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
            	importBlessScript();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
                // onPostExecute runs on the main thread after either branch, and only then are the
                // ready flags set.
                prefs.edit().putBoolean("igloriouSadduce", true).apply();
				BibleApp.databaseReady = true;
				// A stored book total of 0 counts as unknown, so the count is taken once inside an
				// open and close pair and then kept in preferences.
				if (prefs.getInt("bookTotal", 0) == 0) {
					openDatabase();
					prefs.edit().putInt("bookTotal", getBookCount()).apply();
					closeDatabase();
				}
        }
    }
 
    /**
     * Opens the file read-write as a test and returns true only if that open succeeded; a missing
     * path, a directory or an SQLiteException gives false. The stored version is set to 1,
     * matching the version passed to the helper constructor.
     */
    private boolean isDatabaseReady() {
        SQLiteDatabase checkDb = null;
        boolean checkDatabase = true;
        try {
        	File dbfile = context.getDatabasePath("bible.db");
			if (dbfile.exists() && !dbfile.isDirectory()) {
				checkDb = SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				checkDb.setLocale(Locale.getDefault());
				checkDb.setLockingEnabled(true);
				checkDb.setVersion(1);
			} else {
				checkDatabase = false;
			}
        } catch (SQLiteException e) {
        	checkDatabase = false;
			logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }
        if (checkDb != null) {
            checkDb.close();
        }
        return (checkDb != null);
    }
	
    /**
     * Copies the asset in 1 KB chunks over bible.db after creating the databases directory. Any
     * IOException is logged and rethrown as an Error, which ends the background task.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream is = context.getAssets().open("bible.db");
            context.getDatabasePath("bible.db").getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(context.getDatabasePath("bible.db"));
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            is.close();
        } catch (IOException e) {
			logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

	/**
	 * Runs only while isUpgraded is false. The table creation and every statement in bless.sql
	 * share one transaction, so a failure rolls all of it back and leaves the flag unset for the
	 * next attempt.
	 */
	private void importBlessScript() {
    	upgraded = prefs.getBoolean("isUpgraded", false);
    	if (!upgraded) {
			try {
        		openDatabase();
        		database.beginTransactionNonExclusive();
        		database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
        		String assetContent = readStream(context.getResources().getAssets().open("bless.sql"));
        		Scanner scanner = new Scanner(assetContent);
        		// Each line of bless.sql is executed as a separate statement, so every statement
        		// in the asset must fit on a single line.
        		while (scanner.hasNextLine()) {
        			String line = scanner.nextLine();
        			database.execSQL(line);
        		}
        		scanner.close();
				database.setTransactionSuccessful();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			} catch (IOException | SQLException e) {
				logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
				e.printStackTrace();
			} finally {
            	database.endTransaction();
				closeDatabase();
			}
    	}
    }

	/**
	 * Reads the whole stream as UTF-8 text in 2048-char chunks and closes the input stream even
	 * when reading fails.
	 */
	private static String readStream(InputStream is) throws IOException {
	    final char[] buffer = new char[2048];
	    Writer out = new StringWriter();
	    Reader in;
	    try {
	    	in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	    	int read;
	    	while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
	    	}
	    } finally {
	    	is.close();
	    }
	    return out.toString();
	}

	/**
	 * Returns [verse number, book id, chapter, book name, decrypted text], or an empty list when
	 * no verse could be read or the database field is null. If the bless table is missing, it runs
	 * importBlessScript instead and returns empty.
	 */
	public ArrayList<String> getBlessVerse() {
		ArrayList<String> blessVerse = new ArrayList<>();
    	upgraded = prefs.getBoolean("isUpgraded", false);
		if (database != null) {
			if (upgraded && tableExists(database, "bless")) {
				try {
					// Picks among the rows with the lowest sent count, breaking ties at random, so
					// verses are rotated before any repeats.
					Cursor cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
					if (cursor != null && cursor.moveToFirst()) {
						// Columns 1 to 3 are book, chapter and verse in the order of the CREATE
						// TABLE in importBlessScript; getVerseCursor converts the book number to a
						// libro id.
						Cursor verseCursor = getVerseCursor(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
						if (verseCursor != null && verseCursor.moveToFirst()) {
							blessVerse.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("numero")));
							blessVerse.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
							blessVerse.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("capitulo")));
							String bookName = getBookName(Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro"))));
							blessVerse.add(bookName);
							blessVerse.add(settings.decrypt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto")), BibleApp.sharedKey));
							ContentValues verse = new ContentValues();
							// Increments sent for the chosen row. For example, a row sent twice is
							// stored as 3 and falls behind rows still at 2 in the next pick.
							Integer sent = Integer.valueOf(cursor.getInt(4) + 1);
							verse.put("sent", sent);
							String[] updatArgs = new String[]{ String.valueOf(cursor.getInt(0)) };
							try {
                            	database.beginTransaction();
                            	database.update("bless", verse, "id=?", updatArgs);
                            	database.setTransactionSuccessful();
                        	} finally {
                            	database.endTransaction();
                        	}
						}
						if (verseCursor != null) {
							verseCursor.close();
						}
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Retry a limited number of times when no verse could be read
				if (blessVerse.isEmpty()) {
					// BibleApp.blessRetries is a shared counter that this method only increments,
					// so all calls together get at most nine recursive retries.
					if (++BibleApp.blessRetries<10) {
						blessVerse = getBlessVerse();
					}
				}
			} else if (!tableExists(database, "bless")) {
				importBlessScript();
			}
		}
		return blessVerse;
	}
	
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    /**
     * Maps a book_number to the libros _id and caches the result per number. A stored 0 means not
     * cached, so a number with no row is queried again on every call.
     */
    public int getBookId(int bookNumber) {
        int id = prefs.getInt("pfreemSittin_" + bookNumber, 0);
        if (id == 0) {
        	if (database == null || !database.isOpen()) {
        		openDatabase();
        	}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT _id FROM libros WHERE book_number = " + bookNumber, null);
				if (cursor != null && cursor.moveToFirst()) {
					id = cursor.getInt(0);
					prefs.edit().putInt("pfreemSittin_" + bookNumber, id).apply();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
        }
        return id;
    }
    
    /**
     * Reverse of getBookId, cached under its own key prefix, with 0 again treated as not yet
     * cached.
     */
    public int getBookNumber(int bookId) {
        int book_number = prefs.getInt("fsecretsCouncil_" + bookId, 0);
        if (book_number == 0) {
        	if (database == null || !database.isOpen()) {
        		openDatabase();
        	}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT book_number FROM libros WHERE _id = " + bookId, null);
				if (cursor != null && cursor.moveToFirst()) {
					book_number = cursor.getInt(0);
					prefs.edit().putInt("fsecretsCouncil_" + bookId, book_number).apply();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
        }
        return book_number;
    }
    
    /**
     * Counts libros rows only when the database field is set, and returns 0 otherwise.
     */
    public int getBookCount() {
    	int count = 0;
		if (database != null) {
    		Cursor cursor = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
		}
		return count;
	}

	/**
	 * Returns verses whose mark is non-zero, positioned on the first row; the caller must close
	 * the cursor.
	 */
	public Cursor getMarkedVerses() {
		Cursor cursor = null;
		String columns[] = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};
		cursor = this.database.query("versiculos", columns, "mark != 0", null, null, null, null);
		if (cursor != null) {
            cursor.moveToFirst();
        }
		return cursor;
	}
	
	public Cursor getBookmarkedVerses() {
		Cursor cursor = null;
		String columns[] = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};
		cursor = this.database.query("versiculos", columns, "bis = 1", null, null, null, null);
		if (cursor != null) {
            cursor.moveToFirst();
        }
		return cursor;
	}

    /**
     * Counts distinct capitulo values for a libro id and caches the count; 0 is treated as not
     * cached.
     */
    public int getChapterCount(int id) {
        int count = prefs.getInt("vnhokmAscend_" + id, 0);
        if (count == 0) {
        	if (database == null || !database.isOpen()) {
        		openDatabase();
        	}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + id, null);
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getInt(0);
					prefs.edit().putInt("vnhokmAscend_" + id, count).apply();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
    }

    /**
     * Looks up and decrypts a book name by book_number and caches the decrypted text; it returns
     * null when no row matches and the database can't supply one.
     */
    public String getBookNameByNumber(int nr) {
        String bookName = prefs.getString("wsleepesManne_" + nr, null);
        if (bookName == null) {
        	if (database == null || !database.isOpen()) {
        		openDatabase();
        	}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT nombre FROM libros WHERE book_number = " + nr, null);
				if (cursor != null && cursor.moveToFirst()) {
					bookName = settings.decrypt(cursor.getString(0), BibleApp.sharedKey);
					prefs.edit().putString("wsleepesManne_" + nr, bookName).apply();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
        }
        return bookName;
    }

    /**
     * Same lookup as getBookNameByNumber but keyed by libros _id, with a separate cache.
     */
    public String getBookName(int id) {
        String bookName = prefs.getString("lfleshCouches_" + id, null);
        if (bookName == null) {
        	if (database == null || !database.isOpen()) {
        		openDatabase();
        	}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT nombre FROM libros WHERE _id = " + id, null);
				if (cursor != null && cursor.moveToFirst()) {
					bookName = settings.decrypt(cursor.getString(0), BibleApp.sharedKey);
					prefs.edit().putString("lfleshCouches_" + id, bookName).apply();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
        }
        return bookName;
    }
	
	/**
	 * BETWEEN is inclusive at both ends, so from 1 to 5 returns the books with _id 1, 2, 3, 4 and
	 * 5. The result is null if the database can't be opened.
	 */
	public Cursor getBooksCursor(int from, int to) {
		Cursor cursor = null;
		String columns[] = new String[] {"_id","nombre"};
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		if (database != null && database.isOpen()) {
			cursor = database.query("libros", columns, "_id BETWEEN " + from + " AND " + to, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		}
		return cursor;
	}
    
	/**
	 * For each note in _id order, fetches its verse through getVerseCursor and builds one row of
	 * the verse columns plus the note text and the formatted date in parentheses. The result is in
	 * memory, so the caller closes only that cursor.
	 */
	public Cursor getNotesCursor() {
		String columns[] = new String[] {"_id", "book_number", "chapter","verse","text", "date"};
		MatrixCursor extras = new MatrixCursor(new String[] { "_id","numero","capitulo","libro","texto","bis","mark", "notas", "date" });
		Cursor cursor = database.query("notas", columns, null, null, null, null, "_id");
		Cursor cursor2 = null;
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cursor2 = getVerseCursor(cursor.getInt(cursor.getColumnIndexOrThrow("book_number")), 
										 cursor.getInt(cursor.getColumnIndexOrThrow("chapter")), 
										 cursor.getInt(cursor.getColumnIndexOrThrow("verse")));
				int _id = cursor2.getInt(cursor2.getColumnIndexOrThrow("_id"));
				int numero = cursor2.getInt(cursor2.getColumnIndexOrThrow("numero"));
				int capitulo = cursor2.getInt(cursor2.getColumnIndexOrThrow("capitulo"));
				int libro = cursor2.getInt(cursor2.getColumnIndexOrThrow("libro"));
				String texto = cursor2.getString(cursor2.getColumnIndexOrThrow("texto"));
				int bis = cursor2.getInt(cursor2.getColumnIndexOrThrow("bis"));
				int mark = cursor2.getInt(cursor2.getColumnIndexOrThrow("mark"));
				String note = cursor.getString(cursor.getColumnIndexOrThrow("text"));
				String date = "(" + settings.formatDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))) + ")";
				extras.addRow(new Object[] {_id, numero, capitulo, libro, texto, bis, mark, note, date});
				cursor2.close();
				cursor.moveToNext();
			}
			cursor.close();
		}
		if (cursor2 != null) {
			cursor2.close();
		}
		return extras;
	}
	
	/**
	 * Returns the _id of the note on that verse, or 0 when there is none; saveNote relies on 0
	 * meaning no note.
	 */
	public int getNoteId(int book_number, int chapter, int verse) {
		int id = 0;
		Cursor cursor = database.rawQuery("SELECT _id FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}

	// Splits what getNoteText returns into text, date and id; only the last two separators count, so the text may hold one
	public static final String NOTE_FIELDS = "\\|(?=[^|]*(\\|[^|]*)?$)";

	/**
	 * Returns null when no note exists on that verse; otherwise the format matches what
	 * NOTE_FIELDS splits.
	 */
	public String getNoteText(int book_number, int chapter, int verse) {
		String noteText = null;
		Cursor cursor = database.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if (cursor != null && cursor.moveToFirst()) {
			noteText = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return noteText;
	}

	/**
	 * Inserts or updates, so each verse keeps at most one note through this path. Each save
	 * restamps the date as yyyy-MM-dd HH:mm:ss in the default locale.
	 */
	public void saveNote(int _book, int _chapter, int _verse, String _text) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		int noteId = getNoteId(_book, _chapter, _verse);
		ContentValues note = new ContentValues();
		note.put("book_number", _book);
		note.put("chapter", _chapter);
		note.put("verse", _verse);
		note.put("text", _text);
		note.put("date", sdf.format(date));
		if (noteId == 0) {
			try {
				database.beginTransaction();
				database.insert("notas", null, note);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} else {
			try {
				database.beginTransaction();
				database.update("notas", note, "_id = " + noteId, null);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * True only when the stored mark reads exactly "1"; any other value, a missing row or a null
	 * cursor gives false.
	 */
	public boolean isMarked(String verseId) {
		boolean isMarked = false;
		Cursor cursor;
		String columns[] = new String[] {"mark"};
		String[] where = new String[]{ verseId };
		cursor = this.database.query("versiculos", columns, "_id = ?", where, null, null, null);
		if (cursor != null && cursor.moveToFirst() && cursor.getString(0).equals("1")) {
			isMarked = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isMarked;
	}
	
	/**
	 * True only when bis reads exactly "1".
	 */
	public boolean isBookmarked(String verseId) {
		boolean isBookmarked = false;
		Cursor cursor2;
		String columns2[] = new String[] {"bis"};
		String[] where2 = new String[]{ verseId };
		cursor2 = this.database.query("versiculos", columns2, "_id = ?", where2, null, null, null);
		if (cursor2 != null && cursor2.moveToFirst() && cursor2.getString(0).equals("1")) {
			isBookmarked = true;
		}
		if (cursor2!= null) {
			cursor2.close();
		}
		return isBookmarked;
	}

	/**
	 * Flips the current state from isMarked and returns the new state. Setting a mark stores the
	 * given id as the mark, and clearing stores "0".
	 */
	public boolean toggleMark(String verseId, int id) {
		boolean isMarked = !isMarked(verseId);
		ContentValues verse = new ContentValues();
		if (isMarked) {
			verse.put("mark", id);
		} else {
			verse.put("mark", "0");
		}
		try {
			database.beginTransaction();
			database.update("versiculos", verse, "_id = ?", new String[] { verseId });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return isMarked;
	}
	
	/**
	 * Flips bis between "1" and "0" and returns the new state.
	 */
	public boolean toggleBookmark(String verseId) {
		boolean isBookmarked = !isBookmarked(verseId);
		ContentValues verse = new ContentValues();
		if (isBookmarked) {
			verse.put("bis", "1");
		} else {
			verse.put("bis", "0");
		}
		try {
        	database.beginTransaction();
        	database.update("versiculos", verse, "_id = ?", new String[]{ verseId });
        	database.setTransactionSuccessful();
    	} finally {
        	database.endTransaction();
    	}
		return isBookmarked;
	}
	
	/**
	 * Looks the name up in sqlite_master and returns true if any row matches, whether the table is
	 * empty or not.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) {
	    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
	    if (cursor != null) {
	        if (cursor.getCount() > 0) {
	            cursor.close();
		        return true;
	        }
	        cursor.close();
	    }
	    return false;
	}
    
	/**
	 * The book number goes through getBookId, which may open the database and writes to the
	 * preferences cache. The cursor is positioned on its first row, and the caller closes it.
	 */
	public Cursor getVerseCursor(int bookNumber, int chapter, int verse) {
    	int bookId = getBookId(bookNumber);
		String columns[] = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};
		Cursor cursor = this.database.query("versiculos", columns, "libro = " + bookId + " AND capitulo = " + chapter + " AND numero = " + verse, null, null, null, null);
		if (cursor != null) {
            cursor.moveToFirst();
        }
		return cursor;
	}
	
	/**
	 * Same as getVerseCursor but selected by _id and without the mark column.
	 */
	public Cursor getVerseById(int verseId) {
		Cursor cursor;
		String columns[] = new String[] {"_id","numero","capitulo","libro","texto","bis"};
		cursor = this.database.query("versiculos", columns, "_id = " + verseId, null, null, null, null);
		if (cursor != null) {
            cursor.moveToFirst();
        }
		return cursor;
	}
	
	/**
	 * Copies the chapter into a MatrixCursor with texto decrypted and closes the source cursor, so
	 * the result needs no live database connection.
	 */
	public Cursor getChapterVerses(int bookId, int chapter) {
    	prefs = settings.getPreferences(context);
		Cursor cursor;
		String columns[] = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};
		MatrixCursor extras = new MatrixCursor(new String[] { "_id","numero","capitulo","libro","texto","bis","mark" });
		cursor = this.database.query("versiculos", columns, "libro = " + bookId + " AND capitulo = " + chapter, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String decryptedText = settings.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("texto")), BibleApp.sharedKey);
				int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
				int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
				int libro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
				int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
				int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
				extras.addRow(new Object[] {_id, numero, capitulo, libro, decryptedText, bis, mark});
				cursor.moveToNext();
			}
			cursor.close();
		}
		return extras;
	}
	
	// Returns the verses of the chapter that match, with each match wrapped in highlight markup
	public Cursor searchVerses(int bookId, int chapter, String searchString) {
		Cursor cursor = null;
		// Masks off the alpha byte before converting to hex. For example, 0xFFFFEB3B becomes
		// 0xffeb3b and then "ffeb3b" in the markup.
		int color = ContextCompat.getColor(context, R.color.highlightText) & 0xffffff;
		String colorHex = Integer.toHexString(color);
		int color2 = ContextCompat.getColor(context, R.color.highlightBackground) & 0xffffff;
		String colorHex2 = Integer.toHexString(color2);
		int matchCount = 0;
		MatrixCursor extras = new MatrixCursor(new String[] { "_id","numero","capitulo","libro","texto","bis","mark" });
		cursor = getChapterVerses(bookId,chapter);
		if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	String oldText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
            	// Pattern.quote makes the search text literal and (?i) ignores case, while $0 puts
            	// back the text as it appears in the verse. Searching "lord" in "the LORD said"
            	// wraps "LORD" and leaves the rest unchanged. An empty search string changes every
            	// verse, so all of them are returned.
            	String newText = oldText.replaceAll("(?i)" + Pattern.quote(searchString), "<span style='background-color: #" + colorHex2 + "'><font color='#" + colorHex + "'>$0</font></span>");
				int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
				int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
				int libro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
				int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
				int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
				// A verse is included only if the replacement changed its text, that is, if it
				// contained at least one match.
				if (!newText.equals(oldText)) {
					matchCount++;
					extras.addRow(new Object[] {_id, numero, capitulo, libro, newText, bis, mark});
				}
            	cursor.moveToNext();
            }
            // With no matches, the returned cursor is already closed.
            if (matchCount == 0) {
            	extras.close();
            }
        }
		return extras;
	}

	/**
	 * Groups by capitulo to give one row per chapter of the libro id.
	 */
	public Cursor getChapters(int bookId) {
		String columns[] = new String[] {"_id", "capitulo"};
		Cursor cursor = this.database.query("versiculos", columns, "libro = " + bookId, null, "capitulo", null, null, null);
		if (cursor != null) {
            cursor.moveToFirst();
        }
		return cursor;
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}
	
	public String getSubheading(int book_number, int chapter, int verse) { 
		// Creates cabezales when it is missing, so the query below finds no row instead of failing
		// on a database without that table.
		database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
		String name = null;
		Cursor cursor = database.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if (cursor != null && cursor.moveToFirst()) {
			name = settings.decrypt(cursor.getString(0), BibleApp.sharedKey);
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}
	
	public String getCommentary(int book_number, int chapter, int verse) { 
		// Matches only the starting chapter and verse of a commentary entry, and returns null when
		// the table is absent or nothing matches.
		boolean tableExists = tableExists(database, "comentarios");
		String name = null;
		if (tableExists) {
			Cursor cursor = database.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book_number + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = settings.decrypt(cursor.getString(0), BibleApp.sharedKey);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
	
	@Override
    public synchronized void close() {
		if (database != null) {
			database.close();
		}
			super.close();
    }
	
}
