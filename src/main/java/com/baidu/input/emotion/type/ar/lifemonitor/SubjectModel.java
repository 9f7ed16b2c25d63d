/*
 * Pairs one LifeObserver with its own PublishSubject. The constructor subscribes at once, so each
 * event emitted on the subject is forwarded to onEvent with the observer's tag and the current
 * data.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class SubjectModel {
    private PublishSubject<EventInterface> subject;
    private LifeObserver observer;
    private Disposable subscription;
    private Object data; // 一般作为入参使用类似bundle

    public SubjectModel(LifeObserver observer) {
        this.observer = observer;
        subject = PublishSubject.create();
        subscription = subject.subscribe(new Consumer<EventInterface>() {
            @Override public void accept(EventInterface event) throws Exception {
                handle(event);
            }

            public void handle(EventInterface event) {
                // data is read as each event arrives, so calling setData before onNext decides
                // what that event carries.
                SubjectModel.this.observer.onEvent(event, SubjectModel.this.observer.getArTag(), data);
            }

        });
    }

    public void dispose() {
        // After disposal the subject remains, and events emitted on it reach no one.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public PublishSubject<EventInterface> getSubject() {
        return subject;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
