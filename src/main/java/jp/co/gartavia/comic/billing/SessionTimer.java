/*
 * Runs two Android CountDownTimers for a session: a countdown that starts from the remaining
 * millis stored in CountDao and writes the value back on each 500 ms tick, and a 60-second idle
 * timer that stops the countdown when it runs out. start always calls stop first, then sets a
 * CountDao reset listener that restarts the session on the main thread. Tick and finish work holds
 * the CountDao lock and does nothing once the timer is marked finished. Callers call
 * resetNoMovementTimer on user activity to keep the countdown going.
 */
package jp.co.gartavia.comic.billing;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.dao.CountDao;
import jp.co.raltato.comic.util.Logger2;

public final class SessionTimer {

    public boolean active;

    Handler handler;

    CountdownTimer countdownTimer;

    NoMovementTimer noMovementTimer;

    public TimerListener finishListener;

    public TimerListener tickListener;

    private long lastStartTime;

    public CountDao billingService;

    public TimerListener noMovementListener;

    public SessionTimer(Context context) {
        // A main-looper handler means a restart triggered by onReset runs on the main thread,
        // whatever thread reports the reset.
        this.handler = new Handler(Looper.getMainLooper());
        this.billingService = ((BillingHost) context.getApplicationContext()).getBillingService();
    }

    public final void start() {
        stop();

        noMovementTimer = new NoMovementTimer();
        // Starting from the stored count lets a new session resume with the time that was left.
        countdownTimer = new CountdownTimer(billingService.getCount());
        billingService.listener = new CountDao.ResetListener() {
            @Override
            public final void onReset() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        start();
                    }
                });
            }
        };

        noMovementTimer.start();
        countdownTimer.start();
        active = true;
        lastStartTime = System.currentTimeMillis();
    }

    public final void stop() {
        if (countdownTimer != null) {
            countdownTimer.cancelTimer();
        }
        countdownTimer = null;
        if (noMovementTimer != null) {
            noMovementTimer.cancelTimer();
        }
        noMovementTimer = null;
        active = false;
        // Clearing the listener keeps a later CountDao reset from restarting a stopped session.
        billingService.listener = null;
        System.currentTimeMillis();
    }

    /**
     * Always swaps in a fresh 60-second idle timer, but starts it only when z is true. With false
     * the countdown keeps running with no idle limit until the next call or start.
     */
    public final void resetNoMovementTimer(boolean z) {
        if (noMovementTimer != null) {
            noMovementTimer.cancelTimer();
        }
        noMovementTimer = new NoMovementTimer();
        if (z) {
            noMovementTimer.start();
        }
    }

    final class CountdownTimer extends BaseTimer {
        public CountdownTimer(long j) {
            super(j);
        }

        @Override
        public final void onTick(long j) {
            Logger2.d("(CountDown) millisUntilFinished : " + String.valueOf(j));
            try {
                billingService.acquireLock();
                // cancelTimer sets finished, so a tick arriving after cancellation leaves the
                // stored count alone.
                if (this.finished) {
                    return;
                }
                int intMillis;
                // Clamps to int range; for example 3,000,000,000 ms becomes 2147483647.
                if (2147483647L < j) {
                    intMillis = 2147483647;
                } else {
                    intMillis = (int) j;
                }
                billingService.setCount(intMillis);
                if (tickListener != null) {
                    tickListener.onTick(intMillis);
                }
            } catch (InterruptedException e) {
                Logger2.e(e.toString());
                throw new RuntimeException(e);
            } finally {
                SessionTimer.this.billingService.releaseLock();
            }
        }

        /**
         * The labelled blocks make each path release the lock once. If already finished, it only
         * releases. Otherwise it stops the idle timer, zeroes the stored count, and calls the tick
         * listener's onFinish before the finish listener's.
         */
        @Override
        public final void onFinish() {
            CountDao countDao;
            finish: {
                guard: {
                    try {
                        try {
                            SessionTimer.this.billingService.acquireLock();
                            if (this.finished) {
                                break guard;
                            }
                            // Plain cancel leaves the idle timer's finished flag false.
                            SessionTimer.this.noMovementTimer.cancel();
                            SessionTimer.this.billingService.setCount(0);
                            if (tickListener != null) {
                                tickListener.onFinish();
                            }
                            if (finishListener != null) {
                                finishListener.onFinish();
                            }
                        } catch (InterruptedException e) {
                            Logger2.e(e.toString());
                            break finish;
                        }
                    } catch (Throwable e) {
                        SessionTimer.this.billingService.releaseLock();
                        throw e;
                    }
                    countDao = SessionTimer.this.billingService;
                    countDao.releaseLock();
                    return;
                }
                SessionTimer.this.billingService.releaseLock();
                return;
            }
            countDao = SessionTimer.this.billingService;
            countDao.releaseLock();
        }
    }

    abstract class BaseTimer extends CountDownTimer {
        boolean finished;

        protected BaseTimer(long millisInFuture) {
            // Every timer ticks every 500 ms.
            super(millisInFuture, 500L);
        }

        /**
         * Cancels first and then marks finished, so callbacks that check the flag skip their work
         * afterwards.
         */
        public final void cancelTimer() {
            cancel();
            this.finished = true;
        }
    }

    final class NoMovementTimer extends BaseTimer {
        @Override
        public void onTick(long millisUntilFinished) {
            Logger2.d("(NoMovement) millisUntilFinished : " + String.valueOf(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // Marking the countdown finished freezes the stored count at its last tick; active
            // stays true until stop is called.
            SessionTimer.this.countdownTimer.cancelTimer();
            if (noMovementListener != null) {
                noMovementListener.onFinish();
            }
        }

        public NoMovementTimer() {
            // 60000 ms is the idle limit; its ticks only log.
            super(60000L);
        }
    }

    public interface TimerListener {
        void onFinish();

        /**
         * Receives the remaining milliseconds, clamped to int.
         */
        void onTick(int c);
    }
}
