/*
 * Shows a list of withdrawal records, one row per record inflated from item_history.
 * onCreateViewHolder builds a row and keeps its four text views in ViewHolder, and
 * onBindViewHolder fills them from the record at that position, masking the PIX key and turning
 * the status into a label and color.
 */
package com.example.taskvibe

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class HistoryAdapter(private val lista: List<WithdrawRecord>) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtAmount: TextView = view.findViewById(R.id.txtHistoryAmount)
        val txtStatus: TextView = view.findViewById(R.id.txtHistoryStatus)
        val txtPix: TextView = view.findViewById(R.id.txtHistoryPix)
        val txtDate: TextView = view.findViewById(R.id.txtHistoryDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = lista[position]
        // Uses the device's default locale with two decimals, so 12.5 shows as R$ 12.50 or R$
        // 12,50 depending on the locale's separator.
        holder.txtAmount.text = "R$ %.2f".format(item.amount)

        // A key longer than five characters keeps only its first and last three, so 12345678
        // becomes 123***678.
        val pixVisivel = if (item.pix_key.length > 5) {
            "${item.pix_key.take(3)}***${item.pix_key.takeLast(3)}"
        } else {
            item.pix_key // Se for curto, mostra ele todo
        }

        holder.txtPix.text = "PIX: $pixVisivel"
        holder.txtDate.text = item.created_at

        // Only the exact text COMPLETED counts as done, and any other status shows as pending.
        if (item.status == "COMPLETED") {
            holder.txtStatus.text = "Concluído"
            holder.txtStatus.setTextColor(Color.parseColor("#2E7D32"))
        } else {
            holder.txtStatus.text = "Pendente"
            holder.txtStatus.setTextColor(Color.parseColor("#757575"))
        }
    }

    override fun getItemCount() = lista.size
}
