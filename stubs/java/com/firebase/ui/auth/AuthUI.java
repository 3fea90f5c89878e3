/*
 * STAND-IN for FirebaseUI's AuthUI, a sign-in service on Google's Firebase Authentication that
 * can't be had here (it needs firebase-auth, which is not served). The sign-in Intent opens this
 * stand-in's own phone screen, SignInStandInActivity.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class SignInIntentBuilder {

        private final List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /** An Intent for the phone sign-in screen, to be started for a result. */
        public Intent build() {
            Intent intent = new Intent(FirebaseApp.getInstance().getApplicationContext(),
                    SignInStandInActivity.class);
            for (IdpConfig provider : providers) {
                if (provider.defaultCountryIso != null) {
                    intent.putExtra(SignInStandInActivity.EXTRA_DEFAULT_COUNTRY_ISO,
                            provider.defaultCountryIso);
                }
            }
            return intent;
        }
    }

    public static final class IdpConfig {

        final String defaultCountryIso;

        private IdpConfig(String defaultCountryIso) {
            this.defaultCountryIso = defaultCountryIso;
        }

        public static final class PhoneBuilder {

            private String defaultCountryIso;

            public PhoneBuilder setDefaultCountryIso(String iso) {
                defaultCountryIso = iso;
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig(defaultCountryIso);
            }
        }
    }
}
