/*
 * Shows how long the running entry has been going. Each run reads the model's stored begin time,
 * converts the elapsed milliseconds to whole seconds and writes it to the view as HH:MM:SS. The
 * controller reaches model and view through its package-private fields.
 */
package com.calmetor.timetrack.mainscreen;

import java.util.Date;
import java.util.TimerTask;

/**
 * Task scheduled once a second to recalculate the timer and display
 * its value in the counter label
 */
class CounterTask extends TimerTask {
    final MainScreenController controller;

    CounterTask(MainScreenController controller)
    {
        this.controller = controller;
    }

    public void run()
    {
        String counterValue;
        long timePassed;
        long seconds;
        long minutes;
        long hours;

        // For example, 3725 seconds splits into 1 hour with 125 left over, giving 2 minutes and 5
        // seconds, which is shown as 01:02:05. Hours above 99 print with more than two digits.
        timePassed = (new Date().getTime() - controller.model.getLatestProjectEntryBeginTime()) / 1000;

        hours = timePassed / (60 * 60);
        timePassed = timePassed % (60 * 60);
        minutes = timePassed / 60;
        seconds = timePassed % 60;

        counterValue = (hours > 9 ? new StringBuffer().append(hours).toString() : new StringBuffer("0").append(hours).toString()) + ":" +
                (minutes > 9 ? new StringBuffer().append(minutes).toString() : new StringBuffer("0").append(minutes).toString()) + ":" +
                (seconds > 9 ? new StringBuffer().append(seconds).toString() : new StringBuffer("0").append(seconds).toString());

        controller.view.setCounterLabelValue(counterValue);
    }
}//CounterTask
