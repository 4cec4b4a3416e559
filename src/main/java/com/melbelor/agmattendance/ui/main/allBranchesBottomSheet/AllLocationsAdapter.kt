/*
 * Shows each MachineDetail's branch name as one RecyclerView row inflated from item_location.
 * onCreateViewHolder builds a holder that looks up its TextView once, and onBindViewHolder passes
 * the name at each position to that holder's bind.
 */
package com.melbelor.agmattendance.ui.main.allBranchesBottomSheet

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.network.models.MachineDetail

import java.util.ArrayList

class AllLocationsAdapter(private val list: ArrayList<MachineDetail?>) :
    RecyclerView.Adapter<AllLocationsAdapter.MyViewHolder>() {

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Every entry must be non-null, or the !! throws when that row is bound.
        holder.bind(list[position]!!.branch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MyViewHolder(inflater, parent)
    }

    class MyViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_location, parent, false)) {
        private val nameView = itemView.findViewById<TextView>(R.id.item_name_view)
        fun bind(name: String) {
            // The ?. skips setting the text if the layout has no view with that id.
            nameView?.text = name
        }
    }
}
