/*
 * Keeps one shared notifier mapping the actions topic, hottopic and reply to listener sets, and
 * calls onChanged on each listener in the set when notifyListeners gets that action.
 */
package feedback.provider;

import java.util.HashMap;
import java.util.HashSet;

public class TopicNotifier {
    public static volatile TopicNotifier instance;
    public HashMap<String, HashSet<TopicListener>> listeners = new HashMap<>();

    public TopicNotifier() {
        listeners.put("topic", new HashSet<TopicListener>());
        listeners.put("hottopic", new HashSet<TopicListener>());
        listeners.put("reply", new HashSet<TopicListener>());
    }

    public static TopicNotifier getInstance() {
        if (instance == null) {
            synchronized (TopicNotifier.class) {
                // Checked again inside the lock so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new TopicNotifier();
                }
            }
        }

        return instance;
    }

    public void notifyListeners(String action) {
        // Any other action, including null, is ignored; the three accepted keys are the ones
        // filled in the constructor.
        if ("topic".equals(action) || "hottopic".equals(action) || "reply".equals(action)) {
            HashSet<TopicListener> group = listeners.get(action);
            for (TopicListener listener : group) {
                listener.onChanged();
            }
        }
    }

    public interface TopicListener {
        void onChanged();
    }
}
