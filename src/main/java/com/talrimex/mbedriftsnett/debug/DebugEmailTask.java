/*
 * Gathers a logcat dump and a text summary of the app, device and network, then hands both to an
 * e-mail chooser. The work follows AsyncTask's order. onPreExecute shows a blocking progress
 * dialog on the UI thread, doInBackground has LogFileBuilder write the log file off that thread,
 * and onPostExecute dismisses the dialog and then either builds the send intent or shows the
 * builder's error message. The body text is assembled only at post time, on the UI thread, by
 * getEmailContent calling the append helpers in a fixed section order, while the attachment is the
 * file the builder produced.
 */
package com.talrimex.mbedriftsnett.debug;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import java.net.InetAddress;
import java.net.UnknownHostException;

class DebugEmailTask extends AsyncTask<Void, String, Boolean> {
    /**
     * Byte divisors for formatSize; they are doubles so the division keeps its fraction.
     */
    private static final double M = 1024.0 * 1024.0;
    private static final double K = 1024.0;

    /**
     * CRLF line ends are used for every line of the e-mail body.
     */
    private static final String NEWLINE = "\r\n";

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Created once per task; its target file and error message are read back in onPostExecute
     * after build has run in the background.
     */
    private LogFileBuilder logger;

    public DebugEmailTask(Context context){
        this.context = context;

        this.logger = new LogFileBuilder();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog cannot be cancelled, so the user cannot dismiss it before the background
        // build finishes; onPostExecute is the only place that dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Skriver logg...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the UI thread because dumping logcat and writing the file block; the result
        // reaches onPostExecute as aBoolean.
        return logger.build();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        progressDialog.dismiss();

        // True means build found a readable log file, so getTarget is non-null when
        // createEmailIntent attaches it.
        if (aBoolean) {
            Intent chooseIntent = Intent.createChooser(
                    createEmailIntent(),
                    "Send E-mail"
            );
            context.startActivity(chooseIntent);
        }else{
            // On failure a dialog appears only when the message is non-empty; otherwise the task
            // ends without feedback.
            if(!TextUtils.isEmpty(logger.getErrorMessage())){
                showErrorDialog(logger.getErrorMessage());
            }
        }
    }

    private void showErrorDialog(String errorMessage){
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(errorMessage)
                .setPositiveButton(context.getString(android.R.string.ok), null)
                .create();

        dialog.show();
    }

    private Intent createEmailIntent(){
        // ACTION_SEND with text/plain carries the body in EXTRA_TEXT and the log as a file Uri in
        // EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(
                Intent.EXTRA_EMAIL,
                new String[] { "debug@vendor.example" }
        );
        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name)
        );
        intent.putExtra(
                Intent.EXTRA_TEXT,
                getEmailContent()
        );
        intent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(logger.getTarget())
        );

        return intent;
    }

    /**
     * Builds the body as headed sections separated by blank lines: app name, application, device,
     * network, then the login name on its own line. A null login name is written as the text null
     * by StringBuilder.
     */
    private String getEmailContent(){
        StringBuilder builder = new StringBuilder();

        appendLine(builder, context.getString(R.string.app_name));
        appendLine(builder, "");
        appendLine(builder, "Application:");
        appendApplicationInfo(builder);
        appendLine(builder, "");
        appendLine(builder, "Device:");
        appendDeviceInfo(builder);
        appendLine(builder, "");
        appendLine(builder, "Network:");
        appendNetworkInfo(builder);
        appendLine(builder, "");
        appendLine(builder, "Logged in as: ");
        appendLine(builder, AndroidSettings.getInstance(context).getLoginUsername());

        return builder.toString();
    }

    private void appendLine(StringBuilder builder, String s) {
        builder.append(s);
        builder.append(NEWLINE);
    }

    /**
     * Writes the version name with the version code in parentheses, then the package name and the
     * installed source path. If the package lookup throws, the stack trace is printed and the
     * section stays empty under its heading.
     */
    private void appendApplicationInfo(StringBuilder builder){
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(
                    context.getPackageName(),
                    0
            );
            builder.append("version:                  ");
            builder.append(info.versionName);
            builder.append("(");
            builder.append(info.versionCode);
            builder.append(")");
            builder.append(NEWLINE);
            builder.append("package:                  ");
            builder.append(info.packageName);
            builder.append(NEWLINE);
            builder.append("root:                     ");
            builder.append(info.applicationInfo.sourceDir);
            builder.append(NEWLINE);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void appendDeviceInfo(StringBuilder builder) {
        builder.append("device:       ");
        builder.append(android.os.Build.MANUFACTURER);
        builder.append(", ");
        builder.append(android.os.Build.MODEL);
        builder.append(NEWLINE);

        builder.append("android:      ");
        builder.append(android.os.Build.VERSION.RELEASE);
        builder.append(NEWLINE);

        builder.append("SDK-level:    ");
        builder.append(android.os.Build.VERSION.SDK_INT);
        builder.append(NEWLINE);

        // The memory figures come from this process's runtime heap, not from the device's whole
        // memory.
        Runtime runtime = Runtime.getRuntime();
        builder.append("CPUs:         ");
        builder.append(runtime.availableProcessors());
        builder.append(NEWLINE);

        // Prints used/total/max, where used is total minus free; for example, a total of 8 MB with
        // 3 MB free prints 5.0MB before the first slash.
        builder.append("memory:       ");
        builder.append(
                formatSize(runtime.totalMemory()-runtime.freeMemory())
                        + "/"
                        + formatSize(runtime.totalMemory())
                        + "/"
                        + formatSize(runtime.maxMemory())
        );
        builder.append(NEWLINE);
    }


    private void appendNetworkInfo(StringBuilder builder) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE
        );
        // Operator names and data state are written only when the SIM is ready; otherwise a single
        // not-available line replaces them.
        if (telephonyManager.getSimState()== TelephonyManager.SIM_STATE_READY){
            builder.append("operator:  ");
            builder.append(telephonyManager.getSimOperatorName());
            builder.append(" (");
            builder.append(telephonyManager.getNetworkOperatorName());
            builder.append(")");
            builder.append(NEWLINE);

            builder.append("state:     ");
            builder.append(getNetworkState(telephonyManager));
            builder.append(NEWLINE);
        }else{
            appendLine(builder, "operator: not available");
        }

        // The Wi-Fi service is taken from the application context, and SSID, supplicant state and
        // address all come from one WifiInfo snapshot.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE
        );
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            String ssid = info.getSSID();
            SupplicantState state = info.getSupplicantState();
            appendLine(
                    builder,
                    "SSID:  " + ssid
            );
            appendLine(
                    builder,
                    "state: " + state
            );
            appendLine(
                    builder,
                    "IP   : "+formatIP(info.getIpAddress())
            );
        }else{
            appendLine(builder, "WiFi:  not available");
        }
    }

    // The address is packed with its lowest byte first
    private String formatIP(int address) {
        byte[] bytes = {
                (byte) (address & 0xff),
                (byte) ((address >> 8) & 0xff),
                (byte) ((address >> 16) & 0xff),
                (byte) ((address >> 24) & 0xff)
        };

        // getByAddress rejects only arrays of illegal length, and this array always has four
        // bytes.
        try {
            return InetAddress.getByAddress(bytes).toString();
        } catch (UnknownHostException e) {
            return "unknown";
        }
    }

    /**
     * Combines the radio type and the mobile data state as type(state), so LTE with data connected
     * gives LTE(connected); values outside the listed cases become unknown.
     */
    private String getNetworkState(TelephonyManager telephonyManager) {
        String dataState;

        switch(telephonyManager.getDataState()){
            case TelephonyManager.DATA_CONNECTED:
                dataState = "connected";
                break;
            case TelephonyManager.DATA_CONNECTING:
                dataState = "connecting";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                dataState = "suspended";
                break;
            default:
                dataState = "unknown";
        }

        String networkType;

        switch(telephonyManager.getNetworkType()){
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            // All HSPA variants share the HSDPA label.
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE";
                break;
            default:
                networkType = "unknown";
        }

        return networkType + "("+ dataState +")";
    }

    /**
     * Sizes above 2 MB print in MB and all others in kB, with one decimal and the default locale's
     * decimal separator; 3145728 gives 3.0MB, but exactly 2097152 gives 2048.0kB.
     */
    private String formatSize(long size){
        double targetSize = size;

        if (targetSize > 2.0 * M) {
            return String.format("%.1fMB", targetSize / M);
        } else {
            return String.format("%.1fkB", targetSize / K);
        }
    }
}
