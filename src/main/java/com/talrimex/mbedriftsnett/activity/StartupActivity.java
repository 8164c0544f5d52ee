/*
 * Routes each launch: to the terms while they are not accepted, then to the main screen for a
 * registered user, otherwise to the login. It finishes itself in every branch, so it does not stay
 * on the back stack.
 */
package com.talrimex.mbedriftsnett.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talrimex.mbedriftsnett.activity.login.LoginActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.terms.AcceptTermsActivity;
import com.talrimex.mbedriftsnett.activity.terms.AcceptTermsStore;
import com.talrimex.mbedriftsnett.analytics.MBUsageTrackingInitializer;
import com.talrimex.mbedriftsnett.utils.LanguageHelper;
import com.talrimex.mbedriftsnett.utils.UserHelper;

/**
 * The launcher: sends the user to the terms, the login or the main screen, by state. Its extras (for example
 * {@link LoginActivity#EXTRA_TRY_NETWORK}) go on to the terms and the login.
 */
public class StartupActivity extends AppCompatActivity {

    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale override and usage tracking setup run before any routing, whichever screen
        // comes next.
        LanguageHelper.overrideSystemLocale(this);
        MBUsageTrackingInitializer.init(getApplicationContext());
        if (!AcceptTermsStore.getInstance(this).hasAcceptedTerms()) {
            Intent intent = new Intent(this, AcceptTermsActivity.class);
            // Extras are copied only when the launch intent carries some. The main screen branch
            // passes none on.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        } else if (UserHelper.isRegistered(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // REQUEST_LOGIN is the request code handed to LoginActivity.launch together with the
            // launch extras.
            LoginActivity.launch(this, REQUEST_LOGIN, getIntent().getExtras());
            finish();
        }
    }
}
