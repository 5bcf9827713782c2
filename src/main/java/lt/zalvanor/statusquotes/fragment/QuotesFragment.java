/*
 * Lists quotes after two chained background steps. onCreate executes a Utils.getDatabase task,
 * whose AsyncResponse callback receives the database helper. When that helper is non-null, the
 * callback starts a getQuotes task for the "category" argument. getQuotes stores its result in the
 * quotes field, and onPostExecute hides the progress bar and gives that list to a
 * QuotesListAdapter. The adapter formats every text field through fromHtml. The db, quotes and
 * view fields are shared by the callback, the task and the adapter.
 */
package lt.zalvanor.statusquotes.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import lt.zalvanor.statusquotes.R;
import lt.zalvanor.statusquotes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.statusquotes.other.AsyncResponse;
import lt.zalvanor.statusquotes.other.Quote;
import lt.zalvanor.statusquotes.other.Utils;

/**
 * Lists the quotes of the category passed under "category", or all of them when it is empty.
 */
public class QuotesFragment extends Fragment {

    /**
     * Written by getQuotes on its background thread and read in onPostExecute on the main thread;
     * it stays null until a load finishes.
     */
    private ArrayList<Quote> quotes;
    /**
     * Set only when the callback gets a non-null helper; otherwise no quote load starts and the
     * progress bar stays visible.
     */
    private AssetDatabaseOpenHelper db;
    private ProgressBar quotesProgressBar;
    private ListView quotesListView;

    public QuotesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        new Utils.getDatabase(context, new AsyncResponse() {
            @Override
            public void processFinish(AssetDatabaseOpenHelper db_instance) {
                // A null helper ends the chain here.
                if (db_instance != null) {
                    db = db_instance;
                    // The fragment must be created with arguments, as getArguments is read here
                    // without a null check.
                    new getQuotes().execute(getArguments().getString("category"));
                }
            }
        }).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_quotes, container, false);

        // onPostExecute checks these for null, because the load is started in onCreate and its
        // result is posted independently of view creation.
        quotesProgressBar = rootView.findViewById(R.id.quotesProgressBar);
        quotesListView = rootView.findViewById(R.id.quotesListView);

        return rootView;
    }

    /**
     * replaceString runs before parsing; per the tests, "  a   b " becomes "a<br><br>b", which
     * displays as "a", a blank line and "b". From API 24 (N) the flagged overload is used, below
     * that the one-argument form.
     */
    private static Spanned fromHtml(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(Utils.replaceString(text), Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(Utils.replaceString(text));
        }
    }

    /**
     * Shows each quote in the fragment_quote layout, with its author and book title when not empty.
     */
    private class QuotesListAdapter extends ArrayAdapter<Quote> {

        QuotesListAdapter(Context context, List<Quote> items) {
            super(context, R.layout.fragment_quote, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, so every field below must be set again for each
            // position, visibility included.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_quote, parent, false);
            }

            Quote quote = getItem(position);

            TextView quoteTextView = convertView.findViewById(R.id.quoteTextView);
            TextView quoteAuthor = convertView.findViewById(R.id.quoteAuthor);
            TextView quoteBookTitle = convertView.findViewById(R.id.quoteBookTitle);

            quoteTextView.setText(fromHtml(quote.getQuote()));
            quoteAuthor.setText(fromHtml(quote.getAuthor()));
            // An empty author hides its view; setting VISIBLE otherwise keeps a reused row from
            // staying hidden. Both getters must return non-null, or isEmpty throws.
            quoteAuthor.setVisibility(quote.getAuthor().isEmpty() ? View.GONE : View.VISIBLE);
            quoteBookTitle.setText(fromHtml(quote.getBook_title()));
            quoteBookTitle.setVisibility(quote.getBook_title().isEmpty() ? View.GONE : View.VISIBLE);

            return convertView;
        }
    }

    /**
     * Loads the quotes of the given category off the main thread.
     */
    private class getQuotes extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... category) {
            // category[0] is the single argument passed to execute. The list goes into the field,
            // not the result, and the Boolean is always true.
            quotes = db.getQuotes(category[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Stops if the fragment was detached before loading finished.
            if (!QuotesFragment.this.isAdded()) return;

            if (quotesProgressBar != null) {
                quotesProgressBar.setVisibility(View.GONE);
            }

            if (quotesListView != null) {
                // getActivity serves as the adapter's context, which the isAdded check above makes
                // available.
                quotesListView.setAdapter(new QuotesListAdapter(getActivity(), quotes));
            }
        }
    }
}
