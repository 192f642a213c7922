/*
 * Shows two on-screen countdowns and runs delayed callbacks, all from one shared instance. The
 * code countdown writes a seconds label into a TextView once a second for 60 seconds. It keeps the
 * last label in codeText, so a view bound later through bindCodeView picks up the running state.
 * The minute countdown writes whole minutes into a second view. Two java.util.Timer tasks fire
 * callbacks after a given number of seconds and post them to the activity's UI thread. Views must
 * be bound before their countdown ticks, because the tick handlers read codeView and timeView
 * directly.
 */
package com.m2.motusdk.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownHelper {

    /**
     * The first getInstance call creates this instance. The constructor is public as well, so only
     * callers that go through getInstance share the timers and codeText.
     */
    private static CountdownHelper instance;

    private CountDownTimer codeTimer;
    WeakReference<TextView> codeView;
    /**
     * Last label written by the code countdown. Empty means no code countdown is showing, and both
     * bindCodeView and onFinish rely on that.
     */
    private String codeText = "";

    private CountDownTimer minuteTimer;
    WeakReference<TextView> timeView;

    private Timer delayTimer;
    private TimerTask delayTask;
    private Timer subDelayTimer;
    private TimerTask subDelayTask;

    private final String logTag = "TimerHelper";

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static CountdownHelper getInstance() {
        if (instance == null)
            instance = new CountdownHelper();
        return instance;
    }

    public CountdownHelper() {
        super();
    }

    /**
     * Replaces any earlier bound view. While a code countdown is running, the new view is disabled
     * and shows the current label at once, instead of waiting up to a second for the next tick.
     */
    public void bindCodeView(TextView textView) {
        this.codeView = new WeakReference<>(textView);
        if (!codeText.equals("")) {
            textView.setEnabled(false);
            textView.setText(codeText);
        }
    }

    public void startCodeCountdown(final Activity activity) {
        final String format = activity.getResources().getString(R.string.countdownCode);

        // The timer is built only once and then reused, so format comes from the first call. Later
        // calls only restart it from 60 seconds. It keeps no activity: the finished text comes
        // from the bound view's resources.
        if (codeTimer == null) {
            codeTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds rather than truncates, because ticks arrive slightly before each
                    // whole second. For example, 999 ms gives round(0.999) = 1, where integer
                    // division would show 0, and 59400 ms gives 59.
                    codeText = String.format(format, Math.round(millisUntilFinished / 1000.0));
                    TextView textView = codeView.get();
                    if (textView != null) {
                        textView.setEnabled(false);
                        textView.setText(codeText);
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing codeText makes later bindCodeView calls leave the view unchanged.
                    // The view is then re-enabled and shows the get-code label.
                    codeText = "";
                    TextView textView = codeView.get();
                    if (textView != null) {
                        textView.setEnabled(true);
                        textView.setText(textView.getResources().getString(R.string.action_get_code));
                    }
                }
            };
        }
        codeTimer.start();
    }

    public void bindTimeView(TextView textView) {
        this.timeView = new WeakReference<>(textView);
    }

    /**
     * Each call starts a fresh timer for the given seconds and cancels the previous one, so two
     * timers never write to the same view.
     */
    public void startMinuteCountdown(final Activity activity, long seconds) {
        final String format = activity.getResources().getString(R.string.mt_tip_time_minute);

        // 取消之前的倒计时
        if (minuteTimer != null)
            cancelMinuteCountdown();

        minuteTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows minutes rounded up, so any partial minute counts. For example, 125000 ms
                // is 125 s or 2.08 minutes and shows as 3, and 60000 ms shows as 1.
                String result = String.format(format,
                        (int)Math.ceil((millisUntilFinished / 1000.0) / 60));
                TextView textView = timeView.get();
                if (textView != null) {
                    textView.setText(result);
                }
            }

            @Override
            public void onFinish() {

            }
        };
        minuteTimer.start();
    }

    public void cancelMinuteCountdown() {
        if (minuteTimer != null) {
            minuteTimer.cancel();
            minuteTimer = null;
        }
    }

    /**
     * Cancels pending callbacks first. It then runs callback after delay seconds and, when
     * subDelay is zero or more, subCallback after subDelay seconds. Each runs on its own Timer
     * thread and is posted to the activity's UI thread.
     */
    public void scheduleDelayedCallbacks(final Activity activity, int delay,
                                         final M2CommonCallback callback,
                                         int subDelay,
                                         final M2CommonCallback subCallback) {
        cancelDelayedCallbacks();

        Log.i(logTag, "delay:" + delay);
        delayTimer = new Timer();
        delayTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(logTag, "timerTask");
                        if (callback != null) callback.onResult("");
                    }
                });
            }
        };
        // delay * 1000L multiplies in long, so large second counts do not overflow int. A negative
        // delay makes Timer.schedule throw IllegalArgumentException.
        delayTimer.schedule(delayTask, delay * 1000L);

        // A negative subDelay means no second callback. The sub timer fields stay null from the
        // cancel call above.
        if (subDelay < 0) return;
        Log.i(logTag, "subDelay:" + subDelay);
        subDelayTimer = new Timer();
        subDelayTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(logTag, "timerSubTask");
                        if (subCallback != null) subCallback.onResult("");
                    }
                });
            }
        };
        subDelayTimer.schedule(subDelayTask, subDelay * 1000L);
    }

    /**
     * Cancelling a Timer discards its scheduled tasks and ends its thread. The fields are set to
     * null, so a repeated call does nothing and the next schedule call creates fresh timers.
     */
    public void cancelDelayedCallbacks() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (delayTask != null) {
            delayTask.cancel();
            delayTask = null;
        }
        if (subDelayTimer != null) {
            subDelayTimer.cancel();
            subDelayTimer = null;
        }
        if (subDelayTask != null) {
            subDelayTask.cancel();
            subDelayTask = null;
        }
    }
}
