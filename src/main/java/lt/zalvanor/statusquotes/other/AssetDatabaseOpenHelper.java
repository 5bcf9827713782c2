/*
 * Gives access to a SQLite database shipped as an app asset. On first use it copies the asset to
 * the app's database path. After that, every public method opens the file, runs one query or
 * write, and closes it again. The file and table names come from string resources and are read
 * inside openDatabase, so the fields are filled only by that call, which each public method makes
 * before using them. When the file cannot be opened, the readers return an empty list, null or
 * false, and the writers do nothing. Most reads leave out a fixed list of categories.
 */
package lt.zalvanor.statusquotes.other;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lt.zalvanor.statusquotes.R;

public class AssetDatabaseOpenHelper {

    private Context context;
    /**
     * Filled in by openDatabase. copyDatabase reads it and runs only after openDatabase has set
     * it.
     */
    private String DB_NAME;
    private String TABLE_MAIN;
    private String TABLE_FAVORITES;

    public AssetDatabaseOpenHelper(Context context) {
        this.context = context;
    }

    private SQLiteDatabase openDatabase() {

        // The names are read again on every open, so the fields hold values before copyDatabase or
        // any query string uses them.
        DB_NAME = context.getResources().getString(R.string.database_file);
        TABLE_MAIN = context.getResources().getString(R.string.table_name_main);
        TABLE_FAVORITES = context.getResources().getString(R.string.table_name_favorites);

        File dbFile = context.getDatabasePath(DB_NAME);

        // The copy is made only when no file exists. An existing file, with its favorite rows, is
        // kept across launches.
        if (!dbFile.exists()) {
            try {
                copyDatabase(dbFile);
            } catch (IOException e) {
                // Wraps the checked IOException so that the failure reaches the caller, for
                // example a background task, as an unchecked exception.
                throw new RuntimeException("Error creating source database", e);
            }
        }

        SQLiteDatabase db = null;
        try {
            // OPEN_READWRITE is needed for the favorite writes. There is no create flag, so a
            // missing file makes this fail and return null.
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return db;
    }

    private void copyDatabase(File dbFile) throws IOException {

        // The asset is looked up under the same name as the target database file.
        InputStream dbAssetFile = context.getAssets().open(DB_NAME);

        // mkdirs + delete leaves the parent directories in place for the new file
        if (dbFile.mkdirs()) {
            // If mkdirs returns false, nothing is written and the asset stream is simply closed.
            if (dbFile.delete()) {
                OutputStream dbFileOutput = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, so the loop ends there. It copies up
                // to 1024 bytes per pass.
                while ((length = dbAssetFile.read(buffer)) > 0) {
                    dbFileOutput.write(buffer, 0, length);
                }
                dbFileOutput.flush();
                dbFileOutput.close();
            }
        }
        dbAssetFile.close();
    }

    /**
     * Returns every row of the main table with no category filter. An empty table leaves the
     * cursor after the last row at once, which gives an empty list.
     */
    public ArrayList<Quote> getQuotes() {

        ArrayList<Quote> quotes = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return quotes;
        }

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Columns are looked up by name, so the order of columns in the table does not matter.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String bookTitle = cursor.getString(cursor.getColumnIndex("book_title"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String quote = cursor.getString(cursor.getColumnIndex("status_quote"));

            Quote object = new Quote(id, author, bookTitle, category, quote);

            quotes.add(object);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return quotes;
    }

    /**
     * Returns the quotes of forcategory, or every row outside the excluded categories when
     * forcategory is empty.
     */
    public ArrayList<Quote> getQuotes(String forcategory) {
        ArrayList<Quote> quotes = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return quotes;
        }

        // The category is bound as a parameter instead of being joined into the SQL. For example,
        // "X" adds one clause with ? bound to "X", while "" adds no clause and passes null
        // arguments. Asking for an excluded category returns an empty list, since both conditions
        // must hold.
        Cursor cursor = db.rawQuery("SELECT * " +
                "FROM " + TABLE_MAIN +
                    " WHERE category <> 'Agresija' " +
                    "AND category <> 'Alkoholis' " +
                    "AND category <> 'Homoseksualumas' " +
                    "AND category <> 'Komunizmas' " +
                    "AND category <> 'Lytinis nukrypimas' " +
                    "AND category <> 'Mirties bausmė' " +
                    "AND category <> 'Nacionalizmas' " +
                    "AND category <> 'Narkotikai' " +
                    "AND category <> 'Prostitucija' " +
                    "AND category <> 'Sadizmas' " +
                    "AND category <> 'Savižudybė' " +
                    "AND category <> 'Seksas' " +
                    "AND category <> 'Sektos' " +
                    "AND category <> 'Smurtas' " +
                    "AND category <> 'Stereotipai' " +
                    "AND category <> 'Transvestitai' " +
                    "AND category <> 'Velnias' " +
                    "AND category <> 'Žiaurumas' " +
                    "AND category <> 'Žmogžudystė' " +
                    (forcategory.isEmpty() ? "" : "AND category = ? "),
                forcategory.isEmpty() ? null : new String[]{forcategory});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String bookTitle = cursor.getString(cursor.getColumnIndex("book_title"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String quote = cursor.getString(cursor.getColumnIndex("status_quote"));

            Quote object = new Quote(id, author, bookTitle, category, quote);

            quotes.add(object);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return quotes;
    }

    public ArrayList<Quote> getFavoriteQuotes() {

        ArrayList<Quote> quotes = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return quotes;
        }

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them, not by
        // the favorite date.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN + " WHERE id IN (SELECT id FROM " + TABLE_FAVORITES + ")", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String bookTitle = cursor.getString(cursor.getColumnIndex("book_title"));
            String quote = cursor.getString(cursor.getColumnIndex("status_quote"));

            Quote object = new Quote(id, author, bookTitle, category, quote);

            quotes.add(object);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return quotes;
    }

    public void removeFavorite(int id) {

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        // Deletes by id. If the id is not a favorite, nothing is removed.
        db.delete(TABLE_FAVORITES, "id=" + id, null);
        db.close();
    }

    public void addFavorite(int id) {

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        // REPLACE INTO overwrites a row with a conflicting key instead of failing. SQLite's
        // datetime() with no arguments stores the current UTC time.
        db.execSQL("REPLACE INTO " + TABLE_FAVORITES + " (id, date) VALUES ('" + id + "', datetime())");
        db.close();
    }

    public boolean quoteIsFavorite(int id) {

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FAVORITES + " WHERE id = '" + id + "'", null);

        // The method looks only at whether any row matched.
        int number = cursor.getCount();

        cursor.close();
        db.close();

        return number > 0;
    }

    public ArrayList<String> getQuotesCategories() {

        ArrayList<String> list = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return list;
        }

        // GROUP BY returns each category that is not excluded once. The result is used only for
        // names, not counts.
        String sortAZ = "SELECT category " +
                "FROM " + TABLE_MAIN +
                " WHERE category <> 'Agresija' " +
                "AND category <> 'Alkoholis' " +
                "AND category <> 'Homoseksualumas' " +
                "AND category <> 'Komunizmas' " +
                "AND category <> 'Lytinis nukrypimas' " +
                "AND category <> 'Mirties bausmė' " +
                "AND category <> 'Nacionalizmas' " +
                "AND category <> 'Narkotikai' " +
                "AND category <> 'Prostitucija' " +
                "AND category <> 'Sadizmas' " +
                "AND category <> 'Savižudybė' " +
                "AND category <> 'Seksas' " +
                "AND category <> 'Sektos' " +
                "AND category <> 'Smurtas' " +
                "AND category <> 'Stereotipai' " +
                "AND category <> 'Transvestitai' " +
                "AND category <> 'Velnias' " +
                "AND category <> 'Žiaurumas' " +
                "AND category <> 'Žmogžudystė' " +
                "GROUP BY category";

        Cursor cursor = db.rawQuery(sortAZ, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String category = cursor.getString(cursor.getColumnIndex("category"));
            list.add(category);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }

    public Quote getRandomQuote() {

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return null;
        }

        // ORDER BY RANDOM() LIMIT 1 orders every filtered row randomly and keeps one, so each call
        // reads the whole filtered table.
        String query = "SELECT * " +
                "FROM " + TABLE_MAIN +
                " WHERE category <> 'Agresija' " +
                "AND category <> 'Alkoholis' " +
                "AND category <> 'Homoseksualumas' " +
                "AND category <> 'Komunizmas' " +
                "AND category <> 'Lytinis nukrypimas' " +
                "AND category <> 'Mirties bausmė' " +
                "AND category <> 'Nacionalizmas' " +
                "AND category <> 'Narkotikai' " +
                "AND category <> 'Prostitucija' " +
                "AND category <> 'Sadizmas' " +
                "AND category <> 'Savižudybė' " +
                "AND category <> 'Seksas' " +
                "AND category <> 'Sektos' " +
                "AND category <> 'Smurtas' " +
                "AND category <> 'Stereotipai' " +
                "AND category <> 'Transvestitai' " +
                "AND category <> 'Velnias' " +
                "AND category <> 'Žiaurumas' " +
                "AND category <> 'Žmogžudystė'  " +
                "ORDER BY RANDOM() " +
                "LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);
        Quote result;

        // No matching row gives null, which getAndSetRandomQuote treats as "keep the current
        // quote".
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String bookTitle = cursor.getString(cursor.getColumnIndex("book_title"));
            String quote = cursor.getString(cursor.getColumnIndex("status_quote"));

            result = new Quote(id, author, bookTitle, category, quote);

            cursor.close();
            db.close();

            return result;

        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }
}
