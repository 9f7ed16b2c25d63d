package com.baidu.input.common.rx;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReactiveCallTest {

    @Test
    public void mapsAndChainsOnTheIoPoolAndAnswersOnTheMainThread() throws Exception {
        List<String> results = new ArrayList<>();
        RxCall.create((ICall<Integer>) callback -> callback.onSuc(20))
                .map(n -> n + 1)
                .flatMap(n -> RxCall.create((ICall<String>) cb -> cb.onSuc("n=" + n)))
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<String>() {
                    @Override
                    public void onSuc(String result) {
                        results.add(result);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        results.add("fail " + code);
                    }
                });
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("n=21"), results);
    }

    @Test
    public void aFailingStepEndsInOnFail() {
        List<String> results = new ArrayList<>();
        RxCall.create((ICall<String>) callback -> callback.onSuc("x"))
                .map(s -> Integer.parseInt(s))
                .subscribe(new Callback<Integer>() {
                    @Override
                    public void onSuc(Integer result) {
                        results.add("ok");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        results.add("fail " + code);
                    }
                });
        assertEquals(List.of("fail -1"), results);
    }

    @Test
    public void aSuccessCallbackThatThrowsIsNotAlsoToldOfFailure() {
        List<String> results = new ArrayList<>();
        try {
            RxCall.create((ICall<String>) callback -> callback.onSuc("x"))
                    .subscribe(new Callback<String>() {
                        @Override
                        public void onSuc(String result) {
                            results.add("ok");
                            throw new IllegalStateException("caller bug");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            results.add("fail " + code);
                        }
                    });
        } catch (IllegalStateException expected) {
        }
        assertEquals(List.of("ok"), results);
    }
}
