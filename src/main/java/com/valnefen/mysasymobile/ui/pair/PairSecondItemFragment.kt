package com.valnefen.mysasymobile.ui.pair

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.PairActivity
import com.valnefen.mysasymobile.R

/**
 * Second pairing step: how to wake the monitor before the search; continue starts the device search.
 */
class PairSecondItemFragment : Fragment() {
	
	companion object {
		/**
		 * Takes no arguments, as the screen needs no state.
		 */
		fun newInstance() = PairSecondItemFragment()
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_pair_second_item, container, false)
		
		// Same target as the hints' search-again button: the device search.
		view.findViewById<Button>(R.id.buttonContinue).setOnClickListener {
			(activity as PairActivity).switchToPairDevice()
		}
		
		return view
	}
}
