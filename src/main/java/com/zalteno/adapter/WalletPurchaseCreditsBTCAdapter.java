/*
 * Binds bitcoin credit purchase records to list rows. It inflates one row layout and caches its
 * child views in a holder, so recycled rows skip the lookups. Each bind fills the amount, date,
 * price, payment, a localized status label and a remark. It then chooses which picture controls
 * and cancel controls to show from the record's status and image ID. Taps on those controls are
 * passed to three listener interfaces, which the host registers through the setters before any row
 * can be tapped.
 */
package com.zalteno.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.PurchaseCreditsBTC;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class WalletPurchaseCreditsBTCAdapter extends BaseAdapter
{
  /**
   * Receives the record's image ID and image name when the view button is tapped; the click
   * handler calls it directly, so it must be set before a row with a picture is tapped.
   */
  private OnViewPictureListener onViewPictureListener;
  private OnUploadPictureListener onUploadPictureListener;
  private OnCancelPurchaseCreditsBTCListener onCancelPurchaseCreditsBTCListener;

  /**
   * Reassigned from the parent's application context at the start of every getView call, so it is
   * always set before any caption or status text is read through it.
   */
  private ZalteNoApplication application;
  String tag = getClass().getSimpleName();

  /**
   * Held by reference, not copied, so the adapter sees whatever the host puts in this list; its
   * size is the row count.
   */
  private ArrayList<PurchaseCreditsBTC> transactionItems;
  private String sectionName = "";

  public WalletPurchaseCreditsBTCAdapter(ArrayList<PurchaseCreditsBTC> transactionItems)
  {
    this.transactionItems = transactionItems;
  }

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    // Must run before the inflation branch below, because the caption labels read the language
    // parser through this field.
    this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
    final ViewHolder holder;
    LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    // Captions do not depend on the record, so they are written only when a new row is inflated;
    // recycled rows keep the text set here.
    if (convertView == null)
    {
      convertView = mInflater.inflate(R.layout.adapter_wallet_purchase_credits_btc, null);

      TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
      tvDate.setText(application.languageParser.getText("M00475"));

      TextView tvBtcPrice = (TextView) convertView.findViewById(R.id.tv_btc_price);
      tvBtcPrice.setText(application.languageParser.getText("M01278"));

      TextView tvPaymentBtc = (TextView) convertView.findViewById(R.id.tv_payment_btc);
      tvPaymentBtc.setText(application.languageParser.getText("M01279"));

      TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
      tvStatus.setText(application.languageParser.getText("M00237"));

      TextView tvUploadPicture = (TextView) convertView.findViewById(R.id.tv_upload_picture);
      tvUploadPicture.setText(application.languageParser.getText("M01282"));

      TextView tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
      tvRemark.setText(application.languageParser.getText("M00348"));

      holder = new ViewHolder();

      holder.amount = (TextView) convertView.findViewById(R.id.purchase_amount);
      holder.date = (TextView) convertView.findViewById(R.id.date);
      holder.btcPrice = (TextView) convertView.findViewById(R.id.btc_price);
      holder.paymentBTC = (TextView) convertView.findViewById(R.id.payment_btc);
      holder.status = (TextView) convertView.findViewById(R.id.status);
      holder.viewBtn = (TextView) convertView.findViewById(R.id.viewBtn);
      holder.uploadBtn = (TextView) convertView.findViewById(R.id.uploadBtn);
      holder.uploadPicture = (TextView) convertView.findViewById(R.id.upload_picture);
      holder.remark = (TextView) convertView.findViewById(R.id.remark);
      holder.cancelBtnLayout = (LinearLayout) convertView.findViewById(R.id.cancelBtnLayout);
      holder.cancelBtn = (TextView) convertView.findViewById(R.id.cancelBtn);
      holder.divider = convertView.findViewById(R.id.divider);

      // Storing the holder on the row lets the else branch recover it; every row this method
      // returns carries one, which the cast in that branch relies on.
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    // Final so the click handlers below can capture the record bound in this call.
    final PurchaseCreditsBTC purchaseCreditsBTC = (PurchaseCreditsBTC) getItem(position);
    Log.i(tag, purchaseCreditsBTC.toString());

    holder.amount.setText("$ " + General.numberFormat(purchaseCreditsBTC.getAmount(), true, 2));
    holder.date.setText(DateTimeFormatting.timestampToDateTime(purchaseCreditsBTC.getCreatedOn()));
    holder.btcPrice.setText(General.numberFormat(purchaseCreditsBTC.getBtcPrice(), true, 2));
    holder.paymentBTC.setText(General.numberFormat(purchaseCreditsBTC.getPaymentBTC(), true, 3));

    // Maps the status string to a localized label by exact, case-sensitive match, so for example
    // "approved" or any other unlisted value falls to the default and shows "-".
    switch (purchaseCreditsBTC.getStatus())
    {
      case "Waiting Approval":
        holder.status.setText(application.languageParser.getText("M00477"));
        break;
      case "Pending":
        holder.status.setText(application.languageParser.getText("M00478"));
        break;
      case "Approved":
        holder.status.setText(application.languageParser.getText("M00479"));
        break;
      case "Reject":
        holder.status.setText(application.languageParser.getText("M00480"));
        break;
      case "Cancel":
        holder.status.setText(application.languageParser.getText("M00481"));
        break;
      default:
        holder.status.setText("-");
        break;
    }

    // An image ID of 0 is treated as no picture. Each branch sets all three picture controls
    // because a recycled row may still carry the previous record's visibility. Example: ID 0 with
    // "Waiting Approval" shows only the upload button, ID 0 with "Approved" shows "-" text, and ID
    // 57 shows only the view button.
    if (purchaseCreditsBTC.getImageID() == 0)
    {
      holder.viewBtn.setVisibility(View.GONE);

      if (purchaseCreditsBTC.getStatus().equals("Waiting Approval"))
      {
        holder.uploadBtn.setVisibility(View.VISIBLE);
        holder.uploadPicture.setVisibility(View.GONE);
        holder.uploadPicture.setText("");
      }
      else
      {
        holder.uploadBtn.setVisibility(View.GONE);
        holder.uploadPicture.setVisibility(View.VISIBLE);
        holder.uploadPicture.setText("-");
      }
    }
    else
    {
      holder.viewBtn.setVisibility(View.VISIBLE);
      holder.uploadBtn.setVisibility(View.GONE);
      holder.uploadPicture.setVisibility(View.GONE);
      holder.uploadPicture.setText("");
    }

    // Handlers are rebuilt on every bind so that a recycled row reports the record and position it
    // shows now, not the ones from its earlier use.
    holder.viewBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onViewPictureListener.onViewPictureClicked(purchaseCreditsBTC.getImageID(), purchaseCreditsBTC.getImageName());
      }
    });

    holder.uploadBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onUploadPictureListener.onUploadPictureClicked(position, v);
      }
    });

    // An empty remark is shown as "-"; the remark must not be null, since equals is called on it.
    holder.remark.setText(purchaseCreditsBTC.getRemark().equals("") ? "-" : purchaseCreditsBTC.getRemark());

    holder.cancelBtn.setText(application.languageParser.getText("M00481"));
    // Cancelling is offered only while the record is waiting for approval, the same status that
    // enables the upload button when no picture exists.
    if(purchaseCreditsBTC.getStatus().equals("Waiting Approval"))
    {
      holder.cancelBtnLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.cancelBtnLayout.setVisibility(View.GONE);
    }

    holder.cancelBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onCancelPurchaseCreditsBTCListener.onCancelPurchaseCreditsBTCClicked(purchaseCreditsBTC.getID());
      }
    });

    // Only the last row hides its divider: with 5 items, position 4 hides it and positions 0 to 3
    // show it. Both states are set because of row recycling.
    if (position == getCount() - 1)
      holder.divider.setVisibility(View.GONE);
    else
      holder.divider.setVisibility(View.VISIBLE);

    return convertView;
  }

  @Override
  public int getCount()
  {
    return transactionItems.size();
  }

  @Override
  public Object getItem(int position)
  {
    return transactionItems.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Returns the first index whose item equals this one, which matches the position for distinct
    // records; if two equal records are present, the later one gets the earlier one's index.
    return transactionItems.indexOf(getItem(position));
  }

  public void setOnViewPictureListener(OnViewPictureListener onViewPictureListener)
  {
    this.onViewPictureListener = onViewPictureListener;
  }

  public void setOnUploadPictureListener(OnUploadPictureListener onUploadPictureListener)
  {
    this.onUploadPictureListener = onUploadPictureListener;
  }

  public void setOnCancelPurchaseCreditsBTCListener(OnCancelPurchaseCreditsBTCListener onCancelPurchaseCreditsBTCListener)
  {
    this.onCancelPurchaseCreditsBTCListener = onCancelPurchaseCreditsBTCListener;
  }

  public interface OnViewPictureListener
  {
    void onViewPictureClicked(long id, String name);
  }

  public interface OnUploadPictureListener
  {
    void onUploadPictureClicked(int position, View v);
  }

  public interface OnCancelPurchaseCreditsBTCListener
  {
    void onCancelPurchaseCreditsBTCClicked(long id);
  }

  /**
   * Child views found once at inflation and reused on every later bind of the same row.
   */
  private class ViewHolder
  {
    TextView amount;
    TextView date;
    TextView btcPrice;
    TextView paymentBTC;
    TextView status;
    TextView viewBtn;
    TextView uploadBtn;
    TextView uploadPicture;
    TextView remark;
    LinearLayout cancelBtnLayout;
    TextView cancelBtn;
    View divider;
  }
}
