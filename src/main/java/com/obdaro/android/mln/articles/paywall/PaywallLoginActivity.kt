/*
 * Picks the login form by the runtime type of the session paywall's service and hosts it. The form
 * reports back through onPaywallAuthorization or onPaywallError. With no paywall, or with any
 * other service type, the activity finishes at once. The two Host properties cast the same
 * service, so each one holds only while its matching form is shown.
 */
package com.obdaro.android.mln.articles.paywall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.obdaro.android.mln.R
import com.obdaro.android.mln.articles.paywall.logins.BasicAuthLoginFragment
import com.obdaro.android.mln.articles.paywall.logins.TokenAuthLoginFragment
import com.obdaro.android.mln.databinding.ActivityPaywallLoginBinding
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.auth.BasicAuthenticationService
import com.obdaro.paywall.auth.TokenAuthenticationService

import timber.log.Timber

/**
 * The paywall's login screen: the form for the session paywall's login service. It closes once the
 * service holds the user as entitled; a refused login stays on the form with the service's message.
 */
class PaywallLoginActivity : AppCompatActivity(), BasicAuthLoginFragment.Host, TokenAuthLoginFragment.Host {
    /**
     * Read fresh on every access, so the forms always get the session's current service.
     */
    private val service get() = MLNSession.getExistingInstance(this).getPaywall()?.service

    override val basicAuthService get() = service as BasicAuthenticationService

    override val tokenAuthService get() = service as TokenAuthenticationService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityPaywallLoginBinding.inflate(layoutInflater).root)
        // After recreation the fragment manager restores the form, so adding it again would stack
        // a second one.
        if (savedInstanceState != null) return
        val form = when (service) {
            is BasicAuthenticationService -> BasicAuthLoginFragment.newInstance(false)
            is TokenAuthenticationService -> TokenAuthLoginFragment.newInstance()
            else -> return finish()
        }
        supportFragmentManager.beginTransaction().add(R.id.paywall_root_view, form).commit()
    }

    override fun onPaywallAuthorization(authorization: PaywallAuthorization) {
        when (authorization.status) {
            PaywallAuthorization.Status.AUTHORIZED -> finish()
            PaywallAuthorization.Status.UNAUTHORIZED -> Toast.makeText(this, authorization.message, Toast.LENGTH_LONG).show()
            else -> onPaywallError(IllegalStateException(authorization.message))
        }
    }

    override fun onPaywallError(error: Throwable) {
        Timber.e(error, "Paywall login failed")
        Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
        // Any error or unexpected status closes the screen after the toast. PaywallFragment's
        // resume check then finds the user still unauthorized and keeps the overlay.
        finish()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, PaywallLoginActivity::class.java)
    }
}
