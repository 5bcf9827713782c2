/*
 * Works MainActivity under Robolectric through menu clicks, view taps and item clicks. It then
 * checks titles, visible views, toasts, the clipboard, started intents and favorites as stored in
 * the database. By default every AsyncTask runs inline, so each load finishes once settle returns.
 * Tests about load timing swap in pending::add instead and release the queued work with runPending
 * at a chosen moment. Tests that call QuotesDatabase.write replace the database before start; the
 * others use the shipped one, whose categories and quote texts the assertions name.
 */
package lt.zalvanor.statusquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lt.zalvanor.statusquotes.activity.MainActivity;
import lt.zalvanor.statusquotes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.statusquotes.other.Quote;
import lt.zalvanor.statusquotes.other.QuotesDatabase;

/**
 * Each job of the app, started through MainActivity and driven by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * Reads the same database file as the app, so favorites added here before start are what the
     * favorites screen lists, and changes made through the screens can be read back.
     */
    private final AssetDatabaseOpenHelper db = new AssetDatabaseOpenHelper(RuntimeEnvironment.getApplication());

    @Before
    public void runBackgroundLoadsInline() {
        // Runs doInBackground at execute time on the calling thread; onPostExecute is still posted
        // to the main looper, which settle then runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ActivityController<MainActivity> controller;

    /**
     * Work queued by the pending::add executor, kept in order and drained first in, first out.
     */
    private final List<Runnable> pending = new ArrayList<>();

    private void start() {
        // setup takes the activity through create, start and resume. settle then runs the
        // committed fragment transaction and any posted load results.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Starts on a database whose one quote, id 7, the random screen shows. */
    private void startWith(String quote) {
        // Darbas is a listed category, so this single quote is the only one the random screen can
        // draw.
        QuotesDatabase.write(RuntimeEnvironment.getApplication(), new Object[]{7, "Seneca", "", "Darbas", quote});
        start();
    }

    /** Runs what the main thread has queued, the ad's 100 ms delay included. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the background loads held back by the pending executor, and what they post. */
    private void runPending() {
        // A task run here can queue more work, for example a quote load started once the database
        // arrives. The loop therefore rechecks the list after every settle.
        while (!pending.isEmpty()) {
            pending.remove(0).run();
            settle();
        }
    }

    private void open(int menuItem) {
        // Goes through onOptionsItemSelected, as a real menu tap would.
        shadowOf(activity).clickMenuItem(menuItem);
        settle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private Menu bar() {
        return ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
    }

    private boolean heartFilled() {
        Drawable filled = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_favorite_black_24dp, null);
        // getIcon returns a drawable instance, so equal constant states are what show the
        // filled-heart resource is set on the first bar item.
        return bar().getItem(0).getIcon().getConstantState() == filled.getConstantState();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Lists favorite ids in the order getFavoriteQuotes returns them, straight from the database.
     */
    private List<Integer> favoriteIds() {
        List<Integer> ids = new ArrayList<>();
        for (Quote quote : db.getFavoriteQuotes()) {
            ids.add(quote.getId());
        }
        return ids;
    }

    @Test
    public void startsOnRandomQuoteAndMenuSwitchesScreens() {
        start();
        assertEquals("Random quote", title());
        assertNotNull(activity.findViewById(R.id.randomQuoteTextView));

        open(R.id.nav_categories);
        assertEquals("Categories", title());
        assertNotNull(activity.findViewById(R.id.categoriesGridView));

        open(R.id.nav_favorites);
        assertEquals("Favorites", title());
        assertNotNull(activity.findViewById(R.id.container));

        open(R.id.nav_random_quote);
        assertEquals("Random quote", title());
        assertNotNull(activity.findViewById(R.id.randomQuoteTextView));
    }

    @Test
    public void randomizeShowsOtherQuotesButNoneExcluded() {
        start();
        Set<String> shown = new HashSet<>();
        // Thirty draws from the shipped quotes should show more than one text, and the two texts
        // asserted absent must never appear.
        for (int i = 0; i < 30; i++) {
            shown.add(text(R.id.randomQuoteTextView));
            tap(R.id.randomizeQuote);
        }
        assertTrue(shown.size() > 1);
        assertFalse(shown.contains("Wine reveals what is hidden."));
        assertFalse(shown.contains("The first glass for thirst, the rest for trouble."));
    }

    @Test
    public void randomQuoteIsFormattedAndHidesEmptyAuthor() {
        QuotesDatabase.write(RuntimeEnvironment.getApplication(),
                new Object[]{1, "", "Letters", "Draugystė", " She said &quot;hi&quot;.    Then  left. "});
        start();
        assertEquals("She said \"hi\".\n\nThen\nleft.", text(R.id.randomQuoteTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.randomQuoteAuthor).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.randomQuoteBookTitle).getVisibility());
        assertEquals("Letters", text(R.id.randomQuoteBookTitle));
    }

    @Test
    public void withNoQuoteToDrawTheRandomScreenWaitsAndItsBarDoesNothing() {
        // Alkoholis is never drawn, so no quote is shown and copy, share and heart must all do
        // nothing.
        QuotesDatabase.write(RuntimeEnvironment.getApplication(), new Object[]{1, "", "", "Alkoholis", "Hidden."});
        start();
        tap(R.id.copy);
        tap(R.id.share);
        tap(R.id.toggle_favorite);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.randomQuoteProgressBar).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(db.quoteIsFavorite(1));
    }

    @Test
    public void heartTogglesFavoriteAndEachQuoteShowsItsOwnState() {
        startWith("Well begun is half done.");
        assertFalse(heartFilled());

        tap(R.id.toggle_favorite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(db.quoteIsFavorite(7));
        // With one quote, randomize redraws id 7, so the heart now reflects the stored state
        // rather than the earlier tap.
        tap(R.id.randomizeQuote);
        assertTrue(heartFilled());

        tap(R.id.toggle_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertFalse(db.quoteIsFavorite(7));
        tap(R.id.randomizeQuote);
        assertFalse(heartFilled());
    }

    @Test
    public void copyPutsTheQuoteOnTheClipboard() {
        // The double space survives, because copy takes the raw quote, not the <br>-formatted
        // display text.
        startWith("Well  begun.");
        tap(R.id.copy);
        assertEquals("Well  begun.", clipboard());
        assertEquals("Quote copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheQuoteAsPlainText() {
        startWith("Well begun.");
        tap(R.id.share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Well begun.", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoryTapListsJustThatCategoryUnderItsTitle() {
        start();
        open(R.id.nav_categories);
        GridView grid = activity.findViewById(R.id.categoriesGridView);
        List<Object> categories = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            categories.add(grid.getAdapter().getItem(i));
        }
        assertEquals(List.of("Darbas", "Draugystė", "Laimė"), categories);

        // Position 0 is Darbas. The tap must put a list tagged QUOTES_LIST on screen, titled with
        // the category.
        shadowOf(grid).performItemClick(0);
        settle();
        assertEquals("Darbas", title());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("QUOTES_LIST"));
        ListView list = activity.findViewById(R.id.quotesListView);
        // Darbas holds the two shipped quotes with ids 5 and 6.
        assertEquals(2, list.getAdapter().getCount());
        // Passing no recycled view makes the adapter inflate a fresh row to inspect.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Well begun is half done.", ((TextView) first.findViewById(R.id.quoteTextView)).getText().toString());
        assertEquals("Aristotle", ((TextView) first.findViewById(R.id.quoteAuthor)).getText().toString());
        for (int i = 0; i < 2; i++) {
            assertEquals("Darbas", ((Quote) list.getAdapter().getItem(i)).getCategory());
        }
    }

    @Test
    public void oneCategoryOpensItsQuotesAtOnce() {
        // Alkoholis is excluded, so Darbas is the only visible category; opening categories must
        // then go straight to its two quotes.
        QuotesDatabase.write(RuntimeEnvironment.getApplication(),
                new Object[]{1, "", "", "Darbas", "One."},
                new Object[]{2, "", "", "Darbas", "Two."},
                new Object[]{3, "", "", "Alkoholis", "Hidden."});
        start();
        open(R.id.nav_categories);
        ListView list = activity.findViewById(R.id.quotesListView);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aSingleCategoryLoadedInTheBackgroundOpensOnReturn() {
        QuotesDatabase.write(RuntimeEnvironment.getApplication(),
                new Object[]{1, "", "", "Darbas", "One."},
                new Object[]{2, "", "", "Darbas", "Two."});
        start();
        // From here on, new tasks are queued instead of run, so the category load is still pending
        // when the activity stops.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        open(R.id.nav_categories);
        // The load's result arrives while the activity is stopped, and the list must still be
        // shown after resume.
        controller.pause().stop();
        runPending();
        controller.start().resume();
        settle();
        ListView list = activity.findViewById(R.id.quotesListView);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void favoritesPageWithinTheEndsAndCopyAndShareTheCurrentOne() {
        // Ids 2, 5 and 6 give three pages. The title carries "page/total", and going back from
        // page 1 stays on page 1.
        db.addFavorite(2);
        db.addFavorite(5);
        db.addFavorite(6);
        start();
        open(R.id.nav_favorites);
        assertEquals("Favorites | 1/3", title());
        tap(R.id.movePreviousImageButton);
        assertEquals("Favorites | 1/3", title());

        tap(R.id.moveNextImageButton);
        assertEquals("Favorites | 2/3", title());
        tap(R.id.copy);
        // Page 2 is id 5, the first Darbas quote.
        assertEquals("Well begun is half done.", clipboard());

        // From 2/3 the first tap reaches 3/3, and the second stays there at the end.
        tap(R.id.moveNextImageButton);
        tap(R.id.moveNextImageButton);
        assertEquals("Favorites | 3/3", title());
        tap(R.id.share);
        // Share sends the raw text of the third favorite in getFavoriteQuotes order.
        assertEquals(db.getFavoriteQuotes().get(2).getQuote(),
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void removingFavoritesEndsInTheEmptyState() {
        db.addFavorite(2);
        db.addFavorite(5);
        start();
        open(R.id.nav_favorites);
        assertEquals("Favorites | 1/2", title());

        // Removal takes the shown favorite, id 2, and the counter drops to 1/1.
        tap(R.id.toggle_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(5), favoriteIds());
        assertEquals("Favorites | 1/1", title());

        tap(R.id.toggle_favorite);
        assertEquals(List.of(), favoriteIds());
        // With none left, the title loses its counter, the empty message shows and the heart item
        // is disabled.
        assertEquals("Favorites", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavoriteQuotesTextView).getVisibility());
        assertFalse(bar().getItem(0).isEnabled());
    }

    @Test
    public void removingAfterRotationMidwayTakesTheShownFavorite() {
        db.addFavorite(2);
        db.addFavorite(5);
        db.addFavorite(6);
        start();
        open(R.id.nav_favorites);
        tap(R.id.moveNextImageButton);
        tap(R.id.moveNextImageButton);
        // The page must survive recreate. Removing then takes id 6 from page 3, leaving 2 and 5
        // and showing 2/2.
        activity = controller.recreate().get();
        settle();
        assertEquals("Favorites | 3/3", title());

        tap(R.id.toggle_favorite);
        assertEquals(List.of(2, 5), favoriteIds());
        assertEquals("Favorites | 2/2", title());
    }

    @Test
    public void favoritesBarDoesNothingUntilTheFavoritesLoad() {
        db.addFavorite(2);
        start();
        // The favorites load waits in pending, so copy, share and heart must produce no toast and
        // no intent.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        open(R.id.nav_favorites);
        tap(R.id.copy);
        tap(R.id.share);
        tap(R.id.toggle_favorite);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        runPending();
        // Once the load runs, the counter appears and the bar is enabled.
        assertEquals("Favorites | 1/1", title());
        assertTrue(bar().getItem(0).isEnabled());
    }

    @Test
    public void noFavoritesShowsTheEmptyMessageAndDisablesTheBar() {
        start();
        open(R.id.nav_favorites);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavoriteQuotesTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.moveNextImageButton).getVisibility());
        // Bar items 0 to 2 are all disabled on the empty screen.
        for (int i = 0; i < 3; i++) {
            assertFalse(bar().getItem(i).isEnabled());
        }
    }
}
