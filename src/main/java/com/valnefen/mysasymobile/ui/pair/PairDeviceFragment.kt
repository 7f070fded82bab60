/*
 * Runs the device-pairing screen: it lists nearby Bluetooth devices found by discovery and lets
 * the user pick one. Each search attempt is counted in the view model, and the
 * searchAttemptsStatus observer either starts a discovery run or, on Failure, sends the user to
 * the measurement hints. A broadcast receiver feeds found devices into the view model, and its
 * sorted device flow refills the list adapter. The chosen device's address and name go into
 * PairActivity's companion fields before the continue button appears.
 */
package com.valnefen.mysasymobile.ui.pair

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.valnefen.mysasymobile.PairActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.Status
import com.valnefen.mysasymobile.other.getBluetoothDevice
import com.valnefen.mysasymobile.other.isForbidden
import com.valnefen.mysasymobile.other.orFalse
import com.valnefen.mysasymobile.other.Utility
import kotlinx.coroutines.launch

class PairDeviceFragment : BluetoothFragment() {

    /**
     * Built with the fragment object itself, so its attempt count and device list last only as
     * long as this fragment instance.
     */
    private val viewModel = PairDeviceViewModel()

    companion object {
        fun newInstance(): PairDeviceFragment {
            return PairDeviceFragment()
        }
    }

    private lateinit var containerSearching: LinearLayout
    private lateinit var containerAgain: LinearLayout
    private lateinit var buttonAgain: Button
    private lateinit var buttonContinue: Button
    private lateinit var deviceListView: ListView
    private lateinit var imageBack: ImageView
    private lateinit var imageHints: ImageView

    /**
     * Lazy, so the first access fixes the value; initViews reads it while the fragment is
     * attached, so the context is present then.
     */
    val deviceAdapter: PairDeviceAdapter? by lazy {
        context?.let { PairDeviceAdapter(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pair_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initListeners()
        initObservers()
    }

    private fun initViews(view: View) {
        // Resetting before counting means each new view starts from zero, and this view's first
        // search counts as attempt one.
        viewModel.resetAttempts()

        containerSearching = view.findViewById(R.id.containerSearching)
        containerAgain = view.findViewById(R.id.containerAgain)
        buttonAgain = view.findViewById(R.id.buttonAgain)
        buttonContinue = view.findViewById(R.id.buttonContinue)
        deviceListView = view.findViewById(R.id.listDevices)
        deviceListView.adapter = deviceAdapter
        imageBack = view.findViewById(R.id.imageBack)
        imageHints = view.findViewById(R.id.imageHints)

        viewModel.incrementSearchAttempts()
    }

    private fun initListeners() {
        // Comparing with false means the dialog shows only when the feature is known to be
        // missing; a null activity or package manager skips it.
        if (activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false) {
            Utility().showInfoDialog(
                activity as PairActivity,
                R.string.mainPairDevicesBluetoothLowEenergyNotSupported
            )
        }

        imageBack.setOnClickListener() {
            (activity as PairActivity).switchToPairSecondItem()
        }

        imageHints.setOnClickListener() {
            (activity as PairActivity).switchToMeasurementHints()
        }

        buttonAgain.setOnClickListener() {
            viewModel.incrementSearchAttempts()
        }

        buttonContinue.setOnClickListener() {
            (activity as PairActivity).switchToPairConfirmed()
        }

        deviceListView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val device = deviceAdapter?.getItem(position) as BluetoothDevice
                PairActivity.deviceToPairAddress = device.address
                // Null and empty names both fall back to the placeholder string, so a device named
                // "" is shown under that placeholder.
                val name = (device.name?.takeIf { it.isNotEmpty() }
                    ?: getString(R.string.mainPairDeviceAdapterNoName))
                PairActivity.deviceToPairName = name
                // Continue appears only after a pick, so switchToPairConfirmed runs with the
                // address and name already stored.
                buttonContinue.visibility = View.VISIBLE
            }
    }

    private fun initObservers() {
        with(viewModel) {
            searchAttemptsStatus.observe(viewLifecycleOwner) {
                // The success payload is ignored; any success starts a new discovery run.
                if (it is Status.Success<*>) {
                    startSearchingForDevices()
                } else if (it is Status.Failure) {
                    (activity as PairActivity).switchToMeasurementHints()
                }
            }

            // Tied to the fragment's own lifecycle, not the view's, and each emission replaces the
            // whole list in the adapter.
            lifecycleScope.launch {
                getSortedDevices().collect {
                    deviceAdapter?.dataSource = it
                }
            }
        }
    }

    private fun startSearchingForDevices()
    {
        containerSearching.visibility = View.VISIBLE
        containerAgain.visibility = View.GONE
        Utility().logI("startSearchingForDevices")
        // The receiver below is registered whether or not discovery started.
        if (isBluetoothEnabled()) startDiscoveryDevices() else showBluetoothDisabledDialog()
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        activity?.registerReceiver(btReceiver, filter)
    }

    private val btReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val btDevice: BluetoothDevice? = intent.getBluetoothDevice()
                    btDevice?.let {
                        // A null name makes isForbidden yield null, which orFalse turns into
                        // false, so devices without a name are kept; return@let yields Unit, so
                        // the run branch below logs only when no device came with the intent.
                        if (btDevice.name?.isForbidden().orFalse())
                            return@let
                        Utility().logI("Device received ${btDevice.name ?: ""}")
                        viewModel.addDevice(btDevice)
                    } ?: run { Utility().logI("Device name not received") }
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    containerSearching.visibility = View.GONE
                    containerAgain.visibility = View.VISIBLE
                    // Returning here keeps the user on the screen whenever any device was found.
                    if(viewModel.deviceListNotEmpty)
                        return
                    // Equality check: with a maximum of 3, first and second empty searches only
                    // show the retry container, and the third moves to the hints.
                    if(viewModel.searchAttemptsCount == MaxNumberOfSearchAttempts)
                        (activity as PairActivity).switchToMeasurementHints()
                }
            }
        }
    }

    override fun onDestroy() {
        // The attempt counter is reset on the way out, so it does not carry over into a later
        // screen.
        activity?.unregisterReceiver(btReceiver)
        viewModel.resetAttempts()
        super.onDestroy()
    }
}
