/*
 * Filters an event stream. An event identical to the stored one, or ALL, passes, and as a side
 * effect disposes the manager's subject for the stored tag; any item that is not an EventInterface
 * throws on the cast.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

import io.reactivex.functions.Predicate;

class ReleaseOnEventPredicate implements Predicate{
    EventInterface event;
    String tag;
    LifeManager manager;

    @Override public boolean test(Object o) throws Exception {
        return matchesEvent((EventInterface) o);
    }

    public boolean matchesEvent(EventInterface currentEvent) {
        boolean matches = event == currentEvent || currentEvent == LifeEvent.AREvent.ALL;
        if (matches) {
            manager.releaseSubject(tag);
        }
        return matches;
    }
}
