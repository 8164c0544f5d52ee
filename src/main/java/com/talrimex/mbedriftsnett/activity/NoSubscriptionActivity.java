/*
 * Screen shown when the user has no subscription: two buttons each open a fixed web address in a
 * viewer app through ACTION_VIEW. The title bar shows the app name, with no transfer button.
 */
package com.talrimex.mbedriftsnett.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrimex.mbedriftsnett.R;

public class NoSubscriptionActivity extends DefaultActivity {

  private static final String URL_DEMO = "http://redirect.example/redir.guide?goto=allcmbn&service=entry";

  private static final String URL_DETAILS = "http://redirect.example/mbnreadmore/";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.no_subscription);

    setupOpenUrlOnClick(R.id.more_btn, URL_DETAILS);
    setupOpenUrlOnClick(R.id.demo_btn, URL_DEMO);
  }

  /**
   * targetUrl is final so the click listener can capture it; the address is parsed only when the
   * button is clicked.
   */
  private void setupOpenUrlOnClick(int buttonId, final String targetUrl) {
    Button moreButton = (Button) findViewById(buttonId);
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Uri uri = Uri.parse(targetUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
      }
    });
  }

  @Override
  public String getTitleBarTitle() {
    return getString(R.string.app_name);
  }

  @Override
  public boolean getTransferButton() {
    return false;
  }

}
