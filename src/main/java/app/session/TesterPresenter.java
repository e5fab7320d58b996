/*
 * Sends the same ActivateFrame through the connection at a fixed period on a java.util.Timer.
 * start cancels any running task and schedules a fresh one, stopTask cancels that task, and stop
 * also cancels the timer. After stop, start only swallows the IllegalStateException from schedule.
 * start, stopTask and each send all lock the presenter, so a send never runs in the middle of
 * start or stopTask.
 */
package app.session;

import valrotix.util.LoggerFactory;
import valrotix.vu.lib.extraction.AppConfig;
import app.frames.extended.ActivateFrame;

import java.util.Timer;
import java.util.TimerTask;

public class TesterPresenter {
    protected VuBaseSession connection;
    protected TesterTask task;
    protected Timer timer;
    protected ActivateFrame testerFrame;
    /**
     * Read by start as both the first delay and the period, so a change takes effect from the next
     * start.
     */
    public static int periodMs = 3000;

    public TesterPresenter(VuBaseSession connection) {
        this.connection = connection;
        // Built once with source -5 and reused for every send.
        this.testerFrame = new ActivateFrame((byte) -5);
        this.timer = new Timer();
        this.task = null;
    }

    public void stop() {
        this.stopTask();
        // Cancelling the timer ends its thread; the presenter cannot be started again afterwards.
        this.timer.cancel();
    }

    /**
     * Logs only when AppConfig.debugExtraction is set. A Throwable goes to logError and level is
     * ignored; any other message must be a String.
     */
    public void log(String level, Object message) {
        if (AppConfig.debugExtraction) {
            if (message instanceof Throwable) {
                LoggerFactory.getInstance().logError((Throwable) message);
            } else {
                LoggerFactory.getInstance().log(level, (String) message);
            }
        }

    }

    public void start() {
        synchronized (this) {
            this.log("INFO", "Iniciando tarea TesterPresent");
            if (this.task != null) {
                try {
                    this.task.cancel();
                    this.log("INFO", "Cancelada tester: " + this.task);
                } catch (IllegalStateException ignored) {
                }
            }

            try {
                // A new task is made each time, since Timer.schedule rejects a task that was
                // already scheduled or cancelled.
                this.task = new TesterTask();
                this.timer.schedule(this.task, periodMs, periodMs);
            } catch (IllegalStateException ignored) {
            }

        }
    }

    public void stopTask() {
        synchronized (this) {
            if (this.task != null) {
                try {
                    this.task.cancel();
                    this.log("INFO", "Parando tarea TesterPresent: " + this.task);
                } catch (IllegalStateException ignored) {
                }
            }

        }
    }

    protected class TesterTask extends TimerTask {

        public TesterTask() {
        }

        @Override
        public boolean cancel() {
            return super.cancel();
        }

        @Override
        public void run() {
            synchronized (TesterPresenter.this) {
                // Catching here keeps an exception from escaping run, which would stop the timer
                // thread and every later send.
                try {
                    TesterPresenter.this.connection.sendCommand(TesterPresenter.this.testerFrame);
                } catch (Exception e) {
                    TesterPresenter.this.log("ERRO", "Error enviando TesterPresent");
                    TesterPresenter.this.log(null, e);
                }

            }
        }
    }
}
