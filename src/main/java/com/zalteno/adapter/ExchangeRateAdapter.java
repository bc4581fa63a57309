/*
 * Lists currencies with their code, exchange rate, buy rate and country name. Each fresh row is
 * inflated, given its column labels, and has its child views cached in a ViewHolder kept as the
 * view's tag; recycled rows reuse that holder and are only refilled. Rows are display-only, with
 * no click handling, and the last row hides its divider.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.Currency;

import java.util.ArrayList;

public class ExchangeRateAdapter extends BaseAdapter{

    String tag = this.getClass().getSimpleName();

    private ZalteNoApplication application;
    private String sectionName = "";

    private ArrayList<Currency> currencyItems;

    private class ViewHolder {
        TextView currencyCode, exchangeRate, buyRate, countryDisplay;
        View divider;
    }

    public ExchangeRateAdapter(ArrayList<Currency> currencyItems) {
        this.currencyItems = currencyItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read from the parent every time, since the column labels come from its languageParser.
        this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Column labels are set only when the row is first inflated.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_exchange_rate, null);

            holder = new ViewHolder();
            holder.currencyCode = convertView.findViewById(R.id.currency_code);
            holder.exchangeRate = convertView.findViewById(R.id.exchange_rate);
            holder.buyRate = convertView.findViewById(R.id.buy_rate);
            holder.countryDisplay = convertView.findViewById(R.id.country);
            holder.divider = convertView.findViewById(R.id.divider);

            ((TextView)convertView.findViewById(R.id.tv_currency_code)).setText(application.languageParser.getText("M00328"));
            ((TextView)convertView.findViewById(R.id.tv_exchange_rate)).setText(application.languageParser.getText("M00593"));
            ((TextView)convertView.findViewById(R.id.tv_buy_rate)).setText(application.languageParser.getText("M00592"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Currency item = (Currency) getItem(position);

        holder.currencyCode.setText(item.getCurrencyCode());
        // String.valueOf gives the plain text form of each rate, without the General.numberFormat
        // step that the bonus adapters use.
        holder.exchangeRate.setText(String.valueOf(item.getExchangeRate()));
        holder.buyRate.setText(String.valueOf(item.getBuyRate()));
        // The country name comes from the display value of the currency's nested country object.
        holder.countryDisplay.setText(item.country.getDisplay());


        // With four currencies, only position 3 loses its divider; the else branch restores it on
        // a recycled row.
        if(position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return currencyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return currencyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // First index of an equal item; this matches the position for distinct currencies.
        return currencyItems.indexOf(getItem(position));
    }

}
