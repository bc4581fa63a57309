/*
 * Lists the packages passed in through the "packageList" argument and returns the tapped one to
 * the screen that opened this one. The choice goes to MainActivity.fragmentCallback under the name
 * held in the "prevFragment" argument, or to "Registration" when that argument is missing, and the
 * fragment then pops itself off the back stack. It makes no web service calls, and its two flags
 * are only reset.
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
import android.widget.ListView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.PackageAdapter;
import com.zalteno.model.PackageDB;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;

public class PackageSelectionFragment extends Fragment{
    private ZalteNoApplication application;
    private String tag = this.getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * The arguments are kept so the click listener can read "prevFragment" at tap time.
     */
    private Bundle bundle;
    PackageAdapter packageAdapter;
    ArrayList<PackageDB> packageItems = new ArrayList<PackageDB>();

    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);

        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_package_selection, container, false);

        application.setCurrentViewFragment("Package Selection");
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00149"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bundle = getArguments();
        // Replaces the initial empty list with the argument list; the fragment needs arguments
        // holding "packageList".
        packageItems = (ArrayList<PackageDB>) bundle.getSerializable("packageList");

        ListView list = (ListView) view.findViewById(R.id.package_selection_list);

        // The adapter and the click listener both index the same list, so a position maps straight
        // to the tapped package.
        packageAdapter = new PackageAdapter(packageItems);
        list.setAdapter(packageAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle2 = new Bundle();
                // The chosen package goes back under the key "package".
                bundle2.putSerializable("package", packageItems.get(position));

                // A "prevFragment" that matches none of the three names sends nothing, but the
                // back stack is still popped below.
                if(bundle.get("prevFragment") != null) {
                    if(bundle.getString("prevFragment").equals("Diagram Registration")) {
                        ((MainActivity) getActivity()).fragmentCallback("Diagram Registration", bundle2);
                    }
                    else if(bundle.getString("prevFragment").equals("Registration")) {
                        ((MainActivity) getActivity()).fragmentCallback("Registration", bundle2);
                    }
                    else if(bundle.getString("prevFragment").equals("Reentry By Package")) {
                        ((MainActivity) getActivity()).fragmentCallback("Reentry By Package", bundle2);
                    }
                }
                else{
                    ((MainActivity) getActivity()).fragmentCallback("Registration", bundle2);
                }
                ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
            }
        });

        // Both flags are reset on each view creation; nothing in this class reads them.
        isProcessing = false;
        isNextPageClicked = false;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        // No menu of its own is inflated, so this screen adds no items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean returnValue = false;
        switch (item.getItemId()) {
            // With only a default branch, every item, including the home-as-up arrow, goes to the
            // superclass.
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return  returnValue;
    }
}
