/*
 * Shows a fixed list of deposit records in a RecyclerView, one row per entry, using the
 * withdraw-history row layout through its view binding.
 */
package com.melrovo.all_adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrovo.databinding.SingleWithdrawHistoryBinding
import com.melrovo.model.AddpointHistoryDataholder

class AddpointHistoryAdapter(
    private val context: Context,
    private val list: List<AddpointHistoryDataholder>
) : RecyclerView.Adapter<AddpointHistoryAdapter.ViewHolder>() {

    class ViewHolder(val binding: SingleWithdrawHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Rows are inflated with the adapter's own context and are not attached to the parent, because
     * RecyclerView adds each row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(SingleWithdrawHistoryBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    /**
     * The amount gets a rupee sign and the transaction id a "Txn: " prefix. The method row joins
     * the payment method and the deposit type, so PhonePe and UPI give "PhonePe (UPI)". Date,
     * status and remark are shown as they come.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        with(holder.binding) {
            withdrawRequestAmt.text = "₹ ${item.amount}"
            withdrawRequestNo.text = "Txn: ${item.txnId}"
            withdrawPaymentMethod.text = "${item.paymentMethod} (${item.depositType})"
            withdrawPaymentDate.text = item.insertDate
            withdrawPaymentStatus.text = item.fundStatus
            withdrawPaymentRemark.text = item.rejectRemark
        }
    }
}
