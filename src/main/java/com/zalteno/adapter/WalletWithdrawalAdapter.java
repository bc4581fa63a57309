/*
 * Binds withdrawal records to list rows. Each row shows the amount, date, exchange rate and
 * converted amount, bank details, a localized status and a cancel control. All row data comes from
 * each transaction except two fields: the country, read from the profile held by the application
 * object, and the bitcoin address, which is "-" on every row. Captions are written once per
 * inflated row and the child views are cached in a holder. Tapping cancel passes the record's ID
 * to a listener the host registers through the setter.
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
import com.zalteno.model.Transaction;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;

import java.util.ArrayList;

public class WalletWithdrawalAdapter extends BaseAdapter
{
  private ZalteNoApplication application;
  String tag = getClass().getSimpleName();

  /**
   * Receives the ID of the withdrawal whose cancel button was tapped; the handler calls it
   * directly, so it must be set before any cancel button is tapped.
   */
  private OnCancelWithdrawalListener onCancelWithdrawalListener;

  /**
   * Held by reference; the adapter reads it in every count, item and bind call.
   */
  private ArrayList<Transaction> transactionItems;
  private String sectionName = "";

  public WalletWithdrawalAdapter(ArrayList<Transaction> transactionItems)
  {
    this.transactionItems = transactionItems;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Must run before inflation, because the captions are looked up through this field.
    this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
    ViewHolder holder;
    LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    // Captions do not depend on the record, so they are set only when a row is first inflated.
    if (convertView == null)
    {
      convertView = mInflater.inflate(R.layout.adapter_wallet_withdrawal, null);

      TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
      tvDate.setText(application.languageParser.getText("M00475"));

      TextView tvCountry = (TextView) convertView.findViewById(R.id.tv_country);
      tvCountry.setText(application.languageParser.getText("M00394"));

      TextView tvRate = (TextView) convertView.findViewById(R.id.tv_rate);
      tvRate.setText(application.languageParser.getText("M00583"));

      TextView tvExchage = (TextView) convertView.findViewById(R.id.tv_exchange_amount);
      tvExchage.setText(application.languageParser.getText("M00732"));

      TextView tvAccountHolderName = (TextView) convertView.findViewById(R.id.tv_account_holder_name);
      tvAccountHolderName.setText(application.languageParser.getText("M00696"));

      TextView tvBtcAddress = (TextView) convertView.findViewById(R.id.tv_bitcoin_address);
      tvBtcAddress.setText(application.languageParser.getText("M01285"));

      TextView tvBank = (TextView) convertView.findViewById(R.id.tv_bank);
      tvBank.setText(application.languageParser.getText("M00694"));

      TextView tvProvince = (TextView) convertView.findViewById(R.id.tv_province);
      tvProvince.setText(application.languageParser.getText("M00624"));

      TextView tvBranch = (TextView) convertView.findViewById(R.id.tv_branch);
      tvBranch.setText(application.languageParser.getText("M00625"));

      TextView tvAccountNo = (TextView) convertView.findViewById(R.id.tv_account_number);
      tvAccountNo.setText(application.languageParser.getText("M00634"));

      TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
      tvStatus.setText(application.languageParser.getText("M00637"));

      holder = new ViewHolder();

      holder.amount = (TextView) convertView.findViewById(R.id.amount_receivable);
      holder.date = (TextView) convertView.findViewById(R.id.date);
      holder.country = (TextView) convertView.findViewById(R.id.country);
      holder.rate = (TextView) convertView.findViewById(R.id.rate);
      holder.exchangeAmount = (TextView) convertView.findViewById(R.id.exchange_amount);
      holder.accountHolderName = (TextView) convertView.findViewById(R.id.account_holder_name);
      holder.bitcoinAddress = (TextView) convertView.findViewById(R.id.bitcoin_address);
      holder.bank = (TextView) convertView.findViewById(R.id.bank);
      holder.province = (TextView) convertView.findViewById(R.id.province);
      holder.branch = (TextView) convertView.findViewById(R.id.branch);
      holder.accountNo = (TextView) convertView.findViewById(R.id.account_number);
      holder.status = (TextView) convertView.findViewById(R.id.status);
      holder.cancelBtnLayout = (LinearLayout) convertView.findViewById(R.id.cancelBtnLayout);
      holder.cancelBtn = (TextView) convertView.findViewById(R.id.cancelBtn);
      holder.divider = convertView.findViewById(R.id.divider);

      // The holder stored here is what the else branch casts back; every row this method returns
      // carries one.
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    // Final so the cancel handler below can capture it; a new handler is attached on each bind, so
    // a recycled row always reports the record it currently shows.
    final Transaction transaction = (Transaction) getItem(position);
    Log.i(tag, transaction.toString());

    holder.amount.setText("$ " + General.numberFormat(transaction.getAmount(), true, 2));
    holder.date.setText(DateTimeFormatting.timestampToDateTime(transaction.getCreatedOn()));
    // The same value on every row, because it comes from the application's profile rather than
    // from the transaction.
    holder.country.setText(application.profile.country.getDisplay());
    holder.rate.setText(General.numberFormat(transaction.getCurrencyRate(), false, 2));
    holder.exchangeAmount.setText("$ " + General.numberFormat(transaction.getConvertedAmount(), true, 2));
    holder.accountHolderName.setText(transaction.getAccountHolderName());
    holder.bitcoinAddress.setText("-");
    holder.bank.setText(transaction.getBankName());
    holder.province.setText(transaction.getProvince());
    holder.branch.setText(transaction.getBranch());
    // Converted to text so that a numeric value is shown as digits rather than being taken by
    // setText as a string resource ID.
    holder.accountNo.setText(String.valueOf(transaction.getAccountNo()));

    // Exact, case-sensitive mapping from status string to localized label; any unlisted value
    // shows "-".
    switch (transaction.getStatus())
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

    // The button caption reuses the key of the "Cancel" status label and is set on every bind.
    holder.cancelBtn.setText(application.languageParser.getText("M00481"));
    // Only records awaiting approval can be cancelled; any other status hides the whole button
    // layout. Both states are set so a recycled row drops the previous record's visibility.
    if(transaction.getStatus().equals("Waiting Approval"))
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
        onCancelWithdrawalListener.onCancelWithdrawalClicked(transaction.getID());
      }
    });

    // Hides the divider on the last row only, e.g. position 2 of 3 items; both branches are needed
    // for recycled rows.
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
    // First index of an equal item; it matches the position unless the list holds equal records.
    return transactionItems.indexOf(getItem(position));
  }

  public void setOnCancelWithdrawalListener(OnCancelWithdrawalListener onCancelWithdrawalListener)
  {
    this.onCancelWithdrawalListener = onCancelWithdrawalListener;
  }

  public interface OnCancelWithdrawalListener
  {
    void onCancelWithdrawalClicked(long id);
  }

  private class ViewHolder
  {
    TextView amount;
    TextView date;
    TextView country;
    TextView rate;
    TextView exchangeAmount;
    TextView accountHolderName;
    TextView bitcoinAddress;
    TextView bank;
    TextView province;
    TextView branch;
    TextView accountNo;
    TextView status;
    LinearLayout cancelBtnLayout;
    TextView cancelBtn;
    View divider;
  }
}
