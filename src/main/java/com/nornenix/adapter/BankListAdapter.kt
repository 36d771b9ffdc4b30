/*
 * Lists BankItem names in a RecyclerView; each row shows the list entry at the same index.
 */
package com.nornenix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nornenix.R
import com.nornenix.data.BankItem

/** The agent's own banks, one name a row. */
class BankListAdapter(private val context: Context, private val banks: ArrayList<BankItem>) :
    RecyclerView.Adapter<BankListAdapter.Holder>() {

    /**
     * The row view itself is the name label, so no child lookup is needed.
     */
    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    /**
     * The root of np_listview_raw must be a TextView, or this cast fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.np_listview_raw, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = banks[position].bankName
    }

    override fun getItemCount(): Int = banks.size
}
