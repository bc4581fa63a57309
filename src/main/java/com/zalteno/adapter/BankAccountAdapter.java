/*
 * Backs a list of bank accounts, turning each BankAccount into a row that shows its bank, holder,
 * account number, branch, province and a localized status. getView inflates a row only when no
 * recycled view is given, caches its child views in a ViewHolder stored as the view's tag, and
 * rebinds the account's data on every call. Active accounts get a cancel button whose click
 * forwards the account's bank ID to the listener registered through
 * setOnCancelBankAccountListener, so that setter must run before a user can click. getCount,
 * getItem and getItemId all read the list reference given to the constructor.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.BankAccount;

import java.util.ArrayList;

public class BankAccountAdapter extends BaseAdapter{

    String tag = this.getClass().getSimpleName();

    private ZalteNoApplication application;
    private String sectionName = "";

    private ArrayList<BankAccount> bankAccountItems;
    /**
     * Stays null until setOnCancelBankAccountListener is called; the cancel button's click handler
     * calls it without checking.
     */
    private OnCancelBankAccountListener onCancelBankAccountListener;

    /**
     * Callback for the cancel button; ID is the value of getBankID for the row's account, not the
     * row position.
     */
    public interface OnCancelBankAccountListener {
        void onCancelBankAccountClicked(long ID);
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups on later
     * binds.
     */
    private class ViewHolder {
        TextView bankName, accountHolderName, accountNo, branch, province, status, cancelBtn;
        View divider;
        LinearLayout cancelBtnLayout;
    }

    public BankAccountAdapter(ArrayList<BankAccount> bankAccountItems) {
        this.bankAccountItems = bankAccountItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Taken from the parent on each call because the column labels and status text below are
        // looked up through the application's languageParser.
        this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Only a freshly inflated row needs its fixed column labels set; a recycled row already
        // holds those labels and carries its ViewHolder in the tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_bank_account, null);
            ((TextView)convertView.findViewById(R.id.tv_bank_account_holder_name)).setText(application.languageParser.getText("M00633"));
            ((TextView)convertView.findViewById(R.id.tv_bank_account_number)).setText(application.languageParser.getText("M00634"));
            ((TextView)convertView.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00635"));
            ((TextView)convertView.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00636"));
            ((TextView)convertView.findViewById(R.id.tv_status)).setText(application.languageParser.getText("M00637"));

            holder = new ViewHolder();
            holder.bankName = convertView.findViewById(R.id.bank);
            holder.accountHolderName = convertView.findViewById(R.id.bank_account_holder_name);
            holder.accountNo = convertView.findViewById(R.id.bank_account_number);
            holder.branch = convertView.findViewById(R.id.branch);
            holder.province = convertView.findViewById(R.id.province);
            holder.status = convertView.findViewById(R.id.status);
            holder.cancelBtnLayout = convertView.findViewById(R.id.cancelBtnLayout);
            holder.cancelBtn = convertView.findViewById(R.id.cancelBtn);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BankAccount bankAccount = (BankAccount) getItem(position);

        holder.bankName.setText(bankAccount.getBankName());
        holder.accountHolderName.setText(bankAccount.getAccountHolder());
        holder.accountNo.setText(bankAccount.getAccountNo());
        holder.branch.setText(bankAccount.getBranch());
        holder.province.setText(bankAccount.getProvince());
        // Status must equal "Active" exactly, case included; any other value gets the second
        // status label.
        if(bankAccount.getStatus().equals("Active")){
            holder.status.setText(application.languageParser.getText("M00638"));
        }else{
            holder.status.setText(application.languageParser.getText("M00639"));
        }

        holder.cancelBtn.setText(application.languageParser.getText("M00643"));
        // Cancel is offered only for active accounts; both branches set visibility because a
        // recycled row may still carry the state of the account it showed before.
        if(bankAccount.getStatus().equals("Active")){
            holder.cancelBtnLayout.setVisibility(View.VISIBLE);
        }else{
            holder.cancelBtnLayout.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind so the button of a recycled row reports the
        // account now shown, captured through the final local.
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBankAccountListener.onCancelBankAccountClicked(bankAccount.getBankID());
            }
        });

        // Only the last row hides its divider; with three accounts, only position 2 equals
        // getCount() - 1. Both branches are needed because rows are recycled.
        if(position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return bankAccountItems.size();
    }

    @Override
    public Object getItem(int position) {
        return bankAccountItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the position of the first element equal to the item, so for distinct
        // items the ID equals the position.
        return bankAccountItems.indexOf(getItem(position));
    }

    public void setOnCancelBankAccountListener(OnCancelBankAccountListener listener){
        this.onCancelBankAccountListener = listener;
    }

}
