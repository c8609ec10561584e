/*
 * Binds each receipt ListData to an inflated row showing its number, date and amount. The list is
 * held by reference and its size sets the row count.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.List;

/**
 * RecyclerView rows of fee receipts: receipt number, date and amount.
 */
public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.MyViewHolder> {

    private List<ListData> feeList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView receiptNo, receiptDate, amount;

        public MyViewHolder(View view) {
            super(view);
            receiptNo = (TextView) view.findViewById(R.id.textView_Fee_ReceiptNo);
            receiptDate = (TextView) view.findViewById(R.id.textView_Fee_ReceiptDate);
            amount = (TextView) view.findViewById(R.id.textView_Fee_Amount);
        }
    }

    public FeeAdapter(List<ListData> feeList) {
        this.feeList = feeList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fee_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ListData receipt = feeList.get(position);
        holder.receiptNo.setText(receipt.getReceiptNo());
        holder.receiptDate.setText(receipt.getReceiptDate());
        // Puts the rupee sign and a space before the amount, so an amount of "1500" shows as the
        // sign, a space and 1500. concat throws NullPointerException if getAmount returns null, so
        // every receipt needs an amount.
        holder.amount.setText("\u20B9 ".concat(receipt.getAmount()));
    }

    @Override
    public int getItemCount() {
        return feeList.size();
    }
}
