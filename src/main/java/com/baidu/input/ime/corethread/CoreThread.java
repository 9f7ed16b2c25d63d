/*
 * Runs input-engine work on a background thread and hands results back to the UI thread. The UI
 * side queues key actions and calls requestWork; the worker wakes, collectKeyActions takes the
 * queued actions and a copy of the input state, and processWork applies them to workOutput and
 * fetches candidates, hot letters and, when conditions hold, a cloud request. publishResults
 * copies workOutput into sharedOutput under that object's lock and posts a task that copies
 * sharedOutput into the UI's CandState, ListState and InputBarState. Posted tasks are kept in
 * pendingTasks so flushTasks can run the newest at once and clearPending can cancel them.
 */
package com.baidu.input.ime.corethread;

import com.baidu.aiboard.ImeService;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.ime.IImeState;
import com.baidu.input.ime.KeyAction;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cloudinput.manage.AbsCloudStrategy;
import com.baidu.input.ime.cloudinput.manage.CandidateStrategy;
import com.baidu.input.ime.cloudinput.manage.CloudInputReq;
import com.baidu.input.ime.cloudinput.manage.CloudRequestData;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 多线程处理核心thread
 */
public class CoreThread extends Thread {
    /**
     * Handed from worker to UI: publishResults writes it and the posted task reads it, both while
     * holding its monitor.
     */
    private CoreOutput sharedOutput;//在UI线程显示
    /**
     * Written only by the worker thread; it carries over from pass to pass, so the input bar
     * builds on the previous result unless a refresh is requested.
     */
    private CoreOutput workOutput;//工作的outuput
    private CoreInput input;//核心的input，代表引擎、候选、inputbar、list与云的输入状态
    private ImeService imeService;
    private CandState candState;//实际显示候选在UI线程操作

    private InputBarState inputBarState;//实际显示状态在UI线程操作
    private ListState listState;//实现列表在UI线程操作
    /**
     * Guarded by this object's monitor; set by requestWork and cleared by the worker when it takes
     * the job. It starts true, so the thread runs one pass as soon as it starts.
     */
    private boolean workPending = true;//写状态等待执行
    /**
     * UI tasks posted by publishResults that have not run yet; guarded by its own monitor.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Set by stopWork and reset to false each time the worker goes idle; isStopped reports it.
     */
    private volatile boolean stopped = false;

    /**
     * True only while processWork runs; isBusy reads it together with workPending.
     */
    private volatile boolean working = false;
    /**
     * Worker-only buffer: collectKeyActions fills it and processWork clears it at the end of each
     * pass.
     */
    private ArrayList<KeyAction> pendingKeyActions = new ArrayList<>();
    public CoreThread(ImeService imeService,
                      CandState candState, ListState listState, InputBarState inputBarState) {
        sharedOutput = new CoreOutput(imeService);//在UI线程显示（没有push之前）
        workOutput = new CoreOutput(imeService);//工作的outuput
        input = new CoreInput();//核心的input，代表引擎、候选、inputbar、list与云的输入状态、实现列表与云的输入状态

        this.imeService = imeService;
        this.candState = candState;

        this.inputBarState = inputBarState;
        this.listState = listState;
    }

    @Override
    public void run() {
        // Starts true, so the loop breaks straight away on its first pass; after each processWork
        // it is reset to false so the thread waits again.
        boolean doWork = true;
        while (true) {
            try {
                // Several requestWork calls made before the worker wakes only set one flag, so
                // they merge into a single pass.
                synchronized (this) {
                    while (true) {
                        if (workPending) {
                            doWork = workPending;
                            workPending = false;
                        }
                        if (doWork) {
                            break;
                        }
                        // Before sleeping, the worker clears stopped and notifyAll wakes threads
                        // waiting on this object, such as callers polling isBusy, so they see it
                        // idle.
                        stopped = false;
                        notifyAll();
                        wait();//等候工作
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (doWork) {
                // working is set outside the lock, so isBusy can see workPending false and working
                // true for the same pass.
                working = true;
                processWork();
                working = false;
                doWork = false;

            } //工作
        }
    }

    //在UI线程调用
    public void requestWork() {
        synchronized (this) {
            // Runs under this object's monitor so the flag write and the wake-up cannot fall
            // between the worker's check of workPending and its wait.
            workPending = true;//写状态等待执行
            notifyAll();//工作线程出上等待出来
        }
    }

    //UI线程，在work前调用
    //当UI线程改变状态的时候，在push之前的一个过渡
    public void collectKeyActions() {
        // Runs on the worker thread from processWork. InputEventHandler queues key actions and
        // snapshots the input bar into inputBarCopy under the inputBarCopy lock; the same lock here
        // keeps this collection consistent with it.
        synchronized (imeService.inputEventHandler.inputBarCopy) {
            List<CoreThreadKeyAction> coreThreadKeyActions = imeService.inputEventHandler.mKeyActions;
            boolean needsRefresh = false;
            if (coreThreadKeyActions != null) {
                // Null entries are skipped; one entry asking for a refresh is enough to refresh
                // the whole batch.
                for (CoreThreadKeyAction coreThreadKeyAction : coreThreadKeyActions) {
                    if (coreThreadKeyAction != null) {
                        pendingKeyActions.add(coreThreadKeyAction.getKeyAction());
                        if (coreThreadKeyAction.needsRefresh()) {
                            needsRefresh = true;
                        }
                    }
                }
            }

            // The UI list is emptied while still locked, so every queued action reaches exactly
            // one pass.
            imeService.inputEventHandler.mKeyActions.clear();//view层的操作清空
            // The engine, flush, hot-letter and cloud input state is copied from the UI side each
            // pass, so the worker never reads the UI's copy while it works.
            input.copy(imeService.inputEventHandler.coreInput);//拷贝输入状态
            workOutput.cloudOutput.cloudStatus.copy(input.cloudInput.cloudStatus);//拷贝云请求的输入状态
            // The working input bar restarts from the UI's input bar as InputEventHandler copied it
            // when the first of these keys was queued; otherwise it keeps building on its own
            // previous result.
            if (needsRefresh) {
                workOutput.inputBarOutput.copy(imeService.inputEventHandler.inputBarCopy);
            }
        }
    }

    public boolean applyAction(byte engineMode, InputBarState inputBarState, ListState listState,
                               KeyAction ka) {
        // A null action leaves all state untouched and returns false.
        boolean valid = false;
        if (ka != null) {
            // Each applied key sets the list selection back to its first item and sets the input
            // bar's mode and limits before addKey, which alone decides the return value.
            listState.setSelectedIndex(0);//写
            inputBarState.setEngineMode(engineMode);//写
            inputBarState.setLimitsForMode(engineMode);//写
            valid = inputBarState.addKey(ka);//真正的修改
        }

        return valid;
    }

    public boolean applyActions(byte engineMode, InputBarState inputBarState, ListState listState,
                                List<KeyAction> pendingKeyActions) {
        // A null or empty list returns true. Otherwise only the last action's result is returned:
        // for actions giving true then false, the method returns false even though the first key
        // was applied.
        boolean valid = true;

        if (pendingKeyActions != null && pendingKeyActions.size() != 0) {
            //批量去应用
            valid = false;
            for (int j = 0; j < pendingKeyActions.size(); j++) {
                KeyAction ka = pendingKeyActions.get(j);
                valid = applyAction(engineMode, inputBarState, listState, ka);
            }
        }

        return valid;
    }

    //在工作线程执行
    //collectKeyActions循环利用，直接在inputbaroutput上修改
    public void processWork() {
        // Set by the last action applied; it decides whether this pass fetches candidates and
        // publishes, or only redraws.
        boolean actionProcessed = false;
        boolean needCloudRequest = false;
        collectKeyActions();
        //collect阶段，已经改变flush等等的状态
        boolean hasActions = workOutput.inputBarOutput.isSpecialMode() ||
                workOutput.inputBarOutput.isRealtimeEnabled();
        // In special or realtime mode every valid action is followed by its own candidate
        // selection; otherwise the whole batch is applied first and candidates are selected once.
        if (hasActions) {
            // With no collected actions this branch applies nothing, so actionProcessed stays
            // false and the pass only redraws.
            if (pendingKeyActions == null || pendingKeyActions.size() <= 0) {
                //操作不正常不处理
            } else {
                for (KeyAction action : pendingKeyActions) {
                    if (action != null) {
                        //逐个应用action
                        actionProcessed = applyAction(workOutput.inputBarOutput.getEngineMode(),
                                workOutput.inputBarOutput,
                                workOutput.listOutput, action);
                        if (actionProcessed) {
                            workOutput.inputBarOutput.prepareEncase(input.inputState);
                            ImeService.inputCodeHandler.selectCandidate(workOutput.inputBarOutput, workOutput.candOutput, workOutput.listOutput);
                        }
                    }
                }
            }
        } else {
            actionProcessed = applyActions(workOutput.inputBarOutput.getEngineMode(),//写
                    workOutput.inputBarOutput, workOutput.listOutput, pendingKeyActions);


            if (actionProcessed) {
                workOutput.inputBarOutput.prepareEncase(input.inputState);
                ImeService.inputCodeHandler.selectCandidate(workOutput.inputBarOutput, workOutput.candOutput, workOutput.listOutput);
            }
        }

        boolean getCands = actionProcessed;
        if (getCands) {
            // Runs on the worker so PlGet and PlGetHotLetter are called from the same thread.
            workOutput.candOutput.fillCharInfoFor(0, input.inputState);//plget，plgethotletter是在同一个线程中的

            if (input.hotLetterRequested)
                Global.imeCore.PlGetHotLetter(workOutput.hotLetterData);
            // The request id moves one step per collected action, so three keys advance it three
            // times through CloudInputReq.nextSeq.
            for (int i = 0; i < pendingKeyActions.size(); i++) {
                workOutput.cloudOutput.requestId = CloudInputReq.nextSeq(workOutput.cloudOutput.requestId);
            }
            // Request data from an earlier pass is cleared before deciding whether this pass asks
            // the cloud.
            workOutput.cloudOutput.getRequestData().reset();
            // With cloud enabled, any cloud type other than 1 always asks; type 1 asks only when
            // every action is plain, the list is not English according to CloudRequester, and the
            // raw input length is a valid level.
            if (input.cloudInput.cloudEnabled) {
//second condition judgement
                if (input.cloudInput.cloudStatus.cloudType != 1) {
                    needCloudRequest = true;
                } else { //here is candidate
                    //condition judgement and request cloud data
                    if (allActionsPlain(pendingKeyActions) && CloudRequester
                            .isNotEnglish(workOutput.listOutput)
                            && CloudRequester.isValidLevel(workOutput.inputBarOutput.getRawLength())) {
                        needCloudRequest = true;
                    } else {
//do nothing,add the action here if needed
                    }
                }
            }
//judgement fo last condition and start request
            if (needCloudRequest) {
                // The cloud output is handed to the input event handler here on the worker; the
                // request itself starts later from the UI task in publishResults.
                imeService.inputEventHandler.applyCloudOutput(workOutput.cloudOutput, workOutput.candOutput, workOutput.inputBarOutput);
            }
            if (input.flushRequested) {
                workOutput.candOutput.fetchNijigen();
            }

            // When nothing was applied the UI state is left as it was and the keyboard view is
            // only invalidated.
            publishResults();
        } else {
            postRedraw();
        }
        // Cleared last, after requestId has counted the actions.
        pendingKeyActions.clear();
    }

    private boolean allActionsPlain(List<KeyAction> actions) {
        // Returns false for a null or empty list, and for a list holding a null action or any
        // action whose flags have bit 2 set.
        boolean ret = false;
        if (actions != null && actions.size() != 0) {
            ret = true;
            for (int i = 0; i < actions.size(); i++) {
                KeyAction action = actions.get(i);
                if (action == null || ((action.flags & 2) != 0)) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    //请求云候选
    private void requestCloud(CloudOutput cloudOutput) {
        //request cloud data
        AbsCloudStrategy strategy = null;
        // Candidates come from the UI's candState, which the calling UI task has just filled from
        // sharedOutput.
        String[] cands = candState.getStringsArray();
        // The strategy follows the passed copy's cloud type; types other than 1 and 2 send
        // nothing.
        if (cloudOutput.cloudStatus.cloudType == 1) {
            strategy = new CandidateStrategy(0, Global.imeService.inputEventHandler,
                    cands, null, cloudOutput.cloudStatus.triggerLevel);
        } else if (cloudOutput.cloudStatus.cloudType == 2) {
            strategy = new SugStrategy(0, Global.imeService.inputEventHandler, cands, null);
        }

        if (strategy != null) {
            // Receives the temporary copy made in the UI task, not sharedOutput itself.
            imeService.cloudRequester.requestWithOutput(strategy, cloudOutput);
        }

    }

    //把结果交给主线程显示
    private void publishResults() {
        // The worker holds sharedOutput only for the copy, so it never waits on the UI task's
        // reads.
        synchronized (sharedOutput) {
            sharedOutput.copy(workOutput);//工作线程的数据更新到共享线程
        }
        // Reads sharedOutput when it runs, not when it is posted, so any pending task shows the
        // newest published pass.
        Runnable task = new Runnable() {
            @Override
            public void run() {
//for cloud request
                CloudOutput tempCloudOutput = null;
                boolean hasRequest = false;
                byte[] tempHotLetterData = null;
                // The UI state, hot-letter bytes and cloud output are copied under the lock; the
                // cloud request and redraw then run after releasing it, while the worker may
                // overwrite sharedOutput.
                synchronized (sharedOutput) {
                    candState.copyFrom(sharedOutput.candOutput);//候选显示
                    listState.copy(sharedOutput.listOutput);//实现列表
                    inputBarState.copy(sharedOutput.inputBarOutput);//inputbar显示
                    if (sharedOutput.hotLetterData != null) {
                        // Cloned so that KeyMap keeps bytes the next pass cannot change.
                        tempHotLetterData = sharedOutput.hotLetterData.clone();
                    }
                    //Abandon the old page's request id
                    CloudInputReq.setRequestSeq(sharedOutput.cloudOutput.requestId);
                    if (sharedOutput.cloudOutput.requestData != null &&
                            sharedOutput.cloudOutput.requestData.isRequestCloudInput()) {
//start process
                        tempCloudOutput = new CloudOutput();
                        tempCloudOutput.copy(sharedOutput.cloudOutput);
                        hasRequest = true;
                    }
                }

                // Reports the core as no longer busy once a pass's result has reached the UI
                // state.
                imeService.inputEventHandler.setCoreBusy(false);
                if (hasRequest && tempCloudOutput != null) {
                    requestCloud(tempCloudOutput);
                } else {//if no valid request, finish the pending one
                    // With no cloud request in this result, any pending cloud request is finished.
                    imeService.cloudRequester.finishRequest(true);
                }
                finishCycle();
                EmojiInvertManager.sendDelayedMessage(2);
                // Hot letters are stored only while the input bar has show text; otherwise they
                // are reset. Nothing changes while the keyboard's hot-letter mode is off.
                if (Global.imeService.softKeyboardView.isHotLetterOn()) {
                    if (inputBarState.getShowText() != null)
                        KeyMap.storeHotLetters(tempHotLetterData);
                    else
                        KeyMap.resetHotLetters();
                }

                postRedraw();
                // The task takes itself off pendingTasks once it has finished.
                removeTask(this);
            }
        };

        // Registered before posting so flushTasks or clearPending can always find the task before
        // it runs.
        addTask(task);
        Global.imeService.softKeyboardView.post(task);
    }

    private void postRedraw() {
        if (Global.imeService.softKeyboardView != null) {
            // postInvalidate can be called from the worker thread; the redraw happens later on the
            // UI thread.
            Global.imeService.softKeyboardView.postInvalidate();
        }
    }

    public void stopWork() {
        // Only sets the flag; the worker loop keeps running and clears it the next time it goes
        // idle.
        stopped = true;
    }

    /**
     * True while a pass runs or is requested of the started thread. The worker calls notifyAll on
     * this object when it goes idle.
     */
    public synchronized boolean isBusy() {
        return isAlive() && (workPending || working);
    }

    /**
     * Shows the result of the finished passes at once, on the calling thread.
     */
    public void release() {
        // flushTasks runs the newest posted task on the caller's thread and cancels the rest.
        flushTasks();
    }

    /**
     * Drops the posted UI tasks; the next pass posts one that shows the newest result.
     */
    public void clearPending() {
        synchronized (pendingTasks) {
            if (Global.imeService != null && Global.imeService.softKeyboardView != null) {
                for (Runnable task : pendingTasks) {
                    Global.imeService.softKeyboardView.removeCallbacks(task);
                }
            }
            // Cleared even when the view is gone and no callbacks could be removed.
            pendingTasks.clear();
        }
    }

    //region 管理flush


    public void addTask(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    public void removeTask(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.remove(task);
        }
    }

    public void flushTasks() {
        synchronized (pendingTasks) {
            if (pendingTasks.size() > 0) {
                // Only the newest task is run, since each task reads sharedOutput, which already
                // holds the latest pass. Its run calls removeTask, which re-enters this lock on
                // the same thread, so the loop below sees only the older tasks.
                Runnable task = pendingTasks.get(pendingTasks.size() - 1);
                if (task != null) {
                    task.run();
                    // Also cancels the posted copy, so the task does not run a second time on the
                    // UI thread.
                    Global.imeService.softKeyboardView.removeCallbacks(task);
                }
                for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                    task = pendingTasks.get(i);
                    if (task != null && Global.imeService != null && Global.imeService.softKeyboardView != null) {
                        Global.imeService.softKeyboardView.removeCallbacks(task);
                    }
                }
                pendingTasks.clear();
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    private void finishCycle() {
        // After each result is shown, the input event handler's input state is refreshed.
        imeService.inputEventHandler.refreshInputState();
    }
    //endregion

    //核心输入状态，代表当前引擎的工作状态
    public class CoreInput implements IImeState {
        public CloudInput getCloudInput() {
            return cloudInput;
        }

        public class CloudInput implements IImeState {
            CloudInput() {}

            public CloudStatus getCloudStatus() {
                return cloudStatus;
            }

            boolean cloudEnabled = false;

            CloudStatus cloudStatus = new CloudStatus();

            public void setCloudEnabled(boolean cloudEnabled) {
                this.cloudEnabled = cloudEnabled;
            }

            /**
             * A null or differently typed state is ignored and leaves this one unchanged.
             */
            public void copy(IImeState state) {
                if (state != null && state instanceof CloudInput) {
                    CloudInput ci = (CloudInput) state;

                    this.cloudEnabled = ci.cloudEnabled;
                    cloudStatus.copy(ci.cloudStatus);
                }
            }
        }

        private byte inputState;
        private boolean hotLetterRequested;
        //flush 结束
        private boolean flushRequested = false;
        private CloudInput cloudInput = new CloudInput();

        /**
         * When set, processWork also calls fetchNijigen on the candidates of a pass that applied
         * keys.
         */
        public void setFlushRequested(boolean flushRequested) {
            this.flushRequested = flushRequested;
        }

        public void setInputState(byte inputState) {
            this.inputState = inputState;
        }

        /**
         * When set, processWork fills the work output's hot-letter buffer through PlGetHotLetter.
         */
        public void setHotLetterRequested(boolean hotLetterRequested) {
            this.hotLetterRequested = hotLetterRequested;
        }

        public void copy(IImeState state) {
            // All four fields are copied, with the nested cloud input copied in place rather than
            // shared.
            if (state != null && state instanceof CoreInput) {
                CoreInput il = (CoreInput) state;
                cloudInput.copy(il.cloudInput);
                this.flushRequested = il.flushRequested;
                inputState = il.inputState;
                this.hotLetterRequested = il.hotLetterRequested;
            }
        }
    }

    public class CloudStatus implements IImeState {
        private byte cloudType; //1 cand 2 sug
        /**
         * Passed only to CandidateStrategy when requestCloud builds a type-1 request.
         */
        private int triggerLevel;//对云cand请求有效

        public byte getCloudType() {
            return cloudType;
        }

        public int getTriggerLevel() {
            return triggerLevel;
        }

        public void setCloudType(byte cloudType) {
            this.cloudType = cloudType;
        }

        public void setTriggerLevel(int triggerLevel) {
            this.triggerLevel = triggerLevel;
        }

        public void copy(IImeState state) {
            if (state != null && state instanceof CloudStatus) {
                CloudStatus cs = (CloudStatus) state;
                this.cloudType = cs.cloudType;
                this.triggerLevel = cs.triggerLevel;
            }
        }
    }

    /**
     * Two instances exist: workOutput, written by the worker, and sharedOutput, which
     * publishResults fills for the UI task.
     */
    public class CoreOutput implements IImeState {
        private CandState candOutput;
        private InputBarState inputBarOutput;
        private ListState listOutput;

        private CloudOutput cloudOutput;
        private byte[] hotLetterData;

        public CoreOutput(ImeService imeService) {
            candOutput = new CandState(imeService);
            inputBarOutput = new InputBarState(imeService);
            listOutput = new ListState(imeService);
            cloudOutput = new CloudOutput();
            // PlGetHotLetter fills this buffer in place on the worker.
            hotLetterData = new byte[27];
        }

        public void copy(IImeState state) {
            // A null argument fails the instanceof test and is ignored.
            if (state instanceof CoreOutput) {
                CoreOutput mr = (CoreOutput) state;
                candOutput.copyFrom(mr.candOutput);
                inputBarOutput.copy(mr.inputBarOutput);
                listOutput.copy(mr.listOutput);
                cloudOutput.copy(mr.cloudOutput);
                // The array is cloned so the two outputs never share it; a null source keeps the
                // old buffer.
                if (mr.hotLetterData != null)
                    hotLetterData = mr.hotLetterData.clone();
            }
        }
    }

    public class CloudOutput implements IImeState {
        private CloudStatus cloudStatus;//cloud此次请求的状态输出 cloudType,triggerLevel
        private CloudRequestData requestData;//请求数据
        /**
         * Advanced through CloudInputReq.nextSeq for each action of a pass; the UI task passes it
         * to CloudInputReq.setRequestSeq.
         */
        private int requestId;//请求ID

        CloudOutput() {
            cloudStatus = new CloudStatus();
            requestData = new CloudRequestData();
            requestId = 0;
        }

        public int getRequestId() {
            return requestId;
        }

        private String requestText;


        public String getRequestText() {
            return requestText;
        }

        public void setRequestText(String requestText) {
            this.requestText = requestText;
        }

        public CloudRequestData getRequestData() {
            return requestData;
        }

        public CloudStatus getCloudStatus() {
            return cloudStatus;
        }

        /**
         * Status and request data are copied in place; requestText, an immutable String, is
         * shared.
         */
        public void copy(IImeState state) {
            if (state != null && state instanceof CloudOutput) {
                CloudOutput ci = (CloudOutput) state;

                this.cloudStatus.copy(ci.cloudStatus);
                this.requestData.copy(ci.requestData);
                this.requestId = ci.requestId;
                this.requestText = ci.requestText;

            }
        }

    }

}
