/*
 * STAND-IN for FirebaseUI's phone sign-in screens, which can't be had here (Google's Firebase
 * Authentication is not served). The user types a phone number (EditText android.R.id.edit) and
 * confirms (Button android.R.id.button1): that number is signed in through FirebaseAuth and the
 * screen finishes with RESULT_OK. Back finishes with RESULT_CANCELED. There is no SMS code here.
 * Views are built in code, so the stand-in needs no resources.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInStandInActivity extends Activity {

    static final String EXTRA_DEFAULT_COUNTRY_ISO = "default_country_iso";

    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with phone (stand-in)");

        phone = new EditText(this);
        phone.setId(android.R.id.edit);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        String country = getIntent().getStringExtra(EXTRA_DEFAULT_COUNTRY_ISO);
        phone.setHint(country == null ? "Phone number with country code"
                : "Phone number with country code (" + country.toUpperCase() + ")");

        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("Sign in");
        confirm.setOnClickListener(v -> confirm());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(phone);
        layout.addView(confirm);
        setContentView(layout);
    }

    private void confirm() {
        String number = phone.getText().toString().replaceAll("[\\s-]", "");
        if (number.isEmpty() || number.equals("+")) {
            phone.setError("Enter a phone number");
            return;
        }
        // FirebaseUser.getPhoneNumber is in international form, which starts with "+".
        if (!number.startsWith("+")) {
            number = "+" + number;
        }
        FirebaseAuth.getInstance().signInWithPhoneNumber(number);
        setResult(RESULT_OK);
        finish();
    }
}
