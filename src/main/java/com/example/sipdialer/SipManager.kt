/*
 * Runs one shared Linphone SIP engine for the app and exposes its state to the UI as read-only
 * StateFlows. init must run first: it starts SipService, builds and configures the Core, and
 * attaches a listener that turns engine callbacks into flow updates, currentCall changes and the
 * incoming-call notification. Other calls (register, makeCall, the toggles) act on that Core or on
 * currentCall and return quietly when it is missing. Registration, call-state and latency values
 * reach the UI only through the flows, and call-log views reload when callHistoryChanged grows.
 */
package com.example.sipdialer

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.linphone.core.AVPFMode
import org.linphone.core.Account
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.CallLog
import org.linphone.core.CallStats
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.Factory
import org.linphone.core.RegistrationState
import org.linphone.core.TransportType

object SipManager {
    /**
     * Null until init runs; every other method checks it and does nothing while it is null.
     */
    var core: Core? = null
    private val _registrationState = MutableStateFlow(RegistrationState.None)
    val registrationState: StateFlow<RegistrationState> = _registrationState

    private val _callState = MutableStateFlow<Call.State?>(null)
    val callState: StateFlow<Call.State?> = _callState

    /**
     * A counter rather than a flag: StateFlow drops a value equal to the current one, so each
     * change raises it by one to make collectors reload the call logs.
     */
    private val _callHistoryChanged = MutableStateFlow(0)
    val callHistoryChanged: StateFlow<Int> = _callHistoryChanged

    private val _isSpeakerEnabled = MutableStateFlow(false)
    val isSpeakerEnabled: StateFlow<Boolean> = _isSpeakerEnabled

    private val _isMicMuted = MutableStateFlow(false)
    val isMicMuted: StateFlow<Boolean> = _isMicMuted

    private val _isCallHeld = MutableStateFlow(false)
    val isCallHeld: StateFlow<Boolean> = _isCallHeld

    private val _callLatency = MutableStateFlow(0f)
    val callLatency: StateFlow<Float> = _callLatency

    private val _globalLatency = MutableStateFlow<Long>(0L)
    val globalLatency: StateFlow<Long> = _globalLatency
    
    // Current active call, cleared when it ends
    var currentCall: Call? = null
    /**
     * Holds the application context, not an activity, so the listener can post notifications
     * without keeping a screen alive.
     */
    private var appContext: Context? = null

    fun init(context: Context) {
        // Repeat calls are ignored once a Core exists, so the service, listener and transports are
        // set up only once.
        if (core != null) return
        appContext = context.applicationContext

        // Start the Foreground Service
        val serviceIntent = Intent(context, SipService::class.java)
        // From Android O on, startForegroundService is required here; SipService then calls
        // startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }

        val factory = Factory.instance()
        core = factory.createCore(null, null, context)

        core?.let { c ->
            LogManager.log("SIP: Initializing core...")
            
            // Transport config with random UDP/TCP ports
            val transports = factory.createTransports()
            transports.udpPort = -1
            transports.tcpPort = -1
            c.transports = transports

            c.isIpv6Enabled = false
            c.isNetworkReachable = true
                
            // Minimal NAT policy
            val natPolicy = c.createNatPolicy()
            natPolicy.isStunEnabled = false
            natPolicy.isIceEnabled = false
            c.natPolicy = natPolicy

            c.isMicEnabled = true
            c.avpfMode = AVPFMode.Disabled

            c.addListener(object : CoreListenerStub() {
                override fun onCallStateChanged(
                    core: Core,
                    call: Call,
                    state: Call.State,
                    message: String
                ) {
                    // Strict 8-digit rule for incoming calls
                    val from = call.remoteAddress.username ?: ""
                    // Only IncomingReceived is checked: a caller username of 9 or more characters,
                    // such as "123456789", is terminated at once and callState never sees the
                    // call. "12345678" passes, and a missing username becomes "", which also
                    // passes.
                    if (state == Call.State.IncomingReceived && from.length > 8) {
                        LogManager.log("SIP: Blocking external call from $from (> 8 digits)")
                        call.terminate()
                        return
                    }

                    val logMsg = "Call: $state - $message"
                    Log.i("SipDialer", logMsg)
                    LogManager.log(logMsg)
                    _callState.value = state
                    
                    // End, Released and Error all count as finished: the call is dropped, the hold
                    // flag and latency reset, the history counter moves and the ringing
                    // notification is removed. Any other state stores the call as currentCall, so
                    // hangUp and answerCall can reach it.
                    if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
                        currentCall = null
                        _callHistoryChanged.value += 1
                        _isCallHeld.value = false
                        _callLatency.value = 0f
                        appContext?.let { cancelCallNotification(it) }
                    } else {
                        currentCall = call
                        if (state == Call.State.IncomingReceived) {
                            appContext?.let { showIncomingCallNotification(it, call) }
                        }
                    }
                }

                override fun onCallStatsUpdated(core: Core, call: Call, stats: CallStats) {
                    // Round-trip delay is reported as the call latency
                    _callLatency.value = stats.roundTripDelay
                }

                override fun onAccountRegistrationStateChanged(
                    core: Core,
                    account: Account,
                    state: RegistrationState,
                    message: String
                ) {
                    val logMsg = "Registration: $state - $message"
                    Log.i("SipDialer", logMsg)
                    LogManager.log(logMsg)
                    _registrationState.value = state
                }
            })
            
            c.start()
        }
        LogManager.log("SIP: Engine started.")
    }

    private var monitoringJob: Job? = null

    // Measures server reachability latency every 5 seconds; -1 when unreachable
    fun startConnectivityMonitoring(domain: String) {
        // Each call cancels the loop that the previous call started, so one loop runs, for the
        // latest domain. The measured time covers the whole isServerReachable call, so a check
        // taking 120 ms publishes 120, while a failed check publishes -1.
        monitoringJob?.cancel()
        monitoringJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                val start = System.currentTimeMillis()
                val reachable = VpnManager.isServerReachable(domain)
                val end = System.currentTimeMillis()
                if (reachable) {
                    _globalLatency.value = end - start
                } else {
                    _globalLatency.value = -1L
                }
                delay(5000L)
            }
        }
    }

    fun register(username: String, password: String, domain: String) {
        val c = core ?: return
        
        LogManager.log("SIP: Registering " + username + "@" + domain + "...")
        // Existing accounts and credentials are removed first, so the core only ever holds the
        // account being registered now.
        c.clearAccounts()
        c.clearAllAuthInfo()

        val authInfo = Factory.instance().createAuthInfo(
            username,
            null,
            password,
            null,
            null,
            domain
        )
        c.addAuthInfo(authInfo)

        val accountParams = c.createAccountParams()
        val identity = Factory.instance().createAddress("sip:" + username + "@" + domain)
        accountParams.identityAddress = identity

        val address = Factory.instance().createAddress("sip:$domain")
        // If the domain does not parse as an address, no server address is set and the account
        // still gets added.
        if (address != null) {
            address.transport = TransportType.Udp
            accountParams.serverAddress = address
        }
        
        accountParams.isRegisterEnabled = true
        // Registration is requested for 3600 seconds; the engine renews it as long as the core
        // keeps running.
        accountParams.expires = 3600

        val account = c.createAccount(accountParams)
        c.addAccount(account)
        c.defaultAccount = account

        // Aggressive network prep
        c.isNetworkReachable = true
        c.refreshRegisters()
        
        LogManager.log("SIP: Registration request sent.")
    }

    fun refreshRegistration() {
        core ?: return
        LogManager.log("SIP: Manually refreshing registers...")
        // Setting reachability to false and then to true makes the engine see the network as new
        // before it sends the registers again.
        core?.isNetworkReachable = false
        core?.isNetworkReachable = true
        core?.refreshRegisters()
    }

    fun getCallHistory(): List<CallLog> {
        return core?.callLogs?.toList() ?: emptyList()
    }

    fun clearHistory() {
        core?.clearCallLogs()
        _callHistoryChanged.value += 1
    }

    fun removeCallLog(log: CallLog) {
        core?.removeCallLog(log)
        _callHistoryChanged.value += 1
    }

    fun makeCall(extension: String) {
        // Each lookup returns without calling when its value is missing, for example before
        // register has created a default account.
        val account = core?.defaultAccount ?: return
        val params = account.params ?: return
        val identity = params.identityAddress ?: return
        
        // Target is the own identity with the extension as username
        val targetAddress = identity.clone() ?: return
        // For an identity sip:user@domain and extension "1234", the target becomes
        // sip:1234@domain, so calls always go to the registered domain.
        targetAddress.username = extension
        
        Log.i("SipDialer", "Inviting: " + targetAddress.asString())
        LogManager.log("SIP: Calling " + targetAddress.asString() + "...")
        
        core?.inviteAddressWithParams(targetAddress, core?.createCallParams(null) ?: return)
    }

    fun hangUp() {
        currentCall?.terminate()
    }

    fun answerCall() {
        currentCall?.accept()
    }

    fun toggleSpeaker() {
        val c = core ?: return
        val current = _isSpeakerEnabled.value
        // Only the first device of the wanted type is picked; if no speaker (or earpiece) is
        // listed, the output device and the flag stay unchanged.
        val devices = c.audioDevices
        for (device in devices) {
            if (!current && device.type == AudioDevice.Type.Speaker) {
                c.outputAudioDevice = device
                _isSpeakerEnabled.value = true
                break
            } else if (current && device.type == AudioDevice.Type.Earpiece) {
                c.outputAudioDevice = device
                _isSpeakerEnabled.value = false
                break
            }
        }
    }

    fun toggleMic() {
        val c = core ?: return
        val enabled = c.isMicEnabled
        c.isMicEnabled = !enabled
        // Muted is the old enabled value: a mic that was on (true) is now off, so isMicMuted
        // becomes true.
        _isMicMuted.value = enabled
    }

    fun toggleHold() {
        val c = currentCall ?: return
        // Hold is tracked only through this flag, which the listener resets when a call ends.
        if (_isCallHeld.value) {
            c.resume()
            _isCallHeld.value = false
        } else {
            c.pause()
            _isCallHeld.value = true
        }
    }

    fun sendDtmf(digit: String) {
        // Only the first character is sent, and an empty string throws.
        currentCall?.sendDtmf(digit[0])
    }

    private fun showIncomingCallNotification(context: Context, call: Call) {
        val caller = call.remoteAddress.username ?: "Unknown"
        val fullScreenIntent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every incoming call
        // and opens MainActivity full screen.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            context, 0, fullScreenIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, SipService.CALL_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_call)
            .setContentTitle("Incoming Call")
            .setContentText("From: $caller")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setVibrate(longArrayOf(0, 500, 500, 500))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            .setAutoCancel(true)
            .setOngoing(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // CALL_NOTIFICATION_ID is the id cancelCallNotification removes once the call finishes.
        notificationManager.notify(SipService.CALL_NOTIFICATION_ID, builder.build())
    }

    private fun cancelCallNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(SipService.CALL_NOTIFICATION_ID)
    }
}
