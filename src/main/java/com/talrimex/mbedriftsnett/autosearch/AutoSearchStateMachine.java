/*
 * Turns the stream of telephony call-state updates into listener callbacks for an incoming call,
 * an answer, a call end and a second ringing call during an active one. Each update is dispatched
 * on the stored state. The handler fires the matching callback and returns whether the new state
 * should be stored, so ignored transitions leave the state unchanged. The stored state starts at
 * -1, which accepts only IDLE, so ringing is detected only after an IDLE update has been seen.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Detects the different states of the user such as if the phone is ringing, on hook, or off hook.
 */
class AutoSearchStateMachine {

    private static final int IDLE = TelephonyManager.CALL_STATE_IDLE;
    private static final int RINGING = TelephonyManager.CALL_STATE_RINGING;
    private static final int OFF_HOOK = TelephonyManager.CALL_STATE_OFFHOOK;

    // Starts with a mythical state (-1), which allow us to detect the initial states
    public int state = -1;

    private final AutoSearchStateMachineListener listener;

    public interface AutoSearchStateMachineListener {
        void handleCallEnded();

        void handleIncomingCall(String incomingNumber);

        void handleCallOffHook();

        void handleRingingByMultiCalls();
    }

    public AutoSearchStateMachine(AutoSearchStateMachineListener listener) {
        this.listener = listener;
    }

    /**
     * For example, from -1 an update(RINGING) returns false, so the state stays -1 and no callback
     * fires.
     */
    public void update(int state, String incomingNumber) {
        Crashlytics.log(Log.DEBUG, "AutoSearchStateMachine", "update(state: " + state + ")");

        if(updateState(state, incomingNumber))
            this.state = state;
    }

    private boolean updateState(int state, String incomingNumber) {
        switch(this.state) {
            case IDLE:
                return updateStateIdle(state, incomingNumber);
            case RINGING:
                return updateStateRinging(state);
            case OFF_HOOK:
                return updateStateOffHook(state);
            default:
                return updateStateDefault(state);
        }
    }

    /**
     * Sleeps 500 ms on the calling thread before the callback. An interruption is logged and the
     * callback still fires.
     */
    private boolean updateStateIdle(int state, String incomingNumber) {
        if(state == RINGING) {
            // Short delay before the incoming call is handled
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            listener.handleIncomingCall(incomingNumber);
            return true;
        }
        return false;
    }

    private boolean updateStateRinging(int state) {
        if (state == OFF_HOOK) {
            listener.handleCallOffHook();
            return true;
        } else if(state == IDLE) {
            listener.handleCallEnded();
            return true;
        }
        return false;
    }

    /**
     * A repeated OFF_HOOK fires handleCallOffHook again. RINGING during a call reports a second
     * call but returns false, so the state stays OFF_HOOK and a later IDLE still ends the call.
     */
    private boolean updateStateOffHook(int state) {
        if(state == OFF_HOOK) {
            listener.handleCallOffHook();
            return true;
        } else if(state == IDLE) {
            listener.handleCallEnded();
            return true;
        } else if(state == RINGING) {
            listener.handleRingingByMultiCalls();
            return false;
        }
        return false;
    }

    /**
     * Covers the initial -1 and any other value that is not a known state.
     */
    private boolean updateStateDefault(int state) {
        if(state == IDLE) {
            listener.handleCallEnded();
            return true;
        }
        return false;
    }

    public int getState() {
        return state;
    }
}
