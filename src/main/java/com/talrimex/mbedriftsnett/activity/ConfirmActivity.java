package com.talrimex.mbedriftsnett.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;

/**
 * Asks the user to confirm an action. The caller passes the title, the question and the label of the confirm
 * button as extras; the answer comes back as RESULT_OK (confirmed) or RESULT_CANCELED.
 */
public class ConfirmActivity extends AppCompatActivity {
    private static final String EXTRA_TEXT_TITLEBAR = "EXTRA_TEXT_TITLEBAR";
    private static final String EXTRA_TEXT_CONTENT = "EXTRA_TEXT_CONTENT";
    private static final String EXTRA_TEXT_CONFIRM = "EXTRA_TEXT_CONFIRM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm);

        ((TextView) findViewById(R.id.confirm_title)).setText(getIntent().getStringExtra(EXTRA_TEXT_TITLEBAR));
        ((TextView) findViewById(R.id.confirm_text)).setText(getIntent().getStringExtra(EXTRA_TEXT_CONTENT));

        Button confirmButton = (Button) findViewById(R.id.confirm_button_confirm);
        confirmButton.setText(getIntent().getStringExtra(EXTRA_TEXT_CONFIRM));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.confirm_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
