package com.baidu.gamebooster.boosterengine.booster.base;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

/**
 * A value that a LiveData carries once: an observer that comes back (a new page, a rotation) does
 * not get it again.
 */
public class Event<T> {

    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    /**
     * The content the first time, null after that.
     */
    @Nullable
    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }

    /**
     * Hands an event's content to the observer once.
     */
    public static class EventObserver<T> implements Observer<Event<T>> {

        private final Observer<T> onEventUnhandledContent;

        public EventObserver(Observer<T> onEventUnhandledContent) {
            this.onEventUnhandledContent = onEventUnhandledContent;
        }

        @Override
        public void onChanged(@Nullable Event<T> event) {
            if (event == null) {
                return;
            }
            T content = event.getContentIfNotHandled();
            if (content != null) {
                onEventUnhandledContent.onChanged(content);
            }
        }
    }
}
