/*
 * Shows quote categories in a grid and opens the quotes list for the chosen one, followed by an
 * interstitial ad. onCreate prepares the ad and gets the database helper asynchronously. When the
 * database file name resource contains "en", the grid is skipped and the list opens with an empty
 * category; otherwise a background task loads the categories. A result with one category or none
 * also goes straight to the list with an empty category. showQuotes replaces the activity's
 * content frame with a QuotesFragment that carries the category in its arguments.
 */
package lt.zalvanor.statusquotes.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import lt.zalvanor.statusquotes.R;
import lt.zalvanor.statusquotes.activity.MainActivity;
import lt.zalvanor.statusquotes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.statusquotes.other.AsyncResponse;
import lt.zalvanor.statusquotes.other.Utils;

public class QuotesCategoriesFragment extends Fragment {

    /**
     * Filled by the background task. The grid adapter wraps this same list, so click positions
     * index it directly.
     */
    private ArrayList<String> quotesCategories;
    private ProgressBar categoriesLoadingProgressBar;
    private AssetDatabaseOpenHelper db;
    private GridView categoriesGridView;

    /**
     * Created in initAdMob and read 100 ms after each showQuotes call.
     */
    private InterstitialAd mInterstitialAd;

    public QuotesCategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAdMob();
        // The check is a substring match on the file name, so "en" anywhere in it skips the
        // category grid.
        final String db_name = getResources().getString(R.string.database_file);
        Context context = getContext();
        new Utils.getDatabase(context, new AsyncResponse() {
            @Override
            public void processFinish(AssetDatabaseOpenHelper db_instance) {
                if (db_instance != null) {
                    db = db_instance;
                    if (db_name.contains("en")) {
                        showQuotes("");
                    } else {
                        new getQuotesCategories().execute();
                    }
                }
            }
        }).execute();
    }

    /**
     * Initializes the ads SDK, creates the interstitial and starts loading it now, so it can be
     * ready when the quotes list opens. The request lists device ids that get test ads. Without a
     * context, nothing is set up.
     */
    private void initAdMob() {

        if (getContext() == null) {
            return;
        }

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("54EA6589C3E81EF6BF0F2FCFEDD0FECD")
                .addTestDevice("4AB441ADC613480689852F46EF2335FD")
                .addTestDevice("96492B67DABE088A738B85298644C69B")
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    public void showQuotes(String category){
        Fragment quotesFragment = new QuotesFragment();

        if (getActivity() == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        Bundle bundle = new Bundle();
        // The category goes in the "category" argument; an empty string is passed when the grid
        // was skipped.
        bundle.putString("category", category);
        quotesFragment.setArguments(bundle);
        // Replaces whatever is in R.id.frame, this fragment included, and tags the new fragment
        // QUOTES_LIST.
        fragmentTransaction.replace(R.id.frame, quotesFragment, "QUOTES_LIST");

        // Loading can finish after the app went to the background, when the state is already saved.
        fragmentTransaction.commitAllowingStateLoss();

        // The commit only schedules the transaction. The 100 ms delay lets the replacement run
        // before the ad covers the screen.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show the interstitial 100ms after switching fragments
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_quotes_categories, container, false);

        categoriesLoadingProgressBar = rootView.findViewById(R.id.categoriesLoadingProgressBar);
        categoriesGridView = rootView.findViewById(R.id.categoriesGridView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class CustomListAdapter extends ArrayAdapter<String> {

        CustomListAdapter(Context context, int textViewResourceId, List<String> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled cell is reused when one is passed in, and the layout is inflated only
            // when convertView is null. The regular face is loaded from assets on every bind.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.category_view, parent, false);
            }

            String currItem = getItem(position);

            TextView categoryNameTextView = convertView.findViewById(R.id.catNameTextView);
            categoryNameTextView.setText(currItem);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf");
            categoryNameTextView.setTypeface(typeface);

            return convertView;
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }


    private class getQuotesCategories extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Read off the main thread and used in onPostExecute.
            quotesCategories = db.getQuotesCategories();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Skips everything if the fragment is no longer added, since showQuotes and the
            // adapter need its activity.
            if (!QuotesCategoriesFragment.this.isAdded()) return;

            if (categoriesLoadingProgressBar != null) {
                categoriesLoadingProgressBar.setVisibility(View.GONE);
            }

            // With zero or one category there is nothing to choose, so the list opens directly
            // with an empty category rather than the single category's name.
            if (quotesCategories.size() <= 1) {
                showQuotes("");

            } else {
                try {
                    if (categoriesGridView != null) {
                        // The adapter wraps quotesCategories itself, so grid position n is list
                        // entry n.
                        CustomListAdapter categoriesAdapter = new CustomListAdapter(getActivity(), R.layout.category_view, quotesCategories);
                        categoriesGridView.setAdapter(categoriesAdapter);

                        categoriesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView parent, View view, int position, long id) {

                                // The transaction is committed first, then the action bar title is
                                // set to the category name.
                                showQuotes(quotesCategories.get(position));

                                if (getActivity() != null) {
                                    ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                                    if (actionBar != null)
                                        actionBar.setTitle(quotesCategories.get(position));
                                }

                            }
                        });
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
