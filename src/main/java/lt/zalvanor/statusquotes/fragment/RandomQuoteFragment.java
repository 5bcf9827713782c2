/*
 * Shows one random quote from the bundled database and lets the user favorite, copy or share it
 * from a bottom navigation bar. onCreate starts Utils.getDatabase. When the helper arrives it is
 * stored in db and a getAndSetRandomQuote task is started. The refresh button starts more tasks,
 * but only once db is set. Each task queries off the main thread and then, back on the main
 * thread, replaces quote, sets the favorite icon, reveals the content and fills the text views.
 * The bar actions read quote and db, so they do nothing until a first quote has been shown.
 */
package lt.zalvanor.statusquotes.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import lt.zalvanor.statusquotes.R;
import lt.zalvanor.statusquotes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.statusquotes.other.AsyncResponse;
import lt.zalvanor.statusquotes.other.Config;
import lt.zalvanor.statusquotes.other.Quote;
import lt.zalvanor.statusquotes.other.Utils;

public class RandomQuoteFragment extends Fragment {

    private Button randomQuoteButton;
    private TextView randomQuoteTextView, randomQuoteAuthor, randomQuoteBookTitle;
    private ProgressBar randomQuoteProgressBar;
    private ScrollView randomQuoteScrollView;

    private BottomNavigationView bottomNavigation;

    /**
     * Null until the getDatabase callback assigns it. The refresh button checks it, and the bar
     * actions reach it only after a quote exists, which needs db.
     */
    private AssetDatabaseOpenHelper db;

    /**
     * Set only in onPostExecute, on the main thread. The bar actions take its id and text, so they
     * always act on the quote currently on screen.
     */
    private Quote quote;

    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();

        // The helper is built on a background task, but processFinish runs on the main thread, so
        // db is assigned and the first task is started without any locking.
        new Utils.getDatabase(context, new AsyncResponse(){
            @Override
            public void processFinish(AssetDatabaseOpenHelper result){
                if (result != null) {
                    db = result;
                    new getAndSetRandomQuote().execute();
                }
            }
        }).execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_random_quote, container, false);

        randomQuoteButton = rootView.findViewById(R.id.randomizeQuote);
        randomQuoteTextView = rootView.findViewById(R.id.randomQuoteTextView);
        randomQuoteAuthor = rootView.findViewById(R.id.randomQuoteAuthor);
        randomQuoteBookTitle = rootView.findViewById(R.id.randomQuoteBookTitle);
        bottomNavigation = rootView.findViewById(R.id.navigation);
        randomQuoteProgressBar = rootView.findViewById(R.id.randomQuoteProgressBar);
        randomQuoteScrollView = rootView.findViewById(R.id.randomQuoteScrollView);

        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Until a quote is shown there is nothing to act on.
                if (quote == null) {
                    return false;
                }

                // Favorite state is read from the icon, not from the database. The comparison
                // relies on drawables loaded from the same resource sharing one ConstantState
                // object.
                Drawable.ConstantState shownIcon = null, favoriteIcon = null;
                
                switch (item.getItemId()) {

                    case R.id.toggle_favorite:
                        Drawable favoriteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_black_24dp, null);
                        if (favoriteDrawable != null) {
                            favoriteIcon = favoriteDrawable.getConstantState();
                        }
                        shownIcon = item.getIcon().getConstantState();

                        if (favoriteIcon != null && shownIcon != null) {

                            // the icon currently shows the quote as a favorite
                            if (shownIcon == favoriteIcon){
                                // Favorite writes run here on the main thread, unlike the
                                // random-quote query, and each opens and closes the database file.
                                db.removeFavorite(quote.getId());
                                Toast.makeText(getActivity(), getResources().getString(R.string.removed_from_favs), Toast.LENGTH_SHORT).show();
                                // Favorite state is always drawn on ITEM_FAVORITE, so the favorite
                                // entry must stay first in the menu.
                                bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_border_black_24dp);
                            } else {
                                db.addFavorite(quote.getId());
                                Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favs), Toast.LENGTH_SHORT).show();
                                bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
                            }
                        }

                        break;

                    case R.id.copy:
                        if (getActivity() != null){
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip label is the quote's category. The text is the raw stored
                            // quote, so entities and space runs are copied unchanged rather than
                            // in the HTML form shown on screen.
                            ClipData copiedQuote = ClipData.newPlainText(quote.getCategory(), quote.getQuote());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(copiedQuote);
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Like copy, share sends the raw stored text, not the output of
                        // Utils.replaceString.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, quote.getQuote());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                }

                // Returning false keeps the tapped item from becoming selected, so these entries
                // act as buttons while the share item stays checked.
                return false;
            }
        };
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // BottomNavigationView checks its first item by default. Checking the share item keeps the
        // favorite item, which is first, from looking selected.
        bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setChecked(true);

        randomQuoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (db != null) {
                    // Each click starts a new task without cancelling earlier ones. Overlapping
                    // tasks may finish in any order, and the last to finish decides the quote
                    // shown.
                    new getAndSetRandomQuote().execute();
                }
            }
        });

        return rootView;
    }

    /**
     * Fetches a quote and its favorite flag off the main thread and then updates the views. The
     * String parameters and Integer progress are never used.
     */
    private class getAndSetRandomQuote extends AsyncTask<String, Integer, Boolean> {

        /**
         * Holds the fetched quote between the two threads. It stays null if the database could not
         * be opened or no row matched.
         */
        private Quote newQuote;

        @Override
        protected Boolean doInBackground(String... params) {
            // Fetched on the background thread into the task. The quote field, which the bar
            // actions read for the id and text, is replaced only when this quote is shown.
            newQuote = db.getRandomQuote();
            if (newQuote == null) {
                return false;
            }
            // A second open and query of the database, made only for a quote that was found. False
            // here and a missing quote both give false, so onPostExecute tells them apart by
            // checking newQuote.
            return db.quoteIsFavorite(newQuote.getId());
        }

        @Override
        protected void onPostExecute(Boolean isFavorite) {

            // The fragment may be detached by the time the query finishes. Resource and context
            // calls below need it attached. With no quote, whatever is shown stays.
            if (!isAdded() || newQuote == null) {
                return;
            }
            quote = newQuote;

            try {
                // isFavorite is never null because doInBackground always returns a boxed boolean.
                if (isFavorite) {
                    bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
                } else {
                    bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_border_black_24dp);
                }

                // The view fields are null until onCreateView runs. These checks let a task that
                // finishes before then skip the views that are not there yet.
                if (randomQuoteProgressBar != null) {
                    randomQuoteProgressBar.setVisibility(View.GONE);
                }

                if (randomQuoteScrollView != null) {
                    randomQuoteScrollView.setVisibility(View.VISIBLE);
                }

                if (randomQuoteButton != null) {
                    randomQuoteButton.setVisibility(View.VISIBLE);
                }

                if (randomQuoteTextView != null) {
                    if (getContext() != null) {
                        // The font is loaded from assets again every time a quote is shown.
                        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf");
                        randomQuoteTextView.setTypeface(font);
                    }
                    // From API 24 the mode argument is required, and older devices use the
                    // single-argument form. Both read the output of replaceString as HTML, so its
                    // br tags become line breaks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        randomQuoteTextView.setText(Html.fromHtml(Utils.replaceString(quote.getQuote()), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        randomQuoteTextView.setText(Html.fromHtml(Utils.replaceString(quote.getQuote())));
                    }
                }

                if (randomQuoteAuthor != null) {

                    // getContext is not checked here, but the isAdded guard above already returned
                    // early for a detached fragment.
                    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bold.ttf");
                    randomQuoteAuthor.setTypeface(font);

                    // An empty author hides the view so that no blank line is left under the
                    // quote. The book title below follows the same rule.
                    if (!quote.getAuthor().isEmpty()) {
                        randomQuoteAuthor.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            randomQuoteAuthor.setText(Html.fromHtml(Utils.replaceString(quote.getAuthor()), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            randomQuoteAuthor.setText(Html.fromHtml(Utils.replaceString(quote.getAuthor())));
                        }
                    } else {
                        randomQuoteAuthor.setVisibility(View.GONE);
                    }
                }

                if (randomQuoteBookTitle != null) {

                    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Italic.ttf");
                    randomQuoteBookTitle.setTypeface(font);

                    if (!quote.getBook_title().isEmpty()) {
                        randomQuoteBookTitle.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            randomQuoteBookTitle.setText(Html.fromHtml(Utils.replaceString(quote.getBook_title()), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            randomQuoteBookTitle.setText(Html.fromHtml(Utils.replaceString(quote.getBook_title())));
                        }
                    } else {
                        randomQuoteBookTitle.setVisibility(View.GONE);
                    }
                }

            } catch (IllegalArgumentException e) {
                // Only this exception type is caught. Views updated before the throw keep their
                // new state, and the rest are left as they were.
                e.printStackTrace();
            }
        }
    }
}
