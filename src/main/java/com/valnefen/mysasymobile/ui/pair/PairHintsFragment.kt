/*
 * Shows the pairing hints inside PairActivity and forwards the retry tap to that activity's device
 * search; the cast requires PairActivity as the host.
 */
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
 * Hints for a search that finds no monitor; searching again returns to the device search.
 */
class PairHintsFragment : Fragment() {
	
	companion object {
		fun newInstance() = PairHintsFragment()
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_pair_hints, container, false)
		
		view.findViewById<Button>(R.id.buttonAgain).setOnClickListener {
			(activity as PairActivity).switchToPairDevice()
		}
		
		return view
	}
}
