/*
 * Shows the user's favorite quotes as swipeable pages and lets them copy, share or unfavorite the
 * current one. onCreate gets the database helper asynchronously. A background task then loads the
 * favorites into the static list, and when it finishes it attaches the pager adapter, which is why
 * the navigation listener does nothing while the adapter is null. Each page is a
 * PlaceholderFragment that reads its quote from that static list by position and stores its root
 * view in the parent's gPagerViews. Removing a favorite must therefore delete it from the
 * database, the list and gPagerViews at the same index before the adapter is notified. The action
 * bar title follows the current page as the favorites label plus "n/total".
 */
package lt.zalvanor.statusquotes.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import lt.zalvanor.statusquotes.R;
import lt.zalvanor.statusquotes.activity.MainActivity;
import lt.zalvanor.statusquotes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.statusquotes.other.AsyncResponse;
import lt.zalvanor.statusquotes.other.Config;
import lt.zalvanor.statusquotes.other.Quote;
import lt.zalvanor.statusquotes.other.Utils;

public class FavoriteQuotesFragment extends Fragment {

    /**
     * Static so that PlaceholderFragment, a static nested class, can read it by position. It is
     * null until the background task assigns it, and a removal shrinks it in place.
     */
    private static ArrayList<Quote> favoriteQuotes;
    /**
     * Set only in the database callback in onCreate, before the loading task starts, so it is
     * already set by the time the adapter is attached and the toggle action can run.
     */
    private AssetDatabaseOpenHelper db;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Created in onCreateView but attached to mViewPager only after loading, so a null
     * getAdapter() means no quotes are shown yet.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Page root views, indexed by page position. Each PlaceholderFragment stores its view at its
     * own position, and a removal deletes the entry at the current position, so this list must
     * stay index-aligned with favoriteQuotes.
     */
    private ArrayList<View> gPagerViews = new ArrayList<>();
    private TextView noFavoriteQuotesTextView;
    private ProgressBar favoriteQuotesProgressBar;
    private ImageButton movePreviousImageButton;
    private ImageButton moveNextImageButton;
    private BottomNavigationView bottomNavigation;

    public FavoriteQuotesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper comes back through processFinish. Only a non-null helper starts the favorites
        // load; otherwise nothing more happens here.
        super.onCreate(savedInstanceState);

        Context context = this.getContext();
        new Utils.getDatabase(context, new AsyncResponse() {
            @Override
            public void processFinish(AssetDatabaseOpenHelper db_instance) {

                if (db_instance != null) {
                    db = db_instance;
                    // The load is chained after the helper is set because doInBackground reads db.
                    new getFavoriteQuotes().execute();
                }
            }
        }).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_favorite_quotes, container, false);
        favoriteQuotesProgressBar = rootView.findViewById(R.id.favoriteQuotesProgressBar);
        noFavoriteQuotesTextView = rootView.findViewById(R.id.noFavoriteQuotesTextView);

        // Create the adapter that will return a fragment for each favorite quote.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // The adapter is attached once the favorites are loaded.
        mViewPager = rootView.findViewById(R.id.container);

        movePreviousImageButton = rootView.findViewById(R.id.movePreviousImageButton);
        moveNextImageButton = rootView.findViewById(R.id.moveNextImageButton);

        // Steps back one page and stays put on the first page, index 0.
        movePreviousImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });

        moveNextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only while a later page exists. With 3 favorites on index 2, the check
                // 2 < 2 fails and the pager stays on the last page.
                if (mViewPager != null && mViewPager.getCurrentItem() < favoriteQuotes.size() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });

        bottomNavigation = rootView.findViewById(R.id.navigation);
        // Every path returns false, so the bottom navigation does not mark a tapped item as
        // selected and the items act as plain buttons.
        BottomNavigationView.OnNavigationItemSelectedListener listener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Until the favorites are loaded and the adapter attached there is no quote to act on.
                if (mViewPager.getAdapter() == null) {
                    return false;
                }

                switch (item.getItemId()) {
                    case R.id.copy:
                        // Copy puts the current quote on the clipboard, using its author as the
                        // clip label.
                        int currentCopyItem = mViewPager.getCurrentItem();
                        if (getActivity() != null) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(favoriteQuotes.get(currentCopyItem).getAuthor(), favoriteQuotes.get(currentCopyItem).getQuote());

                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.share:
                        int currentShareItem = mViewPager.getCurrentItem();
                        // Share sends only the quote text, without the author, to any app that
                        // handles plain-text ACTION_SEND.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, favoriteQuotes.get(currentShareItem).getQuote());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;

                    case R.id.toggle_favorite:
                        // The guard keeps the index lookups below from running on empty lists.
                        if (gPagerViews.size() != 0 && favoriteQuotes.size() != 0) {
                            int currentRemoveItem = mViewPager.getCurrentItem();
                            // The database row goes first, then the same index is dropped from
                            // favoriteQuotes and gPagerViews so the two stay aligned. Removing
                            // index 1 of [A,B,C] leaves [A,C], and the view that was at index 2
                            // moves to index 1.
                            db.removeFavorite(favoriteQuotes.get(currentRemoveItem).getId());
                            favoriteQuotes.remove(currentRemoveItem);
                            // The stale page view is detached from the pager directly, before its
                            // list entry is dropped.
                            mViewPager.removeView(gPagerViews.get(currentRemoveItem));
                            gPagerViews.remove(currentRemoveItem);

                            // getItemPosition returns POSITION_NONE, so every page fragment is
                            // rebuilt and re-reads favoriteQuotes at its new position.
                            mSectionsPagerAdapter.notifyDataSetChanged();

                            Toast.makeText(getActivity(), getResources().getString(R.string.removed_from_favs), Toast.LENGTH_SHORT).show();

                            // Once the last favorite is gone, the toggle and the share and copy items
                            // are disabled, the empty message is shown and the arrows are hidden.
                            if (gPagerViews.size() == 0 || favoriteQuotes.size() == 0) {
                                item.setIcon(R.drawable.ic_favorite_border_black_24dp);
                                item.setEnabled(false);
                                bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setEnabled(false);
                                bottomNavigation.getMenu().getItem(Config.ITEM_COPY).setEnabled(false);
                                noFavoriteQuotesTextView.setVisibility(View.VISIBLE);
                                moveNextImageButton.setVisibility(View.GONE);
                                movePreviousImageButton.setVisibility(View.GONE);
                            }
                        } else {
                            // Reached when the toggle is tapped with nothing to remove; it puts
                            // the screen into the same empty state as the last removal does.
                            item.setIcon(R.drawable.ic_favorite_border_black_24dp);
                            item.setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_COPY).setEnabled(false);
                            noFavoriteQuotesTextView.setVisibility(View.VISIBLE);
                            moveNextImageButton.setVisibility(View.GONE);
                            movePreviousImageButton.setVisibility(View.GONE);
                        }

                        if (getActivity() != null) {
                            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                            if (actionBar != null) {
                                // After a removal, being on index 0 with 2 favorites left gives
                                // "1/2". With none left, only the base title remains.
                                if (gPagerViews.size() != 0 && favoriteQuotes.size() != 0) {
                                    actionBar.setTitle(getResources().getString(R.string.favorites) + " | " + (mViewPager.getCurrentItem() + 1) + "/" + favoriteQuotes.size());
                                } else {
                                    actionBar.setTitle(getResources().getString(R.string.favorites));
                                }
                            }
                        }

                        break;
                }
                return false;
            }
        };

        // The toggle starts as a filled heart, since every quote on this screen is a favorite.
        bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
        bottomNavigation.setOnNavigationItemSelectedListener(listener);
        bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setChecked(true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty marker interface; attaching to any other context
        // throws.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The position goes into the arguments, so it survives when the pager re-creates the
            // fragment from saved state.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_quote, container, false);
            // Page position, read from the arguments set by newInstance.
            int curr_position = -1;

            if (this.getArguments() != null) {
                curr_position = this.getArguments().getInt(ARG_SECTION_NUMBER);
            }

            TextView quoteTextView = rootView.findViewById(R.id.quoteTextView);
            TextView quoteAuthor = rootView.findViewById(R.id.quoteAuthor);
            TextView quoteBookTitle = rootView.findViewById(R.id.quoteBookTitle);
            Typeface typeface;

            // Loads three faces from assets: bold for the author, regular for the text and italic
            // for the book title. This step is skipped when there is no context.
            if (this.getContext() != null) {
                typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Lato-Bold.ttf");
                quoteAuthor.setTypeface(typeface);
                typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Lato-Regular.ttf");
                quoteTextView.setTypeface(typeface);
                typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Lato-Italic.ttf");
                quoteBookTitle.setTypeface(typeface);
            }

            // Text is filled only when the position is still inside the list. A page for index 3,
            // created after the list shrank to 3 entries, keeps the layout's own text.
            if (favoriteQuotes != null && favoriteQuotes.size() > curr_position) {
                // Each field passes through Utils.replaceString and is then rendered as HTML. On
                // API 24 and above, the fromHtml overload that takes a mode is used.
                String quote = Utils.replaceString(favoriteQuotes.get(curr_position).getQuote());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    quoteTextView.setText(Html.fromHtml(quote, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    quoteTextView.setText(Html.fromHtml(quote));
                }

                String currQuoteAuthor = Utils.replaceString(favoriteQuotes.get(curr_position).getAuthor());
                String currQuoteBookTitle = Utils.replaceString(favoriteQuotes.get(curr_position).getBook_title());

                // Author and book title are made visible only when non-empty, so an empty field
                // leaves that view's visibility as the layout sets it.
                if (!currQuoteAuthor.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        quoteAuthor.setText(Html.fromHtml(currQuoteAuthor, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        quoteAuthor.setText(Html.fromHtml(currQuoteAuthor));
                    }
                    quoteAuthor.setVisibility(View.VISIBLE);
                }

                if (!currQuoteBookTitle.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        quoteBookTitle.setText(Html.fromHtml(currQuoteBookTitle, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        quoteBookTitle.setText(Html.fromHtml(currQuoteBookTitle));
                    }
                    quoteBookTitle.setVisibility(View.VISIBLE);
                }
            }
            // The view is stored at this page's position so that gPagerViews indices match the
            // index used when a favorite is removed. Pages are created in any order, and again when
            // they are revisited, so the list is padded up to the position and the entry replaced.
            ArrayList<View> gPagerViews = ((FavoriteQuotesFragment) getParentFragment()).gPagerViews;
            // If the first page created is position 2 while the list is empty, three nulls are
            // added for indices 0 to 2 and slot 2 is then set to this view.
            while (gPagerViews.size() <= curr_position) {
                gPagerViews.add(null);
            }
            gPagerViews.set(curr_position, rootView);

            return rootView;
        }

    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * It is given the child fragment manager, so the pages are children of this fragment and
         * getParentFragment() in PlaceholderFragment returns it.
         */
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Zero pages until the list is loaded.
            return favoriteQuotes != null ? favoriteQuotes.size() : 0;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone on notifyDataSetChanged, so pages
            // after a removed favorite are re-created and show their shifted quote.
            return POSITION_NONE;
        }


    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }


    private class getFavoriteQuotes extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Assigns the static list on a background thread; the adapter is attached only
            // afterwards, in onPostExecute.
            favoriteQuotes = db.getFavoriteQuotes();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Stops if the fragment is no longer added, since the steps below use getResources and
            // its views.
            if (!FavoriteQuotesFragment.this.isAdded()) {
                return;
            }

            try {
                if (mSectionsPagerAdapter != null) {
                    if (favoriteQuotesProgressBar != null) {
                        favoriteQuotesProgressBar.setVisibility(View.GONE);
                    }

                    // An empty result shows the empty message and disables all three actions,
                    // toggle included. The arrows are not made visible.
                    if (favoriteQuotes != null && favoriteQuotes.size() == 0) {
                        noFavoriteQuotesTextView.setVisibility(View.VISIBLE);
                        if (bottomNavigation != null) {
                            bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_COPY).setEnabled(false);
                        }
                    } else {
                        if (movePreviousImageButton != null && moveNextImageButton != null) {
                            movePreviousImageButton.setVisibility(View.VISIBLE);
                            moveNextImageButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // Attaching the adapter here is what lets the navigation listener start
                    // acting.
                    mViewPager.setAdapter(mSectionsPagerAdapter);

                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Moving to position 4 of 10 favorites gives a title ending in "5/10".
                            if (getActivity() != null) {
                                ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                                if (actionBar != null)
                                    actionBar.setTitle(getResources().getString(R.string.favorites) + " | " + (position + 1) + "/" + favoriteQuotes.size());
                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // onPageSelected is not called for the initial page, so its title is set here.
                    // That is page 1, or the page the pager restored after re-creation.
                    if (favoriteQuotes.size() > 0) {
                        if (getActivity() != null) {
                            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                            if (actionBar != null)
                                actionBar.setTitle(getResources().getString(R.string.favorites) + " | " + (mViewPager.getCurrentItem() + 1) + "/" + favoriteQuotes.size());
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException during setup is only logged, and any steps that
                // already ran stay in effect.
                e.printStackTrace();
            }
        }
    }
}
