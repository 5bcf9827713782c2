package lt.zalvanor.statusquotes.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import lt.zalvanor.statusquotes.R;

/**
 * Writes a small quotes database to the app's database path, in place of the shipped asset.
 */
public class QuotesDatabase {

    /** Each row is id, author, book title, category, quote. */
    public static void write(Context context, Object[]... rows) {
        File file = context.getDatabasePath(context.getString(R.string.database_file));
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE quotes (id INTEGER PRIMARY KEY, author TEXT, book_title TEXT, category TEXT, status_quote TEXT)");
        db.execSQL("CREATE TABLE favorites (id INTEGER UNIQUE, date TEXT)");
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO quotes VALUES (?, ?, ?, ?, ?)", row);
        }
        db.close();
    }
}
