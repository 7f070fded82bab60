/*
 * Feeds an Android list with Bluetooth devices, one row per device showing its name and address.
 * Assigning dataSource replaces the whole list and notifies observers so the list redraws. A row's
 * position doubles as its id. Rows whose device name looks like a heart rate monitor are set in
 * bold.
 */
package com.valnefen.mysasymobile.ui.pair

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.valnefen.mysasymobile.R
import java.util.Locale

class PairDeviceAdapter(context: Context) : BaseAdapter() {
	private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
	private val context: Context = context
	
	var dataSource: List<BluetoothDevice> = ArrayList()
		set(value) {
			field = value
			notifyDataSetChanged()
		}
	
	override fun getCount(): Int {
		return dataSource.size
	}
	
	override fun getItem(position: Int): Any {
		return dataSource[position]
	}
	
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}
	
	/**
	 * Inflates a new row on every call without reusing convertView. A null or empty name shows the
	 * placeholder string instead.
	 */
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		// Get view for row item
		val rowView = inflater.inflate(R.layout.view_main_pair_device, parent, false)
		val device = getItem(position) as BluetoothDevice
		
		rowView.findViewById<TextView>(R.id.textName).text = if (device.name != null && device.name.isNotEmpty()) device.name else context.getString(
			R.string.mainPairDeviceAdapterNoName)
		
		if (isProbablyHrm(device)) {
			rowView.findViewById<TextView>(R.id.textName).setTypeface(rowView.findViewById<TextView>(R.id.textName).typeface, Typeface.BOLD)
		}
		
		rowView.findViewById<TextView>(R.id.textAddress).text = device.address
		
		return rowView
	}
	
	/**
	 * Matches case-insensitively in the default locale: "My Heart Rate Monitor 2" lowercases to a
	 * name containing "heart rate monitor" and returns true. A name containing the second fixed
	 * substring also matches, and a null name returns false before either test.
	 */
	private fun isProbablyHrm(item: BluetoothDevice): Boolean {
		// returns whether a device seems to be a heart rate monitor, judged by its name
		
		// is there any name given
		if (item.name == null) return false
		
		if (!(item.name.lowercase(Locale.getDefault()).contains("heart rate monitor") || item.name.lowercase(Locale.getDefault()).contains("valnefen"))) return false
		
		return true
	}
}
