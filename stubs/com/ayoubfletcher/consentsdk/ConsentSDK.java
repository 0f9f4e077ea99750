/*
 * Stand-in for the consent service (not served here). The EEA is told from the device's
 * configured country; the consent dialog names the privacy policy and its button answers the
 * callback.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;

public class ConsentSDK {
    private static final String[] EEA = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR",
            "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"};

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    private final Context context;
    private final String privacyUrl;

    private ConsentSDK(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
    }

    public static class Builder {
        public static Dialog dialog;
        private final Context context;
        private String privacyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            privacyUrl = url;
            return this;
        }

        /**
         * The id is dropped in this stub, while the library keeps it for its consent-status
         * request.
         */
        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }

    public static boolean isUserLocationWithinEea(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return Arrays.asList(EEA).contains(country);
    }

    public void checkConsent(final ConsentCallback callback) {
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Your consent")
                .setMessage("We show ads. Read how we use your data: " + privacyUrl)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onResult(true);
                    }
                })
                .create();
        Builder.dialog.show();
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
