package lt.zalvanor.statusquotes.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import lt.zalvanor.statusquotes.R;

/**
 * Writes a small quotes database to the app's database path, in place of the shipped asset.
 */
public class QuotesDatabase {

    /** Each row is id, author, book title, category, quote. */
    public static void write(Context context, Object[]... rows) {
        String path = context.getDatabasePath(context.getString(R.string.database_file)).getPath();
        context.getDatabasePath("").mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE quotes (id INTEGER PRIMARY KEY, author TEXT, book_title TEXT, category TEXT, status_quote TEXT)");
        db.execSQL("CREATE TABLE favorites (id INTEGER UNIQUE, date TEXT)");
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO quotes VALUES (?, ?, ?, ?, ?)", row);
        }
        db.close();
    }
}
