/*
 * Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves. It is no SIP
 * implementation: no network, no media. It keeps what the app gives it and reports to the
 * listeners the states a real engine would, at once and on the caller's thread. Only the members
 * that the app calls are here; FarEnd (Call.kt) plays the other side of a call.
 */
package org.linphone.core

import android.content.Context

enum class AVPFMode { Default, Disabled, Enabled }

enum class TransportType { Udp, Tcp, Tls }

enum class RegistrationState { None, Progress, Ok, Cleared, Failed }

class Transports {
    var udpPort = 5060
    var tcpPort = 5060
}

class NatPolicy {
    var isStunEnabled = false
    var isIceEnabled = false
}

class CallParams

class AuthInfo(
    val username: String,
    val userid: String?,
    val password: String?,
    val ha1: String?,
    val realm: String?,
    val domain: String?,
)

class AudioDevice(val type: Type) {
    enum class Type { Earpiece, Speaker }
}

class Address(var username: String?, val domain: String) {
    var transport = TransportType.Udp

    fun clone(): Address? = Address(username, domain).also { it.transport = transport }

    fun asString() = "sip:" + (username?.let { "$it@" } ?: "") + domain
}

class AccountParams {
    var identityAddress: Address? = null
    var serverAddress: Address? = null
    var isRegisterEnabled = false
    var expires = 3600
}

class Account(val params: AccountParams?)

open class CoreListenerStub {
    open fun onCallStateChanged(core: Core, call: Call, state: Call.State, message: String) {}
    open fun onCallStatsUpdated(core: Core, call: Call, stats: CallStats) {}
    open fun onAccountRegistrationStateChanged(core: Core, account: Account, state: RegistrationState, message: String) {}
}

class Factory private constructor() {
    companion object {
        private val factory = Factory()

        @JvmStatic
        fun instance() = factory
    }

    /**
     * The config paths and the context are ignored, so no configuration is read, unlike the SDK's
     * createCore.
     */
    fun createCore(configPath: String?, factoryConfigPath: String?, context: Context) = Core()

    fun createTransports() = Transports()

    fun createAuthInfo(
        username: String,
        userid: String?,
        passwd: String?,
        ha1: String?,
        realm: String?,
        domain: String?,
    ) = AuthInfo(username, userid, passwd, ha1, realm, domain)

    /** "sip:user@host" or "sip:host"; null for any other text. */
    fun createAddress(address: String): Address? {
        val match = Regex("sip:(?:([^@\\s:;]+)@)?([^@\\s:;]+)").matchEntire(address) ?: return null
        return Address(match.groupValues[1].ifEmpty { null }, match.groupValues[2])
    }
}

class Core internal constructor() {
    var transports = Transports()
    var isIpv6Enabled = true
    var isNetworkReachable = false
    var natPolicy: NatPolicy? = null
    var isMicEnabled = true
    var avpfMode = AVPFMode.Default
    var defaultAccount: Account? = null
    val audioDevices = arrayOf(AudioDevice(AudioDevice.Type.Earpiece), AudioDevice(AudioDevice.Type.Speaker))
    var outputAudioDevice: AudioDevice? = audioDevices[0]

    private val listeners = mutableListOf<CoreListenerStub>()
    private val accounts = mutableListOf<Account>()
    private val authInfos = mutableListOf<AuthInfo>()
    private val logs = mutableListOf<CallLog>()

    val authInfoList: Array<AuthInfo> get() = authInfos.toTypedArray()

    /** Newest first. */
    val callLogs: Array<CallLog> get() = logs.toTypedArray()

    fun addListener(listener: CoreListenerStub) {
        listeners += listener
    }

    /**
     * Empty in this stub, while the SDK's start() starts the core's processing.
     */
    fun start() {}

    fun createNatPolicy() = NatPolicy()

    fun createAccountParams() = AccountParams()

    fun createAccount(params: AccountParams) = Account(params)

    fun createCallParams(call: Call?) = CallParams()

    fun addAccount(account: Account) {
        accounts += account
    }

    fun clearAccounts() {
        accounts.clear()
        defaultAccount = null
    }

    fun addAuthInfo(info: AuthInfo) {
        authInfos += info
    }

    fun clearAllAuthInfo() = authInfos.clear()

    /**
     * No REGISTER is sent here. Each register-enabled account goes at once to Progress and then to
     * Ok or Failed, while the SDK reports only after the server answers.
     */
    fun refreshRegisters() {
        for (account in accounts.filter { it.params?.isRegisterEnabled == true }) {
            notify { it.onAccountRegistrationStateChanged(this, account, RegistrationState.Progress, "Registration in progress") }
            if (account.params?.serverAddress == null) {
                notify { it.onAccountRegistrationStateChanged(this, account, RegistrationState.Failed, "No server address") }
            } else {
                notify { it.onAccountRegistrationStateChanged(this, account, RegistrationState.Ok, "Registration successful") }
            }
        }
    }

    /** The far end answers at once. */
    fun inviteAddressWithParams(address: Address, params: CallParams): Call {
        val call = Call(this, address.clone()!!, Call.Dir.Outgoing)
        for (state in listOf(Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging)) {
            call.report(state)
        }
        call.answered()
        return call
    }

    fun removeCallLog(log: CallLog) {
        logs.remove(log)
    }

    fun clearCallLogs() = logs.clear()

    internal fun addCallLog(log: CallLog) = logs.add(0, log)

    internal fun notify(event: (CoreListenerStub) -> Unit) = listeners.toList().forEach(event)
}
