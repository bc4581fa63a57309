/*
 * Shows a list of Pin records as list rows with purchase, buyer, placement and holder details and
 * a localized status. getView inflates and localizes a row once, caches its views in a ViewHolder
 * stored as the view's tag, and binds the item at the given position on each call. Pins with
 * status "New" show a checkbox, and its clicks flip the isChecked flag on the Pin object itself,
 * so the selection survives row recycling and can be read back from the list. All other statuses
 * hide and clear the checkbox. Empty member fields are shown as "-", and the last row swaps its
 * divider for a second one.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.Pin;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class PinAdapter extends BaseAdapter {
	String tag = getClass().getSimpleName();
	private ArrayList<Pin> pinItems;

	private String sectionName = "";
	private ZalteNoApplication application;

	public PinAdapter(ArrayList<Pin> pinItems) {
		this.pinItems = pinItems;
	}

    @SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {	
    	// Fetched from the parent each call because the constructor has no Context; the
    	// languageParser is used for the captions and the status text.
    	application = (ZalteNoApplication) viewGroup.getContext().getApplicationContext();
		
    	LayoutInflater mInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	
		final ViewHolder viewHolder;
    	
    	// Only a freshly inflated row looks up its views and sets the fixed captions; a recycled
    	// row reuses both through the tag.
    	if(view == null) { 
    		view = mInflater.inflate(R.layout.adapter_pin, null);

    		viewHolder = new ViewHolder();
    		
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.pincode = (TextView) view.findViewById(R.id.pincode);
			viewHolder.purchaseDate = (TextView) view.findViewById(R.id.purchase_date);
			viewHolder.purchasePrice = (TextView) view.findViewById(R.id.purchase_price);
			viewHolder.bonusValue = (TextView) view.findViewById(R.id.bonus_value);
			viewHolder.contractLength = (TextView) view.findViewById(R.id.contract_length);
			viewHolder.buyerID = (TextView) view.findViewById(R.id.buyer_id);
			viewHolder.buyerUsername = (TextView) view.findViewById(R.id.buyer_username);
			viewHolder.packageDisplay = (TextView) view.findViewById(R.id.package_display);
			viewHolder.placeID = (TextView) view.findViewById(R.id.place_id);
			viewHolder.placeUsername = (TextView) view.findViewById(R.id.place_username);
			viewHolder.holderID = (TextView) view.findViewById(R.id.holder_id);
			viewHolder.holderUsername = (TextView) view.findViewById(R.id.holder_username);
			viewHolder.placeDate = (TextView) view.findViewById(R.id.place_date);
			viewHolder.status = (TextView) view.findViewById(R.id.status);

			viewHolder.divider = view.findViewById(R.id.divider);
			viewHolder.divider2 = view.findViewById(R.id.divider2);

			((TextView) view.findViewById(R.id.tv_purchase_date)).setText(application.languageParser.getText("M00238"));
			((TextView) view.findViewById(R.id.tv_purchase_price)).setText(application.languageParser.getText("M01174"));
			((TextView) view.findViewById(R.id.tv_bonus_value)).setText(application.languageParser.getText("M00240"));
			((TextView) view.findViewById(R.id.tv_contract_length)).setText(application.languageParser.getText("M01282"));
			((TextView) view.findViewById(R.id.tv_buyer_id)).setText(application.languageParser.getText("M01204"));
			((TextView) view.findViewById(R.id.tv_buyer_username)).setText(application.languageParser.getText("M01205"));
			((TextView) view.findViewById(R.id.tv_package)).setText(application.languageParser.getText("M00235"));
			((TextView) view.findViewById(R.id.tv_place_id)).setText(application.languageParser.getText("M01207"));
			((TextView) view.findViewById(R.id.tv_place_username)).setText(application.languageParser.getText("M01208"));
			((TextView) view.findViewById(R.id.tv_holder_id)).setText(application.languageParser.getText("M01209"));
			((TextView) view.findViewById(R.id.tv_holder_username)).setText(application.languageParser.getText("M01210"));
			((TextView) view.findViewById(R.id.tv_place_date)).setText(application.languageParser.getText("M00342"));
			((TextView) view.findViewById(R.id.tv_status)).setText(application.languageParser.getText("M00237"));

    		view.setTag(viewHolder);
    	}
    	else {
    		viewHolder = (ViewHolder) view.getTag();
    	}

		final Pin pin = (Pin) getItem(position);

		// Only pins whose status equals "New" are selectable; the status must be non-null for this
		// equals call.
		if(pin.getStatus().equals("New")) {
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			// The saved state is restored before the listener is attached; setChecked does not
			// fire an OnClickListener, so restoring it does not toggle the model.
			viewHolder.checkbox.setChecked(pin.isChecked());
			viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The toggle is driven by the model flag rather than the checkbox's own state.
					// pin came from getItem(position), so both writes reach the same object as
					// long as the list has not changed since this row was bound.
					if(pin.isChecked()) {
						pin.setChecked(false);
						pinItems.get(position).setChecked(false);
					}
					else {
						pin.setChecked(true);
						pinItems.get(position).setChecked(true);
					}
				}
			});
		}
		else {
			// Unchecking as well as hiding keeps a recycled view from a "New" row from carrying
			// its tick into a row that cannot be selected.
			viewHolder.checkbox.setVisibility(View.GONE);
			viewHolder.checkbox.setChecked(false);
		}

		viewHolder.pincode.setText(pin.getCode());
		viewHolder.purchaseDate.setText(DateTimeFormatting.timestampToDate(pin.getBuyOn()));
		viewHolder.purchasePrice.setText(General.numberFormat(pin.getPrice(), true, 2));
		viewHolder.buyerID.setText(pin.getBuyerMemberID());
		viewHolder.buyerUsername.setText(pin.getBuyerMemberName());
		viewHolder.packageDisplay.setText(pin.getPackageDisplay());
		// Empty IDs and names show as "-"; the getters must return non-null strings for equals("")
		// to work.
		viewHolder.placeID.setText(pin.getPlaceMemberID().equals("") ? "-" : pin.getPlaceMemberID());
		viewHolder.placeUsername.setText(pin.getPlaceMemberName().equals("") ? "-" : pin.getPlaceMemberName());
		// The receiver is shown if set, otherwise the owner, otherwise "-"; for example, receiver
		// "" and owner "A12" displays "A12".
		viewHolder.holderID.setText(pin.getReceiverMemberID().equals("") ? pin.getOwnerMemberID().equals("") ? "-" : pin.getOwnerMemberID() : pin.getReceiverMemberID());
		viewHolder.holderUsername.setText(pin.getReceiverMemberName().equals("") ? pin.getOwnerMemberName().equals("") ? "-" : pin.getOwnerMemberName() : pin.getReceiverMemberName());
		// A usedOn of zero or less counts as not yet placed and shows "-"; any positive timestamp
		// is formatted as a date.
		viewHolder.placeDate.setText(pin.getUsedOn() > 0 ? DateTimeFormatting.timestampToDate(pin.getUsedOn()) : "-");
		// For a fractional bonus value, the int cast drops the fraction toward zero, so 12.9 shows
		// as "12".
		viewHolder.bonusValue.setText(String.valueOf((int)pin.getBonusValue()));
		viewHolder.contractLength.setText(pin.getContractLength());

		// Unknown statuses leave the field blank here, whereas the redemption adapter shows "-".
		switch(pin.getStatus()) {
			case "New":
				viewHolder.status.setText(application.languageParser.getText("M00344"));
				break;
			case "Used":
				viewHolder.status.setText(application.languageParser.getText("M00345"));
				break;
			case "Cancel":
				viewHolder.status.setText(application.languageParser.getText("M00346"));
				break;
			case "Refund":
				viewHolder.status.setText(application.languageParser.getText("M00347"));
				break;
			case "Transferred":
				viewHolder.status.setText(application.languageParser.getText("M01130"));
				break;
			default:
				viewHolder.status.setText("");
				break;
		}

		// last item, hide the divider
		if (position == getCount()-1) {
			// Besides hiding the regular divider, the last row shows divider2, so the two dividers
			// swap places at the end of the list.
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.divider2.setVisibility(View.VISIBLE);
		}
		else {
			// Every other row resets both dividers, since a recycled view may come from the last
			// row.
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.divider2.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public int getCount() {
		// Size of the list given to the constructor; the checkbox listener writes into the same
		// list.
		return this.pinItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.pinItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs come from indexOf, which uses equals and returns the first match, so equal pins
		// share the lower index.
		return this.pinItems.indexOf(this.getItem(position));
	}

    /**
     * One row's cached views, including the selection checkbox and both dividers.
     */
    private class ViewHolder {
		CheckBox checkbox;
		TextView pincode;
		TextView purchaseDate;
		TextView purchasePrice;
		TextView bonusValue;
		TextView contractLength;
		TextView buyerID;
		TextView buyerUsername;
		TextView placeID;
		TextView placeUsername;
		TextView holderID;
		TextView holderUsername;
		TextView packageDisplay;
		TextView placeDate;
		TextView status;

		View divider;
		View divider2;
    }

}
