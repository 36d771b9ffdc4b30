package com.nornenix.adapter

import android.content.Context
import android.widget.ArrayAdapter

import com.nornenix.R
import com.nornenix.data.BankInfo

/** The bank dropdown: shows and filters the banks by name; getItem gives the picked one. */
class BankListAdapter2(context: Context, layout: Int, banks: ArrayList<BankInfo>) :
    ArrayAdapter<BankInfo>(context, layout, R.id.desc, banks)
