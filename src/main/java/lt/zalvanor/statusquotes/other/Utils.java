/*
 * Turns stored quote text into simple HTML for display, and builds the database helper off the
 * main thread.
 */
package lt.zalvanor.statusquotes.other;

import android.content.Context;
import android.os.AsyncTask;

public class Utils {

    /**
     * Trims the text, turns the quot entity into a double quote, and maps runs of spaces to br
     * tags. For example, "a  b" becomes "a<br>b".
     */
    public static String replaceString(String quote) {

        String tagRegex = "&quot;";
        String replacement = "\"";
        String myExpression = quote.trim();

        myExpression = myExpression.replaceAll(tagRegex, replacement);

        // runs of 4 to 100 spaces become a paragraph break
        for (int i = 100; i > 3; i--) {
            String spaceRegex = new String(new char[i]).replace('\0', ' ');
            myExpression = myExpression.replaceAll(spaceRegex, "<br><br>");
        }

        // Runs of exactly three spaces also become a paragraph break, while two spaces give a
        // single line break.
        myExpression = myExpression.replaceAll("   ", "<br><br>");
        myExpression = myExpression.replaceAll("  ", "<br>");

        return myExpression;
    }

    /**
     * Constructs the helper on a background thread and passes it to the delegate in onPostExecute,
     * on the main thread. Construction only stores the context, so the asset copy happens later,
     * in the helper's first query.
     */
    public static class getDatabase extends AsyncTask<String, Integer, AssetDatabaseOpenHelper> {

        public Context context;
        AsyncResponse delegate = null;

        public getDatabase(Context context,AsyncResponse delegate){
            this.context = context;
            this.delegate = delegate;
        }

        @Override
        protected AssetDatabaseOpenHelper doInBackground(String... file) {

            return new AssetDatabaseOpenHelper(context);
        }

        @Override
        protected void onPostExecute(AssetDatabaseOpenHelper db) {
            delegate.processFinish(db);
        }
    }
}
