/*
 * Builds the clickable support text shown on the paywall and turns each tapped link into a
 * prepared email or dial Intent. getAssistTextSpan chooses the links from the login assist mode,
 * and buildHighlightActionSpan styles each link and binds it to an Action0. Those actions call
 * sendSupportEmail or callSupport, which hand the Intent to the PaywallAssistListener rather than
 * starting it, so launching is left to the listener.
 */
package com.obdaro.android.mln.articles.paywall;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.paywall.config.LoginResources;
import com.obdaro.android.mln.articles.paywall.config.PaywallResources;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import rx.functions.Action0;

public class AssistTextUtil {
    public static Optional<Spannable> getAssistTextSpan(Resources resources,
                                                        final PaywallResources paywallResources,
                                                        final PaywallAssistListener assistListener) {
        final LoginResources loginResources = paywallResources.getLoginResources();
        String assist = loginResources.getAssist();
        //			{ 0 - none, 1 - email only, 2 - phone only , 3 - both}

        int assistMode = loginResources.getAssistMode();

        // Only mode 0 returns absent; any other value yields the text, and a value outside 1 to 3
        // gets the assist text and the tap prompt with no link after it.
        if (assistMode == 0) {
            return Optional.absent();
        }

        // The text reads as the assist text, a newline, the tap prompt and a space, then the
        // links; for mode 3 that is the email link, " or ", then the phone link.
        final SpannableStringBuilder supportInfo = new SpannableStringBuilder();
        supportInfo.append(assist)
                .append('\n')
                .append(resources.getString(R.string.paywall_support_tap_to))
                .append(' ');

        final String emailStringVisual = resources.getString(R.string.paywall_support_email_link);
        // Both actions are built for every non-zero mode but run only when their link is tapped,
        // so a missing email or phone is not detected until that tap.
        final Action0 emailAction = getSendSupportEmailAction(resources, paywallResources, assistListener);

        final String phoneStringVisual = resources.getString(R.string.paywall_support_call_link);
        final Action0 callAction = getDialSupportAction(paywallResources, assistListener);

        if (assistMode == 3) {
            supportInfo.append(buildHighlightActionSpan(emailStringVisual, resources, emailAction))
                    .append(" or ")
                    .append(buildHighlightActionSpan(phoneStringVisual, resources, callAction));
        } else if (assistMode == 2) {
            supportInfo.append(buildHighlightActionSpan(phoneStringVisual, resources, callAction));
        } else if (assistMode == 1) {
            supportInfo.append(buildHighlightActionSpan(emailStringVisual, resources, emailAction));
        }

        return Optional.of((Spannable) supportInfo);
    }

    /**
     * Wraps the label in underline, color and click spans that each cover the whole string;
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to it in the builder from taking on the
     * styling.
     */
    private static SpannableString buildHighlightActionSpan(
            final String actionStringVisual,
            final Resources resources,
            final Action0 action) {
        final SpannableString actionSpan = new SpannableString(actionStringVisual);
        actionSpan.setSpan(
                new UnderlineSpan(),
                0,
                actionSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tint color is read from the app-wide tinter when the span is built, so a later
        // change of tinter does not recolor text already built.
        actionSpan.setSpan(
                new ForegroundColorSpan(MobileLocalNews.getAppThemeTinter().getColor()),
                0,
                actionSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                action.call();
            }
        }, 0, actionSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return actionSpan;
    }

    private static Action0 getSendSupportEmailAction(final Resources resources,
                                                     final PaywallResources paywallResources,
                                                     final PaywallAssistListener assistListener) {
        return new Action0() {
            @Override
            public void call() {
                sendSupportEmail(resources, paywallResources, assistListener);
            }
        };
    }

    private static void sendSupportEmail(Resources resources,
                                         PaywallResources paywallResources,
                                         PaywallAssistListener assistListener) {
        // checkNotNull throws NullPointerException with this message when no support address is
        // configured, so the tap fails instead of opening an email with no recipient.
        final String supportEmailAddress =
                Preconditions.checkNotNull(
                        paywallResources.getSupportEmail(),
                        "Unable to send support email without a specific address");
        // if not supplied fallback to a resource based default
        final String emailSubject =
                MoreObjects.firstNonNull(
                        paywallResources.getEmailSubject(),
                        resources.getString(
                                R.string.paywall_support_subject,
                                "Sample Local News"));
        // ACTION_SEND with the message/rfc822 type targets email clients; EXTRA_EMAIL takes a
        // String array of recipients.
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmailAddress});
        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        assistListener.sendEmail(supportEmailAddress, emailSubject, email);
    }

    private static Action0 getDialSupportAction(final PaywallResources paywallResources,
                                                final PaywallAssistListener assistListener) {
        return new Action0() {
            @Override
            public void call() {
                callSupport(paywallResources, assistListener);
            }
        };
    }

    private static void callSupport(PaywallResources paywallResources,
                                    PaywallAssistListener assistListener) {
        // Throws NullPointerException when no support phone is configured.
        final String phoneSupport =
                Preconditions.checkNotNull(
                        paywallResources.getSupportPhone(),
                        "Unable to send support email without a specific address");
        // Builds a tel: URI such as "tel:5551234" from the configured number; ACTION_DIAL opens
        // the dialer with it filled in without placing the call.
        final StringBuilder phoneNumberStringBuilder = new StringBuilder();
        phoneNumberStringBuilder.append("tel:").append(phoneSupport);
        final Intent dialNumberIntent = new Intent(Intent.ACTION_DIAL);
        dialNumberIntent.setData(Uri.parse(phoneNumberStringBuilder.toString()));
        assistListener.callPhoneNumber(phoneSupport, dialNumberIntent);
    }

    /**
     * Receives the raw address or number alongside the ready Intent, so an implementation can use
     * either before starting the Intent.
     */
    public interface PaywallAssistListener {

        void sendEmail(String to, String subject, Intent sendEmailIntent);

        void callPhoneNumber(String phone, Intent callPhoneIntent);
    }
}
