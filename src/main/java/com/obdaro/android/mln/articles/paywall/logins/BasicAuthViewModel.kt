/*
 * Collects a username and password from the UI, derives a credential only when both fields are
 * usable, and runs a login against the injected authentication service off the main thread.
 * setUser and setPassword feed a mediator that recomputes the credential, and canSubmit mirrors
 * whether one exists. The caller must set service before calling login. login flags a request in
 * progress, then publishes either the authorization or the caught error as authResult.
 */
package com.obdaro.android.mln.articles.paywall.logins

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.auth.BasicAuthenticationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class BasicAuthViewModel : ViewModel() {

    var service: BasicAuthenticationService? = null

    private val _username: MutableLiveData<String> = MutableLiveData()
    private val _password: MutableLiveData<String> = MutableLiveData()
    private val _isRequesting: MutableLiveData<Boolean> = MutableLiveData()
    private val _authResult: MutableLiveData<AuthResponse> = MutableLiveData()
    /**
     * This must stay after _username and _password, because createCredentialLiveData registers
     * them as sources while the property initializes.
     */
    private val _credential: MediatorLiveData<Credential?> = createCredentialLiveData()

    val canSubmit: LiveData<Boolean> =
        Transformations.map(_credential) { it != null }
    val isRequesting: LiveData<Boolean> = _isRequesting
    val authResult: LiveData<AuthResponse> = _authResult

    fun setUser(username: String) {
        _username.value = username
    }

    fun setPassword(password: String) {
        _password.value = password
    }

    fun login() {
        val creds = _credential.value ?: return
        // With no valid credential, login returns silently, but a missing service throws
        // IllegalStateException.
        val service = service ?: error("Unable to attempt login without a login service")

        _isRequesting.value = true
        Timber.w("Authorizing with creds for ${creds.username}")
        viewModelScope.launch {
            val response = try {
                authorize(service, creds.username, creds.password)
            } catch (error: Throwable) {
                // Any failure from the service is wrapped as an Error and still published, rather
                // than ending the coroutine with an exception.
                AuthResponse.Error(error)
            }
            // The in-progress flag is cleared only when the status is UNAUTHORIZED; errors and
            // other statuses leave it true.
            when ((response as? AuthResponse.Result)?.auth?.status) {
                PaywallAuthorization.Status.UNAUTHORIZED -> _isRequesting.value = false
            else -> {}
            }

            _authResult.value = response
        }
    }

    /**
     * Create a live data for the credential that will only provide a valid credential
     * when the username and password combination makes sense
     */
    private fun createCredentialLiveData(): MediatorLiveData<Credential?> {
        // These locals keep each field's latest value, so a change to one source is validated
        // against the other's current value.
        var username: String? = null
        var password: String? = null
        return MediatorLiveData<Credential?>().apply {
            // Starting at null makes canSubmit emit false before any input arrives.
            value = null
            addSource(_username) {
                username = it
                value = validate(username, password)
            }
            addSource(_password) {
                password = it
                value = validate(username, password)
            }
        }
    }

    private fun validate(username: String?, password: String?): Credential? = when {
        // Only the username is checked for blankness. A username of "  " yields null, while
        // username "a" with password " " yields a credential.
        username.isNullOrBlank() || password.isNullOrEmpty() -> null
        else -> Credential(username, password)
    }

    private suspend fun authorize(
        service: BasicAuthenticationService,
        username: String,
        password: String
    ): AuthResponse.Result {
        // The blocking call runs on the IO dispatcher, and the coroutine resumes on
        // viewModelScope's main dispatcher, where the LiveData values are set.
        return withContext(Dispatchers.IO) {
            val response = service.authorize(username, password)
            AuthResponse.Result(response)
        }
    }

    data class Credential(
        val username: String,
        val password: String
    )

    /**
     * A wrapper for the expected behavior from the [BasicAuthenticationService]
     */
    sealed class AuthResponse {
        data class Error(val error: Throwable) : AuthResponse()
        data class Result(val auth: PaywallAuthorization) : AuthResponse()
    }
}
