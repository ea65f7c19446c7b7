// Stand-in for the Facebook SDK (com.facebook.appevents): app events. With no network they are only kept, in order, for tests to read.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<LoggedEvent> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        keep(new LoggedEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, null));
    }

    /**
     * Does nothing here; the SDK saves its pending events to disk.
     */
    public static void onContextStop() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        keep(new LoggedEvent(eventName, valueToSum, parameters == null ? null : new Bundle(parameters)));
    }

    private static void keep(LoggedEvent event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** Tests only: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Tests only: forgets the logged events. */
    public static void clearLoggedEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    /** One logged event. */
    public static final class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return name + " " + valueToSum + " " + parameters;
        }
    }
}
