package com.baidu.input.emotion.type.ar.lifemonitor;

public interface LifeEvent {

    enum Event implements EventInterface {
        ATTACH,
        CREATE,
        CREATE_VIEW,
        START,
        RESUME,
        PAUSE,
        STOP,
        DESTROY_VIEW,
        DESTROY,
        DETACH,
    }

    enum AREvent implements EventInterface {
        INTERVAL,
        TIMER,
        PUBLISH,
        CANCEL_PUBLISH,
        /**
         * ALL matches every filter in ReleaseOnEventPredicate, so it releases the subject of whichever tag
         * it is tested for.
         */
        ALL,
        POP_STATE_ON,
        POP_STATE_OFF,
        AR_MODULE_STOP_WAIT,
        AR_COLLECT,
        AR_RANK_PAITONGKUAN,
    }

}
