package com.baidu.input.emotion.type.ar.lifemonitor;

import com.baidu.Consumer2;
import com.baidu.Disposable;
import com.baidu.EventSubject;

/**
 * One subject and one subscription per observer. dispose() stops delivery, but the subject can
 * still be obtained.
 */
public class SubjectModel {
    private EventSubject<EventInterface> subject;
    private LifeObserver observer;
    private Disposable subscription;
    private Object data; // 一般作为入参使用类似bundle

    public SubjectModel(LifeObserver observer) {
        this.observer = observer;
        subject = EventSubject.create();
        subscription = subject.subscribe(new Consumer2<EventInterface>() {
            @Override public void accept(EventInterface event) throws Exception {
                handle(event);
            }

            public void handle(EventInterface event) {
                // data is read at delivery time, so a setData just before onNext is seen.
                SubjectModel.this.observer.onEvent(event, SubjectModel.this.observer.getArTag(), data);
            }

        });
    }

    public void dispose() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public EventSubject<EventInterface> getSubject() {
        return subject;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
