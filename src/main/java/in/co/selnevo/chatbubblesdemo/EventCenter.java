/*
 * Delivers numbered events to the listeners registered for each number. Listener lists live in one
 * shared map, keyed by event id; addObserver and removeObserver change it under the instance's
 * lock. postEvent may be called from any thread. It queues the delivery on the main looper, where
 * the current list for that id is copied under the lock and each listener is called outside it. A
 * listener therefore gets the events whose delivery runs while it is registered, and it may add or
 * remove listeners from inside onNotification.
 */
package in.co.selnevo.chatbubblesdemo;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hands events by id to the observers of that id. A post from any thread reaches them on the main
 * thread.
 */
public class EventCenter {

    public interface EventListener {
        void onNotification(int id, Object... args);
    }

    private static final EventCenter instance = new EventCenter();

    private final HashMap<Integer, List<EventListener>> observers = new HashMap<>();

    public static EventCenter getInstance() {
        return instance;
    }

    public synchronized void addObserver(EventListener listener, int id) {
        List<EventListener> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // A listener added twice under one id is kept once, so it hears each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeObserver(EventListener listener, int id) {
        List<EventListener> list = observers.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void postEvent(final int id, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> list;
                synchronized (EventCenter.this) {
                    // The copy lets listeners change the map during the loop; an id with no
                    // listeners gives an empty list.
                    list = observers.containsKey(id) ? new ArrayList<>(observers.get(id)) : new ArrayList<EventListener>();
                }
                for (EventListener listener : list) {
                    listener.onNotification(id, args);
                }
            }
        });
    }
}
