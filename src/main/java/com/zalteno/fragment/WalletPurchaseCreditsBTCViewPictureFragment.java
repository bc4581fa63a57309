/*
 * Downloads one purchase picture by the imageID in the arguments and shows it in a zoomable
 * TouchImageView, with imageName as the action bar title. onViewCreated sends the request through
 * MainActivity.callWebservice. handleWebserviceCallBack receives the reply as a Base64 string and
 * decodes it into a bitmap. After the reply, with any command, it clears isProcessing and
 * dismisses the loading dialog.
 */
package com.zalteno.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.util.NetworkConnection;
import com.zalteno.widget.TouchImageView;

public class WalletPurchaseCreditsBTCViewPictureFragment extends Fragment {

	private String tag = getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	public boolean isSearched = false;
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;
	private TouchImageView picture;
	private Bundle bundle;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_wallet_purchase_credits_btc_view_picture, container, false);

		application.setCurrentViewFragment("Wallet Purchase Credits BTC View Picture");
		bundle = getArguments();
		
		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(bundle.getString("imageName", ""));
		((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity)getActivity()).invalidateOptionsMenu();
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		picture = (TouchImageView) view.findViewById(R.id.picture);
		
		if (!isProcessing) {
    		if (getActivity() != null) {

    			isProcessing = true;

    			((MainActivity)getActivity()).displayLoadingDialog();
    			String[] fields = { "imageID" };
    			// getLong returns 0 when the arguments have no imageID, and 0 is then sent as the
    			// ID.
    			String[] values = { String.valueOf(bundle.getLong("imageID")) };
    			((MainActivity)getActivity()).callWebservice("purchaseCreditBTCPictureDownload", fields, values, null);
    		}
    	}
		
		// Both flags are cleared as soon as the request is sent, before the reply arrives.
		isProcessing = false;
		isNextPageClicked = false;
	
	}
	
	@Override 
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		
    	boolean result = super.onOptionsItemSelected(item);
    	return result;
    }

	public void handleWebserviceCallBack(String command, String response, Bundle bundle) {

		switch(command){
			// With no comma, indexOf gives -1 and the substring starts at 0, so the whole reply is
			// decoded.
			case "purchaseCreditBTCPictureDownload":
				
				// strip a data URI prefix, if any, before decoding
				byte[] decodedString = Base64.decode(response.substring(response.indexOf(",")+1), Base64.DEFAULT);
				// BitmapFactory.decodeByteArray returns null when the bytes are not a supported
				// image, and the view is then given a null bitmap.
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				
				picture.setImageBitmap(decodedByte);
				
				break;
		}
		
		// The dialog is dismissed after any command, including ones the switch doesn't handle.
		isProcessing = false;
		if (getActivity() != null) {
			((MainActivity)getActivity()).dismissLoadingDialog();
		}
			
		
		
	}

}
