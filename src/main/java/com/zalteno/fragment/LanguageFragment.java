/*
 * Lets the user pick the app language from a fixed list of five entries built locally, with no
 * webservice call. Tapping an entry stores its name in the application and in the language parser,
 * then recreates the activity so every screen is rebuilt with the new texts.
 * handleWebserviceCallBack handles no function names; it only clears isProcessing and dismisses
 * the loading dialog.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.LanguageAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Language;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;

public class LanguageFragment extends Fragment {
    private ZalteNoApplication application;
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    private LanguageAdapter languageAdapter;
    private ArrayList<Language> languageItems = new ArrayList<>();
    private LinearLayout noResultsLayout;

    /**
     * No request is started from this screen; onViewCreated and handleWebserviceCallBack only
     * reset these flags.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();

        // Keeps the fragment in the options-menu callbacks, though onCreateOptionsMenu adds no
        // items of its own.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_language, container, false);

        application.setCurrentViewFragment("Language");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00404"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Update language label
        ((TextView) view.findViewById(R.id.tv_noresults)).setText(application.languageParser.getText("M00290"));

        noResultsLayout = (LinearLayout) view.findViewById(R.id.noresults_layout);
        final ListView listView = (ListView) view.findViewById(R.id.list_view);

        languageAdapter = new LanguageAdapter(languageItems);

        // Load page
        listView.setAdapter(languageAdapter);

        // The list is filled locally in this method, so the "No results" panel is not needed.
        noResultsLayout.setVisibility(View.GONE);

        // Cleared first so that rebuilding the view does not add the five entries a second time.
        languageItems.clear();
        // The first argument is the key passed to setLanguage on a tap; the second is the display
        // label, itself read through the current language.
        languageItems.add(new Language("english", application.languageParser.getText("M00813"), R.drawable.english));
        languageItems.add(new Language("chineseSimplified", application.languageParser.getText("M00814"), R.drawable.chinese));
        languageItems.add(new Language("chineseTraditional", application.languageParser.getText("M00815"), R.drawable.chinese));
        languageItems.add(new Language("korean", application.languageParser.getText("M00816"), R.drawable.korea));
        languageItems.add(new Language("japanese", application.languageParser.getText("M01312"), R.drawable.japan));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The application and the parser receive the same key, so the stored choice and
                // the label lookups agree.
                application.setLanguage(languageItems.get(position).getName());
                application.languageParser.setLanguage(languageItems.get(position).getName());
                // recreate rebuilds the activity and its fragments, so every label is read again
                // in the chosen language.
                getActivity().recreate();
            }
        });

        isProcessing = false;
        isNextPageClicked = false;

        // Dismiss loading
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(tag, "onOptionsItemSelected()");

        switch(item.getItemId()) {

            default :

                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * With an empty switch, every function name is treated alike.
     */
    public void handleWebserviceCallBack(String functionName, CurlResponse response, Bundle bundle) {
        switch (functionName) {

        }

        isProcessing = false;

        // Dismiss loading
        if(getActivity() != null) { ((MainActivity) getActivity()).dismissLoadingDialog(); }
    }

}
