/*
 * A plain string adapter that shows each item in the textViewId view of layout.
 */
package com.nornenix.adapter

import android.content.Context
import android.widget.ArrayAdapter

class ServiceTypeAdapter(context: Context, layout: Int, textViewId: Int, items: ArrayList<String>) :
    ArrayAdapter<String>(context, layout, textViewId, items)
