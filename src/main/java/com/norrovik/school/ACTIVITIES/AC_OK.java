/*
 * Shows the text from the message extra and closes when button3 is tapped; a missing extra gives
 * null, which TextView shows as empty text.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrovik.school.R;

public class AC_OK extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ok);
        Intent i = getIntent();
        String message = i.getStringExtra("message");
        TextView tv = findViewById(R.id.TV_MSG);
        tv.setText(message);

        View button = findViewById(R.id.button3);
        button.setOnClickListener(view -> finish());
    }
}
