package com.talrimex.mbedriftsnett.utils;

import android.os.Handler;

import com.tortevio.aquarius.utils.NetworkUtils;

import java.text.MessageFormat;
import java.util.TimerTask;

/**
 * Checks the networks until a mobile carrier will be used or the attempts run out, then posts a message
 * to the front of the handler's queue with what : <br>
 * 1 = attempts ran out <br>
 * 2 = got a mobile carrier <br>
 *
 */
public class NetworkCheckTask extends TimerTask
{

    public static final int MESSAGE_TRY_NETWORK_AUTHENTICATION = 2;
    public static final int MESSAGE_NETWORK_CHECK_TIMED_OUT = 1;
    private long start;
    private int attempt=0;
    private Handler handler;
    private int maxAttempts;

    private NetworkUtils networkUtils;

    private Log logger = new Log();

    public NetworkCheckTask(int maxAttempts, Handler handler, NetworkUtils networkUtils)
    {
        this.handler = handler;
        this.networkUtils = networkUtils;
        this.start = System.currentTimeMillis();
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run()
    {
        networkUtils.printNetworks();

        if (networkUtils.willUseMobileCarrier())
        {
            logger.d( MessageFormat.format("Got mobile carrier after {0}ms", System.currentTimeMillis()-start ));
            cancelAndDispatchMessage(MESSAGE_TRY_NETWORK_AUTHENTICATION);
        }
        else if (++attempt > maxAttempts)
        {
            cancelAndDispatchMessage(MESSAGE_NETWORK_CHECK_TIMED_OUT);
        }
    }

    private void cancelAndDispatchMessage(int what)
    {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(what));
        cancel();
    }
}
