package com.talrimex.mbedriftsnett.activity.status.queue.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.StartupActivity;
import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStatusActivity;

/**
 * Routes links with the telenormbn:// schema to the matching activity.
 */
public class CustomSchemaActivityResolver extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            if (data.toString().equals(getString(R.string.custom_schema_telenormbn_with_suffix))) {

                // telenormbn://
                intent.setClass(CustomSchemaActivityResolver.this, StartupActivity.class);
                // Sends the incoming intent itself, retargeted by setClass, so its data and extras
                // reach StartupActivity unchanged.
                startActivity(intent);
                finish();
            } else

                // telenormbn://kostatus
                if (data.toString().equals("telenormbn://kostatus")) {
                    intent.setClass(CustomSchemaActivityResolver.this, ChangeQueueStatusActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Equality is exact, so a trailing slash, a query or a difference in letter
                    // case falls through to here.
                    finish();
                }

        } else {
            // Illegal intent(no data) == no action will be taken
            finish();
        }
    }
}
