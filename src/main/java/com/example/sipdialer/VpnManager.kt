/*
 * Tracks whether any VPN transport is up, publishes it as a StateFlow, and can open an installed
 * OpenVPN client when a server cannot be reached. Call init first: it checks once, then registers
 * a callback whose every network event reruns the same check. A switch to connected makes
 * SipManager refresh its registration. autoConnectIfNecessary probes the server off the main
 * thread and opens the VPN app only when the probe fails and no VPN is known to be active.
 */
package com.example.sipdialer

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Monitors VPN connectivity and triggers auto-connection when needed.
 */
object VpnManager {
    /**
     * Starts false, so a VPN that is already up on the first check counts as a change and triggers
     * a registration refresh.
     */
    private val _isVpnActive = MutableStateFlow(false)
    val isVpnActive: StateFlow<Boolean> = _isVpnActive

    fun init(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        // Initial check
        checkVpn(cm)

        // Listen for changes, VPN networks included: a default request leaves them out
        cm.registerNetworkCallback(
            NetworkRequest.Builder().removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build(),
            object : ConnectivityManager.NetworkCallback() {
                // Each callback ignores the network it is given and rechecks every network, so one
                // handler covers gains, losses and capability changes alike.
                override fun onAvailable(network: Network) = checkVpn(cm)
                override fun onLost(network: Network) = checkVpn(cm)
                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    checkVpn(cm)
                }
            }
        )
    }

    private fun checkVpn(cm: ConnectivityManager) {
        val network = cm.activeNetwork
        val capabilities = network?.let { cm.getNetworkCapabilities(it) }
        
        // A network is VPN if it has the TRANSPORT_VPN capability. 
        // Note: capabilities will be null if network is null.
        val hasVpnCapability = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        
        // Also check all networks in case the active network is not the VPN
        val vpnActive = hasVpnCapability || cm.allNetworks.any { 
            cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true 
        }
        
        // Logging and refreshing happen only on a real change, so repeated callbacks for the same
        // state do nothing.
        if (_isVpnActive.value != vpnActive) {
            _isVpnActive.value = vpnActive
            LogManager.log("VPN: System status detected as ${if (vpnActive) "CONNECTED" else "DISCONNECTED"}")
            if (vpnActive) {
                // Tell SipManager to refresh on this new interface
                SipManager.refreshRegistration()
            }
        }
    }

    fun autoConnectIfNecessary(context: Context, serverIp: String) {
        // A new scope is created on each call, and its job is never kept or cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            // Check if server is reachable.
            val reachable = isServerReachable(serverIp)
            if (!reachable && !_isVpnActive.value) {
                // Switches to Main so that the activity is started from the main thread.
                withContext(Dispatchers.Main) {
                    LogManager.log("VPN: Server $serverIp unreachable, triggering auto-VPN...")
                    toggleVpn(context)
                }
            }
        }
    }

    suspend fun isServerReachable(ip: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Simple ping or port check.
            val addr = java.net.InetAddress.getByName(ip)
            // Waits up to 2000 ms. A failed lookup or any other exception counts as unreachable.
            addr.isReachable(2000)
        } catch (e: Exception) {
            false
        }
    }

    fun toggleVpn(context: Context) {
        val pm = context.packageManager
        val targetPackages = listOf("de.blinkt.openvpn", "net.openvpn.openvpn", "com.openvpn.openvpn")
        // Tries the packages in list order and uses the first one that has a launch intent.
        val intent = targetPackages.firstNotNullOfOrNull { pm.getLaunchIntentForPackage(it) }
        
        if (intent != null) {
            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            LogManager.log("VPN: Launching external VPN app...")
        } else {
            LogManager.log("VPN ERROR: No OpenVPN app detected on this device.")
        }
    }
}
