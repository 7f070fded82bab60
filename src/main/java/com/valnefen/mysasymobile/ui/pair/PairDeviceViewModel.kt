/*
 * Holds the state of a Bluetooth pairing screen. Found devices go into a StateFlow that observers
 * read as a debounced, filtered list. The device chosen for pairing is stored separately. A
 * search-attempt counter is checked against a limit in BluetoothFragment and reports Success or
 * Failure through LiveData.
 */
package com.valnefen.mysasymobile.ui.pair

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valnefen.mysasymobile.model.Status
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class PairDeviceViewModel : ViewModel() {
    var btDevice: BluetoothDevice? = null
    /**
     * Keeps every reported device, repeats included; duplicates are dropped only later in
     * sortedDevices.
     */
    private val allDevices = mutableListOf<BluetoothDevice>()
    private var searchAttempts = 0
    val searchAttemptsCount
        get() = searchAttempts
    private var pairingJob: Job? = null

    private val _pairingStatus: MutableLiveData<Status> = MutableLiveData()
    val pairingStatus: LiveData<Status> = _pairingStatus

    private val _searchAttemptsStatus: MutableLiveData<Status> = MutableLiveData()
    val searchAttemptsStatus: LiveData<Status> = _searchAttemptsStatus

    private val _devices: MutableStateFlow<List<BluetoothDevice>> = MutableStateFlow(listOf())

    // Debounced device list without duplicates and without devices lacking a name
    private val sortedDevices: Flow<List<BluetoothDevice>> = flow {
        // Discoveries less than 200 ms apart collapse into one emission of the latest list.
        _devices.debounce(DevicesDebounce).collect {
            emit(
                it.distinct().filter { device -> !device.name.isNullOrBlank() }
            )
        }
    }

    /**
     * Reads the raw list, so this can be true while sortedDevices emits nothing, for example when
     * every device lacks a name.
     */
    val deviceListNotEmpty
        get() = _devices.value.isNotEmpty()

    companion object {
        private const val DevicesDebounce: Long = 200
    }

    fun getSortedDevices() = sortedDevices

    fun setDeviceToPair(btDevice: BluetoothDevice) {
        pairingJob?.cancel()
        this.btDevice = btDevice
    }

    fun addDevice(device: BluetoothDevice) {
        viewModelScope.launch {
            allDevices.add(device)
            // A fresh copy is emitted each time. Emitting allDevices itself would compare equal to
            // the current value, and StateFlow would skip it.
            _devices.emit(allDevices.toMutableList())
        }
    }

    fun incrementSearchAttempts() {
        // The counter is incremented before the check. With a limit of 3, attempts 1 to 3 post
        // Success and attempt 4 posts Failure.
        if (++searchAttempts <= BluetoothFragment.MaxNumberOfSearchAttempts) {
            _searchAttemptsStatus.value = Status.Success<Unit>()
        } else {
            _searchAttemptsStatus.value = Status.Failure()
        }
    }

    fun resetAttempts() {
        // Posts no new status, so searchAttemptsStatus keeps its last value until the next
        // increment.
        searchAttempts = 0
    }

}
