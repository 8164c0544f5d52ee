/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder, shows
 * progress and status text, then opens the package installer. It is started through
 * createLaunchIntent with serializable UpgradeParams. onCreate enqueues the download and starts a
 * Timer that polls it every 500 ms. Each poll reads the download's row, updates the bar and either
 * keeps waiting, installs and finishes, or shows an error dialog. After success or failure the
 * timer stops, and onDestroy also stops it.
 */
package com.tortevio.aquarius.upgrade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortevio.aquarius.R;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpgradeActivity extends Activity {

    /**
     * Intent extra key under which the UpgradeParams travel.
     */
    private static final String EXTRA_SERIALIZABLE_UPGRADE_PARAMS = "EXTRA_SERIALIZABLE_UPGRADE_PARAMS";
    /**
     * Polling period in milliseconds.
     */
    private static final int STATUS_CHECK_INTERVAL = 500;

    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; every status query and the final install look the download up by it.
     */
    private long downloadId;
    private ProgressBar progressView;
    /**
     * Null once monitoring has stopped.
     */
    private Timer timer;
    private TextView textView;

    private UpgradeParams upgradeParams;

    public static Intent createLaunchIntent(Context context, UpgradeParams upgradeParams) {
        // Fails at launch time, because every later step reads upgradeParams without a null check.
        if (upgradeParams == null) throw new IllegalArgumentException("Invalid upgrade params: " + upgradeParams);

        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra(EXTRA_SERIALIZABLE_UPGRADE_PARAMS, upgradeParams);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the manager and params must exist before enqueueing, and downloadId must
        // be set before polling starts.
        initializeGui();
        getDownloadManager();
        getUpgradeParamsFromIntent();
        startDownload();
        startStatusMonitoring();
    }

    private void initializeGui() {
        setContentView(R.layout.upgrade_activity);
        progressView = (ProgressBar) findViewById(R.id.upgrade_progress);
        textView = (TextView) findViewById(R.id.upgrade_text);
    }

    private void getDownloadManager() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void getUpgradeParamsFromIntent() {
        upgradeParams = (UpgradeParams) getIntent().getSerializableExtra(EXTRA_SERIALIZABLE_UPGRADE_PARAMS);
    }

    private void startDownload() {
        Uri downloadUri = Uri.parse(upgradeParams.getApkUrl());
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // The name comes from UpgradeParams, e.g. appName MyApp saves as Downloads/MyApp.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, upgradeParams.getFileName());
        request.setTitle(upgradeParams.getAppName());
        request.setDescription("Downloading update");

        // Returns at once; the system service does the transfer.
        downloadId = downloadManager.enqueue(request);
    }

    private void startStatusMonitoring() {
        timer = new Timer();
        // First run with no delay, then every 500 ms on the Timer's own thread, not the UI thread,
        // which is why text and dialog updates are posted with runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkStatus();
            }
        }, 0, STATUS_CHECK_INTERVAL);
    }

    private void stopStatusMonitoring() {
        // Nulling the field makes a second call harmless, e.g. a stop after success followed by
        // the one in onDestroy.
        if (timer != null) timer.cancel();

        timer = null;
    }

    @Override
    protected void onDestroy() {
        stopStatusMonitoring();
        super.onDestroy();
    }

    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        // With no matching row nothing is updated and polling simply continues.
        if (cursor.moveToFirst()) {
            updateProgress(cursor);
            boolean finishedOrFailed = handleFinishedOrFailed(cursor);
            // Stopping here makes install or the error dialog happen only once.
            if (finishedOrFailed) stopStatusMonitoring();
        }
        cursor.close();
    }

    private void updateProgress(Cursor cursor) {
        int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

        // Dividing by a float keeps the fraction: 512 of 2048 bytes gives 0.25, times 100 is 25.
        int progress = (int) ((bytesSoFar / (float) totalSize) * 100);
        progressView.setProgress(progress);
    }

    private boolean handleFinishedOrFailed(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);

        // Starts true; only waiting, running and unrecognised statuses reset it, so success and
        // failure end polling.
        boolean finishedOrFailed = true;

        switch (status) {
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
                updateText(upgradeParams.getWaitingMessage());
                finishedOrFailed = false;
                break;
            case DownloadManager.STATUS_RUNNING:
                updateText(upgradeParams.getDownloadingMessage());
                finishedOrFailed = false;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                onDownloadCompleted();
                break;
            case DownloadManager.STATUS_FAILED:
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);
                showError(reason);
                break;
            // Unrecognised statuses keep polling without touching the text.
            default:
                finishedOrFailed = false;
        }
        return finishedOrFailed;
    }

    private void updateText(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(message);
            }
        });
    }

    private void onDownloadCompleted() {
        // The installer is started before finish so the handoff happens while the activity is
        // still alive.
        install();
        finish();
    }

    private void showError(final int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reason code goes on its own line in parentheses, e.g. the error text then
                // (1001).
                String message = String.format("%s\n(%s)", upgradeParams.getErrorMessage(), reason);
                new AlertDialog.Builder(UpgradeActivity.this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpgradeActivity.this.finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        });
    }

    private void install() {
        Uri downloadedFilePath = downloadManager.getUriForDownloadedFile(downloadId);
        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(downloadedFilePath, "application/vnd.android.package-archive");
        // Puts the installer in its own task, apart from this activity, which finishes right
        // after.
        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(promptInstall);
    }

}
