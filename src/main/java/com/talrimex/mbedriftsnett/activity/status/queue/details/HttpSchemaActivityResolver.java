/*
 * Routes incoming https links by comparing the whole link string, exactly or by prefix, against
 * URLs built from string resources with String.format. Links on either of two hosts, https_mb_host
 * and https_mbn_host, are handled alike. Host root, app and client links open StartupActivity, and
 * the queue status link opens ChangeQueueStatusActivity. Links starting with the queue details
 * prefix open QueueDetailsActivity, and anything else closes this activity without starting
 * another. In every case the original intent is forwarded with only its target class changed, so
 * the link stays available to the target.
 */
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
 * Routes https links on the production and test hosts to the matching activity.
 */
public class HttpSchemaActivityResolver extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        Uri intentData = intent.getData();
        // An intent with no link has nothing to route, so the activity closes before any matching.
        if (intentData == null) {
            finish();
            return;
        }

        // If this is an activity without fixed path
        if (shouldLaunchStartupActivity(intentData)) {
            // host root, app path or client path
            intent.setClass(HttpSchemaActivityResolver.this, StartupActivity.class);
            startActivity(intent);
            finish();
        } else

            // queue status path
            if (intentData.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                    getString(R.string.https_schema_mbklient_with_suffix),
                    getString(R.string.https_mb_host),
                    getString(R.string.schema_queue_details_host)
            )) || intentData.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                    getString(R.string.https_schema_mbklient_with_suffix),
                    getString(R.string.https_mbn_host),
                    getString(R.string.schema_queue_details_host)
            ))) {
                // The exact queue status match is tested before the prefix match below. If that
                // link also begins with the details prefix, it still opens
                // ChangeQueueStatusActivity.
                intent.setClass(this, ChangeQueueStatusActivity.class);
                startActivity(intent);
                finish();
            } else

                // queue details path of a single queue
                if (intentData.toString().startsWith(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                        getString(R.string.https_schema_mbklient_with_suffix),
                        getString(R.string.https_mb_host),
                        getString(R.string.schema_queue_details_host_suffix)
                )) || intentData.toString().startsWith(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                        getString(R.string.https_schema_mbklient_with_suffix),
                        getString(R.string.https_mbn_host),
                        getString(R.string.schema_queue_details_host_suffix)
                ))) {
                    // Any link that starts with the formatted details prefix on either host lands
                    // here, whatever follows the prefix. QueueDetailsActivity receives the full
                    // link as the intent data.
                    intent.setClass(HttpSchemaActivityResolver.this, QueueDetailsActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Illegal intent == no action will be taken
                    finish();
                }
    }

    /**
     * True when the link equals any of the six root, app or client URLs on either host.
     */
    private boolean shouldLaunchStartupActivity(Uri data) {
        return matchesProdUrls(data) || matchesTestUrls(data);
    }

    /**
     * Exact matches only, all on https_mb_host: the host root built from
     * https_mb_url_format_with_host, and the app and client paths built from
     * https_mb_url_format_with_host_and_path.
     */
    private boolean matchesProdUrls(Uri data) {
        return data.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host),
                getString(R.string.https_schema_mbklient_with_suffix),
                getString(R.string.https_mb_host)
        ))
                || data.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                getString(R.string.https_schema_mbklient_with_suffix),
                getString(R.string.https_mb_host),
                getString(R.string.schema_app_host)
        ))
                || data.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                getString(R.string.https_schema_mbklient_with_suffix),
                getString(R.string.https_mb_host),
                getString(R.string.schema_client_host)
        ));
    }

    /**
     * Same three comparisons as matchesProdUrls, with https_mbn_host in place of https_mb_host.
     */
    private boolean matchesTestUrls(Uri data) {
        return data.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host),
                getString(R.string.https_schema_mbklient_with_suffix),
                getString(R.string.https_mbn_host)
        ))
                || data.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                getString(R.string.https_schema_mbklient_with_suffix),
                getString(R.string.https_mbn_host),
                getString(R.string.schema_app_host)
        ))
                || data.toString().equals(String.format(getString(R.string.https_mb_url_format_with_host_and_path),
                getString(R.string.https_schema_mbklient_with_suffix),
                getString(R.string.https_mbn_host),
                getString(R.string.schema_client_host)
        ));
    }
}
