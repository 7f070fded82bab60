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
 * First pairing step: what the user needs before the search; continue leads to the second step.
 */
class PairFirstItemFragment : Fragment() {
	
	companion object {
		/**
		 * Takes no arguments, as the screen needs no state.
		 */
		fun newInstance() = PairFirstItemFragment()
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_pair_first_item, container, false)
		
		// The cast fails outside a PairActivity, which swaps in the second step.
		view.findViewById<Button>(R.id.buttonContinue).setOnClickListener {
			(activity as PairActivity).switchToPairSecondItem()
		}
		
		return view
	}
}
