/*
 * Starts on the random-quote screen and swaps in a new fragment instance for each of the three
 * menu choices, setting the action bar title to match. Every switch goes through showFragment. Its
 * replace is never added to the back stack, so the previous screen's fragment is discarded.
 */
package lt.zalvanor.statusquotes.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import lt.zalvanor.statusquotes.R;
import lt.zalvanor.statusquotes.fragment.FavoriteQuotesFragment;
import lt.zalvanor.statusquotes.fragment.QuotesCategoriesFragment;
import lt.zalvanor.statusquotes.fragment.RandomQuoteFragment;

/**
 * Hosts one fragment at a time in R.id.frame and switches between them from the options menu.
 */
public class MainActivity extends AppCompatActivity implements
        RandomQuoteFragment.OnFragmentInteractionListener,
        QuotesCategoriesFragment.OnFragmentInteractionListener,
        FavoriteQuotesFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On re-creation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            showFragment(new RandomQuoteFragment(), R.string.random_quote);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_random_quote:
                showFragment(new RandomQuoteFragment(), R.string.random_quote);
                return true;
            case R.id.nav_categories:
                showFragment(new QuotesCategoriesFragment(), R.string.categories);
                return true;
            case R.id.nav_favorites:
                showFragment(new FavoriteQuotesFragment(), R.string.favorites);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment, int title) {
        // commit runs later on the main looper, not at once, so the new fragment's views exist
        // only after the looper runs; the tests settle after every open for this reason.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
        // With no action bar the title is simply left unset.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
