/*
 * Checks AssetDatabaseOpenHelper against the shipped database and against small ones written by
 * QuotesDatabase before first use. In the shipped data, the quotes outside excluded categories are
 * ids 1 to 6, in Darbas, Draugystė and Laimė. Favorites are stored by quote id in the same file,
 * so they outlast the helper instance.
 */
package lt.zalvanor.statusquotes.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lt.zalvanor.statusquotes.R;

@RunWith(RobolectricTestRunner.class)
public class AssetDatabaseOpenHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * No database file exists when a test starts; the helper creates it on first use.
     */
    private final AssetDatabaseOpenHelper db = new AssetDatabaseOpenHelper(context);

    private static List<Integer> ids(List<Quote> quotes) {
        List<Integer> ids = new ArrayList<>();
        for (Quote quote : quotes) {
            ids.add(quote.getId());
        }
        return ids;
    }

    @Test
    public void categoriesAreListedOnceWithoutTheExcludedOnes() {
        assertEquals(List.of("Darbas", "Draugystė", "Laimė"), db.getQuotesCategories());
    }

    @Test
    public void quotesOfACategoryOrAllOutsideTheExcluded() {
        List<Quote> work = db.getQuotes("Darbas");
        assertEquals(List.of(5, 6), ids(work));
        assertEquals("Darbas", work.get(0).getCategory());
        // An empty category returns every quote outside the excluded categories.
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ids(db.getQuotes("")));
    }

    @Test
    public void randomQuoteIsNeverFromAnExcludedCategory() {
        // Only id 2 is in a category that is not excluded, so every draw must return it.
        QuotesDatabase.write(context,
                new Object[]{1, "", "", "Alkoholis", "a"},
                new Object[]{2, "", "", "Darbas", "b"},
                new Object[]{3, "", "", "Žmogžudystė", "c"},
                new Object[]{4, "", "", "Lytinis nukrypimas", "d"});
        for (int i = 0; i < 20; i++) {
            assertEquals(2, db.getRandomQuote().getId());
        }
    }

    @Test
    public void favoriteIsAddedFoundListedOnceAndRemoved() {
        assertFalse(db.quoteIsFavorite(3));
        db.addFavorite(3);
        // Adding the same id twice still lists it once.
        db.addFavorite(3);
        assertTrue(db.quoteIsFavorite(3));
        assertEquals(List.of(3), ids(db.getFavoriteQuotes()));

        db.removeFavorite(3);
        assertFalse(db.quoteIsFavorite(3));
        assertEquals(List.of(), db.getFavoriteQuotes());
    }

    @Test
    public void assetIsCopiedOnFirstUseAndItsFavoritesLast() {
        File file = context.getDatabasePath(context.getString(R.string.database_file));
        assertFalse(file.exists());
        db.addFavorite(2);
        assertTrue(file.exists());
        // A second helper opens the same file and still sees the favorite.
        assertTrue(new AssetDatabaseOpenHelper(context).quoteIsFavorite(2));
    }

    @Test
    public void anExistingDatabaseIsKept() {
        // The file is written before first use, so the helper keeps it as is and lists only
        // Vienintelė.
        QuotesDatabase.write(context, new Object[]{9, "", "", "Vienintelė", "Only."});
        assertEquals(List.of("Vienintelė"), db.getQuotesCategories());
    }
}
