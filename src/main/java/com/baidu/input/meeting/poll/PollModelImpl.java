/*
 * Manages one current meeting note against a remote service: creating, joining, reopening from the
 * local database, rejoining, polling and finishing it, while keeping its sentences, audio, members
 * and voice print groups in memory and in the database. Most public entry points hand their work
 * to runnables posted on one background HandlerThread, so posted jobs run one at a time in posting
 * order. Network replies update the shared noteInfo under the NoteInfo.class lock, write the
 * change through the db presenter and report to the IPollingStateCallBack. createMeeting,
 * joinMeeting and openNote first clear noteInfo and stop any polling task. Polling only starts
 * once a note exists with status 1, and every request it sends drains the self member's queue of
 * pending sentences.
 */
package com.baidu.input.meeting.poll;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import okhttp3.ResponseBody;
import android.support.v4.util.ArrayMap;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.meeting.NickNameHelper;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintGroup;
import com.baidu.input.meeting.bean.VoicePrintItem;
import com.baidu.input.meeting.bean.VoicePrintSentence;
import com.baidu.input.meeting.bean.network.MergeParam;
import com.baidu.input.meeting.bean.network.MergeRequestResult;
import com.baidu.input.meeting.bean.network.MergeResult;
import com.baidu.input.meeting.bean.network.PollingParam;
import com.baidu.input.meeting.bean.network.PollingResult;
import com.baidu.input.meeting.bean.network.RequestParam;
import com.baidu.input.meeting.bean.network.RequestResult;
import com.baidu.input.meeting.bean.network.StatusParam;
import com.baidu.input.meeting.bean.network.StatusResult;
import com.baidu.input.meeting.db.CreateNoteDBPresenterImpl;
import com.baidu.input.meeting.db.PollingNoteDBPresenter;
import com.baidu.input.meeting.db.PollingNoteDBPresenterImpl;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;
import com.baidu.ThemeStatLogger;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Provide function of communication with server. Keep polling from server periodically
 * when joined a meeting.
 *
 * Server responses are Base64 encoded JSON.
 */
public class PollModelImpl implements PollModel {

    /**
     * The note being worked on. createMeeting, joinMeeting and openNote replace it as a whole, and
     * both caller threads and the handler thread read it, which is why it is volatile. It stays
     * null between a reset and the server or database reply, so most methods test it before using
     * it.
     */
    private volatile NoteInfo noteInfo;
    /**
     * Receives every result and every negative error code. Methods call it from whatever thread
     * they happen to run on: the caller's thread, the handler thread or a network callback.
     */
    private IPollingStateCallBack callback;

    /**
     * Assigned once in the constructor and never reassigned. Each local change to the note, its
     * members, sentences, audio and voice print data is written through it.
     */
    private PollingNoteDBPresenter dbPresenter;

    /**
     * Set by each sentence that addSentence handles. The next applied poll result clears it after
     * reporting onSentencesSynced.
     */
    private boolean sentenceUpdated = false;
    /**
     * Set by updateTitle so that the next poll sends the title. applyPollingResult clears it on
     * every applied result, whether or not the title was sent.
     */
    private boolean titleUpdated = false;

    /**
     * Both are created by startPolling. They are stopped or dropped by the resets in
     * createMeeting, joinMeeting and openNote, and by finishNote and destroy.
     */
    private PollingTask.TaskExecutor taskExecutor;
    private PollingTask pollingTask;

    /**
     * Bound to the looper of the "meeting" thread started in the constructor. destroy sets it to
     * null, so the model must not be used after destroy; only finishNote and the finished-note
     * path of onVoicePrintItems test for null.
     */
    private Handler handler;

    /**
     * onVoicePrintItems fills this list, and PollTaskExecutor empties it after each successful
     * poll reply.
     */
    private List<VoicePrintSentence> pendingVoicePrintSentences = new ArrayList<>();

    /**
     * Starts a dedicated HandlerThread for this model. Every runnable posted later runs on that
     * one thread, in posting order.
     */
    public PollModelImpl(IPollingStateCallBack callBack) {
        this.callback = callBack;
        HandlerThread thread = new HandlerThread("meeting");
        // The thread has to be started before getLooper can return a looper to bind the Handler
        // to.
        thread.start();
        handler = new Handler(thread.getLooper());
        dbPresenter = new PollingNoteDBPresenterImpl();
    }

    /**
     * The reset runs right away on the caller's thread. The server request is sent only after the
     * network listener reports a connection; when there is none, -10 is reported and nothing is
     * created.
     */
    public void createMeeting(final Context context, final int noteType,
                       final int limit) {
        // The shared lock keeps readers that hold NoteInfo.class from seeing the note cleared
        // while the old polling task is still stopping.
        synchronized (NoteInfo.class) {
            noteInfo = null;
            if (pollingTask != null) {
                pollingTask.stop();
            }
            taskExecutor = null;
        }

        NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
            @Override
            public void onNetworkConnected() {
                // The runner's constructor runs here, in the listener, so the note-count query and
                // the nickname lookup happen on whatever thread delivers onNetworkConnected, not
                // on the handler thread.
                CreateMeetingRunner createRunnable = new CreateMeetingRunner(context, noteType,
                        limit);
                handler.post(createRunnable);
            }

            @Override
            public void onNetworkDisconnected() {
                callback.onError(-10);
            }
        });
    }

    /**
     * Does nothing without a note or when the note's status is anything other than 1. Each call
     * builds a new executor and a new task, which means failCount and the retained sentence batch
     * start empty.
     */
    void startPolling() {
        if (noteInfo == null || noteInfo.getStatus() != 1) {
            return;
        }
        taskExecutor = new PollTaskExecutor();
        pollingTask = new PollingTask();
        // Gives the task the shared handler and this model's executor before starting it, so the
        // executor's polling work is tied to the same meeting thread as the other posted jobs.
        pollingTask.setHandler(handler).setExecutor(taskExecutor);
        pollingTask.start();
    }

    /**
     * Same reset-then-check-network flow as createMeeting. The key is passed to JoinMeetingRunner,
     * which uses it as the request URL and stores it as the note's URL.
     */
    public void joinMeeting(final String key) {
        synchronized (NoteInfo.class) {
            noteInfo = null;
            if (pollingTask != null) {
                pollingTask.stop();
            }
            taskExecutor = null;
        }

        NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
            @Override
            public void onNetworkConnected() {
                JoinMeetingRunner joinRunnable = new JoinMeetingRunner(key);
                handler.post(joinRunnable);
            }

            @Override
            public void onNetworkDisconnected() {
                callback.onError(-10);
            }
        });
    }

    /**
     * Empty names are ignored, and so is a user who is not a member of the note. noteInfo must
     * already be non-null, because the membership check dereferences it on the caller's thread.
     */
    public void updateNickname(final String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return;
        }

        if (noteInfo.getMembers().get(NoteUtils.getUserId()) == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The member is looked up again when the job runs, so the name goes to whichever
                // self member the note holds at that time. Memory is updated under the lock, then
                // the database, then the callback receives the full member list.
                Member member = noteInfo.getMembers().get(NoteUtils.getUserId());
                synchronized (NoteInfo.class) {
                    member.setName(nickName);
                }

                dbPresenter.updateMemberName(member.getId(), nickName);

                callback.onMemberChanged(noteInfo.getMemberList());
            }
        });
    }

    /**
     * Only accepted while a note with status 1 exists and the current user is one of its members.
     * The actual insertion happens on the handler thread.
     */
    public void addSentence(final Sentence sentence) {
        if (noteInfo == null || noteInfo.getStatus() != 1) {
            return;
        }

        // The self member is captured on the caller's thread. The posted job writes into this
        // object even if noteInfo has been replaced before the job runs.
        final Member selfMember = getSelfMember();
        if (sentence == null || selfMember == null) {
            return;
        }

        handler.post(new Runnable() {
            // A field of the anonymous runnable, so that the pieces produced inside the locked
            // block are still available afterwards for the database save.
            public List<Sentence> addedSentences;

            @Override
            public void run() {
                BDLog.d("meeting-push", "runner : " + sentence.getContent());

                // Marks that a poll reply should be followed by onSentencesSynced.
                sentenceUpdated = true;

                BlockingQueue<Sentence> pendingSentences = selfMember.getPendingSentences();
                List<Sentence> sentences = selfMember.getSentences();
                ArrayMap<String, Sentence> sentenceMap = selfMember.getSentenceMap();

                /**
                 * In voice print mode, start with a single group holding the sentences collected
                 * so far.
                 */
                if (isVoicePrintMode() && (CollectionUtil.isEmpty(noteInfo.getVoicePrintGroups()) || selfMember.getSentences().size() < 100)) {
                    // Runs in voice print mode when the note has no groups yet, or while the self
                    // member holds fewer than 100 sentences. It replaces all groups with one
                    // speakerless group holding every sentence so far, which drops earlier speaker
                    // grouping. For example, with 40 sentences so far the note gets a single group
                    // of 40, and the new pieces are then appended to that group because it has no
                    // speaker.
                    List<VoicePrintGroup> voicePrintGroups = new ArrayList<>();
                    VoicePrintGroup group = new VoicePrintGroup();
                    group.getSentences().addAll(selfMember.getSentences());
                    voicePrintGroups.add(group);
                    noteInfo.setVoicePrintGroups(voicePrintGroups);
                }

                synchronized (NoteInfo.class) {
                    /**
                     * Keep sentence in two places:
                     * 1. To show list item;
                     * 2. To be send to server;
                     */
                    pendingSentences.offer(sentence);

                    // The original sentence has already been queued whole for the server. Only the
                    // local copies are split: in voice print mode NoteUtils.splitSentence decides
                    // the pieces, and otherwise the list is just the sentence itself.
                    if (isVoicePrintMode()) {
                        addedSentences = NoteUtils.splitSentence(sentence);
                    } else {
                        addedSentences = new ArrayList<>(1);
                        addedSentences.add(sentence);
                    }

                    // The pieces go both into the ordered list and into the map keyed by sentence
                    // id, which is what updateSentence looks up. A repeated id replaces the map
                    // entry but adds a second list entry.
                    sentences.addAll(addedSentences);

                    if (!CollectionUtil.isEmpty(addedSentences)) {
                        for (Sentence item : addedSentences) {
                            sentenceMap.put(item.getSentenceId(), item);
                        }
                    }

                    if (isVoicePrintMode()) {
                        List<VoicePrintGroup> groups = noteInfo.getVoicePrintGroups();

                        // With no groups yet, the pieces start the first group, which has no
                        // speaker.
                        if (groups.size() == 0) {
                            VoicePrintGroup newGroup = new VoicePrintGroup();
                            newGroup.getSentences().addAll(addedSentences);
                            groups.add(newGroup);
                        } else {
                            // The variable actually holds the current last group. Pieces are
                            // appended only while that group has no speaker id; any speaker id
                            // causes a new speakerless group to be added.
                            VoicePrintGroup newGroup = groups.get(groups.size() - 1);
                            /**
                             * Append to the last group while it has no speaker yet, otherwise
                             * start a new group.
                             */
                            if (TextUtils.isEmpty(newGroup.getSpeakerId())) {
                                newGroup.getSentences().addAll(addedSentences);
                            } else {
                                VoicePrintGroup group = new VoicePrintGroup();
                                group.getSentences().addAll(addedSentences);
                                groups.add(group);
                            }
                        }
                    }

                }


                /**
                 * Save sentence directly to db.
                 */
                if (dbPresenter != null && addedSentences != null) {
                    // Saved outside the lock, under the self member's id and the note id read at
                    // run time.
                    dbPresenter.saveSentences(noteInfo.getNoteId(), selfMember.getId(), addedSentences);
                }
            }
        });
    }

    /**
     * Reports onNoteFinished(null) straight away when there is no note or the model has been
     * destroyed. Otherwise the rest depends on the network state.
     */
    public void finishNote(final List<VoicePrintItem> voicePrintItems) {
        if (noteInfo == null || handler == null) {
            callback.onNoteFinished(null);
            return;
        }

        NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
            @Override
            public void onNetworkConnected() {
                if (pollingTask != null) {
                    // If the self member's queue still holds sentences, the task is asked to
                    // stopAfterPending; otherwise it is stopped outright. The finish job is posted
                    // in both cases.
                    if (hasPendingSentences()) {
                        pollingTask.stopAfterPending();
                    } else {
                        pollingTask.stop();
                    }
                }

                FinishNoteRunner finishRunnable = new FinishNoteRunner(voicePrintItems);
                // Tested again because destroy may have nulled the handler before the listener
                // fired.
                if (handler != null) {
                    handler.post(finishRunnable);
                }
            }

            @Override
            public void onNetworkDisconnected() {
                // Offline finish: the note is marked inactive in memory and in the database,
                // polling stops, and -10 is reported before onNoteFinished with the current note.
                if (dbPresenter != null) {
                    noteInfo.setActive(false);
                    dbPresenter.updateActive(noteInfo.getNoteId(), false);
                }

                if (pollingTask != null) {
                    pollingTask.stop();
                }

                callback.onError(-10);
                callback.onNoteFinished(noteInfo);
            }
        });

    }

    /**
     * False when there is no note. Otherwise true for every note type except 1.
     */
    private boolean isNotVoicePrintNote() {
        return noteInfo != null ? noteInfo.getType() != 1 : false;
    }

    /**
     * The comparison with the current title runs on the caller's thread and assumes getTitle is
     * non-null. An empty title passes that check but is dropped inside the job. A change sets
     * titleUpdated, so the next poll sends it.
     */
    public void updateTitle(final String title) {
        if (noteInfo != null && !noteInfo.getTitle().equals(title)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(title)) {
                        synchronized (NoteInfo.class) {
                            noteInfo.setTitle(title);
                            titleUpdated = true;
                            if (dbPresenter != null) {
                                dbPresenter.updateTitle(title, noteInfo.getNoteId());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the handler thread. An unknown member, or a note without members, is answered with a
     * null list. A member whose in-memory list is empty is filled from its source first.
     */
    public void loadMemberSentences(final String userId) {
        if (noteInfo != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (noteInfo.getMembers() == null || noteInfo.getMembers().get(userId) == null) {
                        callback.onMemberSentencesLoaded(userId, null);
                        return;
                    }
                    List<Sentence> sentences = noteInfo.getMembers().get(userId).getSentences();
                    /**
                     * Load sentences from db if it is not ready in memory.
                     */
                    if (CollectionUtil.isEmpty(sentences) && dbPresenter != null) {
                        synchronized (NoteInfo.class) {
                            // The merge-result member takes the note's merge sentences and does
                            // not touch the database. Any other member's sentences are queried by
                            // note and user id, then cached on the member so later calls skip the
                            // query.
                            if (userId.equals(NoteUtils.getMergeResultTag())) {
                                sentences = noteInfo.getMergeSentences();
                            } else {
                                sentences = dbPresenter.querySentences(noteInfo.getNoteId(), userId);
                                noteInfo.getMembers().get(userId).setSentences(sentences);
                            }
                        }
                    }

                    callback.onMemberSentencesLoaded(userId, sentences);
                    // Set after the callback. updateSentence uses this id to decide which sentence
                    // map edits go into.
                    noteInfo.setCurrentUserId(userId);
                }
            });
        }


    }

    /**
     * Unlike create and join there is no network check here. OpenNoteRunner loads from the
     * database and only goes online for the cases that need it.
     */
    public void openNote(final String noteId) {
        synchronized (NoteInfo.class) {
            noteInfo = null;
            if (pollingTask != null) {
                pollingTask.stop();
            }
            taskExecutor = null;
        }
        OpenNoteRunner openRunnable = new OpenNoteRunner(noteId);
        handler.post(openRunnable);
    }

    /**
     * Deduplicates by AudioInfo.equals. An equal but different instance replaces the stored one
     * and moves to the end; for example [A, B] plus A' equal to A becomes [B, A']. The same
     * instance is left where it is. The audio is saved to the database on every path.
     */
    public void addAudio(final AudioInfo audio) {
        if (noteInfo != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (NoteInfo.class) {
                        if (noteInfo.getAudioInfos() == null) {
                            List<AudioInfo> audioList = new ArrayList<>();
                            audioList.add(audio);
                            noteInfo.setAudioInfos(audioList);

                            if (dbPresenter != null) {
                                dbPresenter.saveAudio(noteInfo.getNoteId(), audio);
                            }
                        } else {
                            List<AudioInfo> audioInfos = noteInfo.getAudioInfos();
                            if (audioInfos.contains(audio)) {
                                AudioInfo existAudio = audioInfos.get(audioInfos.indexOf(audio));
                                if (audio != existAudio) {
                                    audioInfos.remove(existAudio);
                                    audioInfos.add(audio);
                                }
                            } else {
                                audioInfos.add(audio);
                            }

                            if (dbPresenter != null) {
                                dbPresenter.saveAudio(noteInfo.getNoteId(), audio);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread. Without a note it reports -9. When offline it reports -10 and
     * then -9. It sends a status check for the note, and only a Boolean true reply counts as
     * success.
     */
    public void rejoinMeeting(String key) {
        if (noteInfo == null) {
            callback.onError(-9);
            return;
        }

        NetworkStateReceiver.requestNetworkState(null);
        if (!NetworkStateUtils.isNetworkConnected()) {
            callback.onError(-10);
            callback.onError(-9);
            return;
        }

        RequestParam param = new RequestParam(NoteUtils.getUserId(), getSelfName());
        param.setNoteId(noteInfo.getNoteId());

        APIWrapper.sendRequestCheckStatus(key, param).subscribe(new Callback() {
            @Override
            public void onSuc(Object result) {
                handleResult((Boolean) result);
            }

            @Override
            public void onFail(int statusCode, String statusMessage) {
                callback.onError(-9);
            }

            public void handleResult(Boolean isClosed) {
                // A null or false reply, like a request failure, ends in -9.
                if (isClosed == null || !isClosed) {
                    callback.onError(-9);
                } else {
                    callback.onRejoinMeetingSuc();
                    // onRejoinMeetingSuc is reported first. startPolling still requires the note's
                    // status to be 1, so a successful reply does not start polling for any other
                    // status.
                    startPolling();
                }
            }
        });
    }

    /**
     * timeDiff is local time minus server time. Flag 0 gives elapsed server-aligned time, flag 1
     * also subtracts timeOffset, flag 2 returns timeOffset alone, and any other flag or a missing
     * note gives -1. Example: now 10000, timeDiff 2000 and offset 3000 give 8000, 5000 and 3000.
     */
    public long getElapsedTime(int flag) {
        long elapsed = -1;

        long offset;
        if (noteInfo != null) {
            offset = noteInfo.getTimeOffset();

            if (flag == 1) {
                elapsed = System.currentTimeMillis() - noteInfo.getTimeDiff() - offset;
            } else if (flag == 0) {
                elapsed = System.currentTimeMillis() - noteInfo.getTimeDiff();
            } else if (flag == 2) {
                elapsed = noteInfo.getTimeOffset();
            }
        }

        return elapsed;
    }

    /**
     * Null when there is no note or its member map is empty. Otherwise the member keyed by the
     * current user id, which may also be null.
     */
    private Member getSelfMember() {
        return noteInfo != null && !CollectionUtil.isEmptyMap(noteInfo.getMembers())
                ? noteInfo.getMembers().get(NoteUtils.getUserId()) : null;
    }

    /**
     * Empty string when the current user is not a member.
     */
    private String getSelfName() {
        return getSelfMember() == null ? "" : getSelfMember().getName();
    }

    private boolean hasPendingSentences() {
        return getSelfMember() != null && !getSelfMember().getPendingSentences().isEmpty();
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /**
     * The index is zero-based, so index 0 yields the localized default name followed by 1.
     */
    private String defaultVoicePrintName(int index) {
        return Global.getAppContext().getString(R.string.meeting_voiceprint_default_name) + (index + 1);
    }

    /**
     * Returns null for empty input. It lazily creates the note's sentence-to-speaker map and
     * speaker-name map, skips items without a speaker, and gives unseen speakers default names
     * numbered by how many names already exist. For example, items by s1, s2, s1 produce names 1,
     * 2, 1. Later items with the same sn overwrite earlier map entries. The whole batch is saved
     * to the database, and callers hold the NoteInfo.class lock.
     */
    private List<VoicePrintSentence> buildVoicePrintSentences(List<VoicePrintItem> voicePrintItems) {
        if (CollectionUtil.isEmpty(voicePrintItems)) {
            return null;
        }

        ArrayMap<String, VoicePrintSentence> sentenceVoicePrintMap = noteInfo.getVoicePrintSentenceMap();
        if (sentenceVoicePrintMap == null) {
            sentenceVoicePrintMap = new ArrayMap<>();
            noteInfo.setVoicePrintSentenceMap(sentenceVoicePrintMap);
        }

        List<VoicePrintSentence> voicePrintSentences = new ArrayList<>();

        ArrayMap<String, String> voicePrintsRelation = noteInfo.voicePrintNames;
        if (voicePrintsRelation == null) {
            voicePrintsRelation = new ArrayMap<>();
            noteInfo.voicePrintNames = voicePrintsRelation;
        }

        for (VoicePrintItem item : voicePrintItems) {
            if (item.getSpeaker() == null) {
                continue;
            }
            String speakerId = item.getSpeaker().getSpeakerId();
            if (voicePrintsRelation.get(speakerId) == null) {
                // The size is read before the put, so the first new speaker gets index 0 and the
                // name ending in 1.
                voicePrintsRelation.put(speakerId, defaultVoicePrintName(voicePrintsRelation.size()));
            }

            VoicePrintSentence voicePrintSentence = new VoicePrintSentence();
            voicePrintSentence.setSentenceId(item.getSn());
            voicePrintSentence.setNoteId(noteInfo.getNoteId());
            voicePrintSentence.setSpeakerId(speakerId);
            voicePrintSentence.setSpeakerName(voicePrintsRelation.get(speakerId));

            voicePrintSentences.add(voicePrintSentence);
            sentenceVoicePrintMap.put(item.getSn(), voicePrintSentence);
        }

        if (dbPresenter != null) {
            dbPresenter.saveVoicePrintSentences(voicePrintSentences);
        }

        return voicePrintSentences;
    }

    /**
     * A voice print note with index at most 3 that has a single member while its status
     * is 1 or 2.
     */
    private boolean isVoicePrintMode() {
        // The type and index tests always apply. The member-count limit applies only when status
        // is 1 (at most one member, zero included) or 2 (fewer than two). Any other status passes
        // on type and index alone. The members map is only dereferenced for statuses 1 and 2.
        return noteInfo != null && noteInfo.getType() == 1
                && noteInfo.getIndex() <= 3 && (noteInfo.getStatus() != 1 ||
                noteInfo.getMembers().size() <= 1) && (noteInfo.getStatus() != 2 ||
                noteInfo.getMembers().size() < 2);
    }

    /**
     * Builds the voice print groups from all sentences of the self member.
     */
    private void groupVoicePrintSentences() {
        // Returns without changes when there are no speaker mappings or no self sentences. New
        // groups are appended to any existing list, so callers set the groups to null first when
        // they want a full rebuild. Every speaker seen along the way is also written into the name
        // map.
        ArrayMap<String, VoicePrintSentence> voicePrintMap = noteInfo.getVoicePrintSentenceMap();
        if (voicePrintMap == null || voicePrintMap.size() == 0) {
            return;
        }

        if (getSelfMember() == null || CollectionUtil.isEmpty(getSelfMember().getSentences())) {
            return;
        }

        List<Sentence> sentences = getSelfMember().getSentences();

        ArrayMap<String, String> voicePrintRelation = noteInfo.voicePrintNames;
        if (voicePrintRelation == null) {
            voicePrintRelation = new ArrayMap<>();
            noteInfo.voicePrintNames = voicePrintRelation;
        }

        List<VoicePrintGroup> groups = noteInfo.getVoicePrintGroups();
        if (groups == null) {
            groups = new ArrayList<>();
            noteInfo.setVoicePrintGroups(groups);
        }

        // group all items
        for (int i = 0; i < sentences.size(); i++) {
            if (i == 0) {
                VoicePrintGroup group = new VoicePrintGroup();
                Sentence sentence = sentences.get(0);

                VoicePrintSentence vp = voicePrintMap.get(sentence.getSentenceId());

                if (vp == null) {
                    group.setSpeakerId(null);
                    group.setSpeakerName(null);
                    group.getSentences().add(sentence);
                } else {
                    group.setSpeakerId(vp.getSpeakerId());
                    group.setSpeakerName(vp.getSpeakerName());

                    group.getSentences().add(sentence);
                    voicePrintRelation.put(vp.getSpeakerId(), vp.getSpeakerName());
                }

                groups.add(group);
            } else {
                // The previous sentence is looked up after the previous iteration may have added
                // it to the map. A run of unmapped sentences after a mapped one therefore all
                // inherit that speaker, one after another.
                VoicePrintSentence pre = voicePrintMap.get(sentences.get(i - 1).getSentenceId());
                VoicePrintSentence cur = voicePrintMap.get(sentences.get(i).getSentenceId());

                // Inherited speakers are stored in the shared map, so later regrouping sees them
                // as known.
                if (cur == null && pre != null) {
                    cur = new VoicePrintSentence();
                    cur.setSpeakerName(pre.getSpeakerName());
                    cur.setSpeakerId(pre.getSpeakerId());
                    cur.setNoteId(noteInfo.getNoteId());
                    cur.setSentenceId(sentences.get(i).getSentenceId());
                    voicePrintMap.put(cur.getSentenceId(), cur);
                }

                if (isSameSpeaker(pre, cur)) {
                    groups.get(groups.size() - 1).getSentences().add(sentences.get(i));
                } else {
                    VoicePrintGroup group = new VoicePrintGroup();
                    group.setSpeakerName(cur != null ? cur.getSpeakerName() : null);
                    group.setSpeakerId(cur != null ? cur.getSpeakerId() : null);
                    group.getSentences().add(sentences.get(i));
                    groups.add(group);

                    if (cur != null) {
                        voicePrintRelation.put(cur.getSpeakerId(), cur.getSpeakerName());
                    }
                }
            }
        }

        /**
         * If the first group has no speaker id, merge the first group into the second one.
         */
        if (groups.size() > 1 && groups.get(0).getSpeakerId() == null) {
            // Example: groups [none: a, b], [s1: c] become [s1: a, b, c]. A single speakerless
            // group is left as it is.
            List<Sentence> firstGroupSentences = new ArrayList<>();
            firstGroupSentences.addAll(groups.get(0).getSentences());
            firstGroupSentences.addAll(groups.get(1).getSentences());

            groups.get(1).setSentences(firstGroupSentences);

            groups.remove(0);
        }
    }

    /**
     * Returns true when both are null, when the ids match, and also whenever cur is null. So a
     * sentence with no known speaker always joins the group before it. Example: pre s1, cur s2
     * opens a new group; pre null, cur s2 also opens one. pre's speaker id is assumed non-null.
     */
    private boolean isSameSpeaker(VoicePrintSentence pre, VoicePrintSentence cur) {
        return pre == null && cur == null ||
                pre != null && cur != null && pre.getSpeakerId().equals(cur.getSpeakerId()) || cur == null;
    }

    /**
     * Splits the last group, if it has no speaker yet, by the speakers now known for its
     * sentences.
     */
    private void regroupLastGroup() {
        // Rebuilds only the last group, and only when it has no speaker id. Returns early when
        // there are no groups or no speaker map.
        List<VoicePrintGroup> groups = noteInfo.getVoicePrintGroups();
        ArrayMap<String, String> voicePrintRelation = noteInfo.voicePrintNames;
        ArrayMap<String, VoicePrintSentence> voicePrintMap = noteInfo.getVoicePrintSentenceMap();

        if (CollectionUtil.isEmpty(groups) || voicePrintMap == null) {
            return;
        }

        VoicePrintGroup lastGroup = groups.get(groups.size() - 1);

        if (!TextUtils.isEmpty(lastGroup.getSpeakerId())) {
            return;
        }

        List<Sentence> sentences = lastGroup.getSentences();
        List<VoicePrintGroup> regroup = new ArrayList<>();

        regroup.add(new VoicePrintGroup());

        VoicePrintSentence pre, cur;

        int i;
        // Unmapped sentences always join the group being built, even after they inherit a speaker
        // in the map. A mapped sentence starts a new group when the current one has no speaker or
        // a different one. Example: a (none), b (s1), c (none), d (s2) gives [none: a], [s1: b,
        // c], [s2: d], and c is stored as s1.
        for (i = 0; i < sentences.size(); i++) {
            cur = voicePrintMap.get(sentences.get(i).getSentenceId());
            VoicePrintGroup group = regroup.get(regroup.size() - 1);

            if (i == 0) {
                if (cur == null) {
                    group.setSpeakerId(null);
                    group.setSpeakerName(null);
                    group.getSentences().add(sentences.get(0));
                } else {
                    group.setSpeakerId(cur.getSpeakerId());
                    // Group names come from the name map keyed by speaker id, not from the
                    // sentence's own stored name.
                    group.setSpeakerName(voicePrintRelation.get(cur.getSpeakerId()));

                    group.getSentences().add(sentences.get(0));
                }
            } else {
                Sentence sentence = sentences.get(i);
                if (cur == null) {
                    pre = voicePrintMap.get(sentences.get(i - 1).getSentenceId());
                    if (pre != null) {
                        cur = new VoicePrintSentence();
                        cur.setSentenceId(sentence.getSentenceId());
                        cur.setNoteId(noteInfo.getNoteId());
                        cur.setSpeakerId(pre.getSpeakerId());
                        cur.setSpeakerName(pre.getSpeakerName());
                        voicePrintMap.put(cur.getSentenceId(), cur);
                    }

                    group.getSentences().add(sentence);
                } else {
                    if (group.getSpeakerId() == null) {
                        group = new VoicePrintGroup();
                        group.setSpeakerId(cur.getSpeakerId());
                        group.setSpeakerName(voicePrintRelation.get(cur.getSpeakerId()));
                        group.getSentences().add(sentence);
                        regroup.add(group);
                    } else if (group.getSpeakerId().equals(cur.getSpeakerId())) {
                        group.getSentences().add(sentence);
                    } else {
                        group = new VoicePrintGroup();
                        group.setSpeakerId(cur.getSpeakerId());
                        group.setSpeakerName(voicePrintRelation.get(cur.getSpeakerId()));
                        group.getSentences().add(sentence);
                        regroup.add(group);
                    }
                }
            }
        }

        // Only the list swap is locked. The regrouping above works on a new list and on the
        // speaker map.
        synchronized (NoteInfo.class) {
            groups.remove(lastGroup);
            // When the rebuilt group was the only group, a leading speakerless group is merged
            // into the next one, as in the full rebuild. Otherwise the first rebuilt group is
            // merged into the preceding group when isSameGroup says both belong together.
            if (groups.size() == 0) {
                /**
                 * If the first group has no speaker id, merge the first group into the second one.
                 */
                if (regroup.size() > 1 && regroup.get(0).getSpeakerId() == null) {
                    List<Sentence> firstGroupSentences = new ArrayList<>();
                    firstGroupSentences.addAll(regroup.get(0).getSentences());
                    firstGroupSentences.addAll(regroup.get(1).getSentences());

                    regroup.get(1).setSentences(firstGroupSentences);

                    regroup.remove(0);
                }

                groups.addAll(regroup);
            } else {
                VoicePrintGroup newPreGroup = groups.get(groups.size() - 1);
                if (isSameGroup(newPreGroup, regroup.get(0))) {
                    newPreGroup.getSentences().addAll(regroup.get(0).getSentences());
                    regroup.remove(0);
                }

                groups.addAll(regroup);
            }
        }
    }

    /**
     * Two groups match when both lack a speaker id or both have equal ids.
     */
    private boolean isSameGroup(VoicePrintGroup pre, VoicePrintGroup cur) {
        return pre.getSpeakerId() == null && cur.getSpeakerId() == null ||
                pre.getSpeakerId() != null && cur.getSpeakerId() != null && pre.getSpeakerId().equals(cur.getSpeakerId());
    }

    /**
     * Colors follow each member's index in the ArrayMap's own order, not its join order. Callers
     * run it before adding the merge-result member, so that member gets no color from this call.
     */
    private void assignMemberSlots() {
        if (noteInfo.getMembers().size() <= 0) {
            return;
        }

        for (int i = 0; i < noteInfo.getMembers().size(); i++) {
            noteInfo.getMembers().valueAt(i).setColor(NoteUtils.getMemberColor(i));
        }
    }

    /**
     * Its constructor runs on the thread that builds it and reads the nickname and the local note
     * count there. run sends the create request and fills noteInfo from the reply.
     */
    class CreateMeetingRunner implements Runnable {

        private int type;
        private String nickName;
        private String noteTitle;
        private int noteIndex;
        private int limit;

        public CreateMeetingRunner(Context context, int type, int limit) {
            this.type = type;
            NickNameHelper nickNameHelper = new NickNameHelper();
            this.nickName = nickNameHelper.getNickName();

            CreateNoteDBPresenterImpl presenter = new CreateNoteDBPresenterImpl();
            // The index counts this user's stored notes of the same type plus one. For example,
            // with two earlier notes of the type, the title ends in "(3)".
            noteIndex = presenter.getNoteCount(NoteUtils.getUserId(), type) + 1;
            noteTitle = NoteUtils.getNoteTypeName(context, type) + "(" + noteIndex + ")";
            this.limit = limit;
        }

        @Override
        public void run() {
            RequestParam param = new RequestParam(type, NoteUtils.getUserId(),
                    nickName, noteTitle);

            // Only type 0 notes add to action counter 732.
            if (type == 0) {
                ActionLogger.getInstance().addCount(732);
            }

            APIWrapper.sendRequest(param).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    ThemeStatLogger.logIfBetween1280And1536(1281, "request error : " + code);
                    callback.onError(-2);
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                        Gson parser = new Gson();
                        RequestResult requestResult = parser.fromJson(resultJson, RequestResult.class);

                        // The new note replaces the shared field directly from inside the network
                        // callback.
                        noteInfo = buildNoteInfo(requestResult);

                        if (noteInfo != null) {
                            // Type and index from the request override what buildNoteInfo read
                            // from the reply. Phase 3 is the value used for created notes.
                            noteInfo.setType(type);
                            noteInfo.setIndex(noteIndex);
                            noteInfo.setPhase(3);

                            saveNoteToDb();
                            callback.onCreateMeetingSuc(noteInfo);

                            // Only type 1 notes that are not in voice print mode poll. Example:
                            // index 2, status 1 and one member is voice print mode, so no polling
                            // starts. Type 0 notes never poll from here.
                            if (noteInfo.getType() == 1) {
                                if (!isVoicePrintMode()) {
                                    startPolling();
                                }
                            }
                        } else {
                            ThemeStatLogger.logIfBetween1280And1536(1281, "parse error");
                            callback.onError(-2);
                        }
                    } catch (Exception e) {
                        ThemeStatLogger.logIfBetween1280And1536(1281, e.getMessage());
                        callback.onError(-2);
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns null when the reply status is not 0. timeDiff is local time minus server time;
         * for example local 1000500 and server 1000000 give 500. It is also stored globally
         * through NoteUtils. Members are sorted before being inserted, counted online when their
         * status is 1, and start syncing from the meeting start time.
         */
        private NoteInfo buildNoteInfo(RequestResult requestResult) {
            if (requestResult.getStatus() != 0) {
                return null;
            }

            NoteInfo noteInfo = new NoteInfo();
            RequestResult.DataBean data = requestResult.getData();
            noteInfo.setTimeDiff(System.currentTimeMillis() - data.getServerTime());
            noteInfo.setStartTime(data.getStartTime());
            NoteUtils.setTimeDiff(noteInfo.getTimeDiff());
            noteInfo.setNoteId(data.getNoteId());
            noteInfo.setStatus(data.getMeetingStatus());
            noteInfo.setAudioInfos(new ArrayList<>());
            noteInfo.setHostId(data.getHostId());
            noteInfo.setType(data.getType());
            noteInfo.setTitle(data.getTitle());

            ArrayMap<String, Member> members = new ArrayMap<>();
            if (!CollectionUtil.isEmpty(data.getMembers())) {
                List<RequestResult.DataBean.MemberBean> memberList = data.getMembers();
                Collections.sort(memberList);

                for (RequestResult.DataBean.MemberBean bean : memberList) {
                    Member member = new Member();
                    member.setSyncTime(data.getStartTime());
                    member.setId(bean.getUserId());
                    member.setName(bean.getName());
                    member.setJoinTime(bean.getJoinTime());
                    member.setOnline(bean.getStatus() == 1);
                    members.put(bean.getUserId(), member);
                }
            }
            noteInfo.setMembers(members);
            noteInfo.setCurrentUserId(NoteUtils.getUserId());
            noteInfo.setUrl(data.getUrl());
            noteInfo.setActive(true);
            noteInfo.setLimit(limit);

            return noteInfo;
        }

        /**
         * Reports -2 when there is no note. A failed saveNote also reports -2. Here the active
         * flag is written after the save, while joining writes it before.
         */
        private void saveNoteToDb() {
            if (dbPresenter != null) {
                if (noteInfo == null) {
                    callback.onError(-2);
                    return;
                }

                synchronized (NoteInfo.class) {
                    boolean result = dbPresenter.saveNote(noteInfo);
                    dbPresenter.updateActive(noteInfo.getNoteId(), true);

                    if (!result && callback != null) {
                        ThemeStatLogger.logIfBetween1280And1536(1281, "save noteinfo fail");
                        callback.onError(-2);
                    }
                }
            }
        }
    }

    /**
     * The URL is the key passed to joinMeeting. The nickname is read when the runner is
     * constructed.
     */
    class JoinMeetingRunner implements Runnable {

        private String url;
        private String nickName;

        public JoinMeetingRunner(String url) {
            this.url = url;
            NickNameHelper nickNameHelper = new NickNameHelper();
            nickName = nickNameHelper.getNickName();
        }

        @Override
        public void run() {
            RequestParam param = new RequestParam(NoteUtils.getUserId(), nickName);

            APIWrapper.sendRequest(url, param).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    ThemeStatLogger.logIfBetween1280And1536(1282, "request fail : " + code);
                    callback.onError(-3);
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                        Gson parser = new Gson();
                        RequestResult requestResult = parser.fromJson(resultJson, RequestResult.class);

                        // A reply status other than 0 ends in -3 before any note is built.
                        if (requestResult.getStatus() != 0) {
                            ThemeStatLogger.logIfBetween1280And1536(1282, "parse fail : " +
                                    requestResult.getStatus());
                            callback.onError(-3);
                            return;
                        }

                        String noteId = requestResult.getData().getNoteId();
                        // If this note is already stored locally, openNote is called instead,
                        // which resets the model and reopens the stored copy, so the joined note
                        // is not saved again.
                        if (dbPresenter.hasNote(noteId)) {
                            openNote(noteId);
                            return;
                        }

                        noteInfo = buildNoteInfo(requestResult, url);
                        if (noteInfo != null) {
                            saveNoteToDb();
                            // Polling starts before onJoinMeetingSuc, but only if the server
                            // reported meeting status 1.
                            startPolling();

                            callback.onJoinMeetingSuc(noteInfo);
                        } else {
                            ThemeStatLogger.logIfBetween1280And1536(1282, "create noteinfo fail");
                            callback.onError(-3);
                        }
                    } catch (Exception e) {
                        ThemeStatLogger.logIfBetween1280And1536(1282, e.getMessage());
                        callback.onError(-3);
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Unlike creation, joining always sets type 1, phase 4 and a limit of 100, uses the key as
         * the note URL, and leaves the index unset.
         */
        private NoteInfo buildNoteInfo(RequestResult result, String url) {
            if (result.getStatus() != 0) {
                return null;
            }

            NoteInfo noteInfo = new NoteInfo();
            RequestResult.DataBean data = result.getData();

            noteInfo.setStatus(data.getMeetingStatus());
            noteInfo.setTimeDiff(System.currentTimeMillis() - data.getServerTime());
            noteInfo.setStartTime(data.getStartTime());
            NoteUtils.setTimeDiff(noteInfo.getTimeDiff());
            noteInfo.setNoteId(data.getNoteId());

            noteInfo.setAudioInfos(new ArrayList<>());
            noteInfo.setCurrentUserId(NoteUtils.getUserId());
            noteInfo.setHostId(data.getHostId());
            noteInfo.setType(1);
            noteInfo.setPhase(4);
            noteInfo.setTitle(data.getTitle());
            noteInfo.setUrl(url);

            ArrayMap<String, Member> members = new ArrayMap<>();
            if (!CollectionUtil.isEmpty(data.getMembers())) {
                List<RequestResult.DataBean.MemberBean> memberList = data.getMembers();
                Collections.sort(memberList);

                for (RequestResult.DataBean.MemberBean bean : memberList) {
                    Member member = new Member();
                    member.setSyncTime(data.getStartTime());
                    member.setId(bean.getUserId());
                    member.setName(bean.getName());
                    member.setJoinTime(bean.getJoinTime());
                    member.setOnline(bean.getStatus() == 1);
                    members.put(bean.getUserId(), member);
                }
            }
            noteInfo.setMembers(members);
            noteInfo.setLimit(100);
            noteInfo.setActive(true);

            return noteInfo;
        }

        private void saveNoteToDb() {
            if (dbPresenter != null) {
                if (noteInfo == null) {
                    callback.onError(-3);
                    return;
                }

                synchronized (NoteInfo.class) {
                    dbPresenter.updateActive(noteInfo.getNoteId(), true);
                    if (!dbPresenter.saveNote(noteInfo)) {
                        ThemeStatLogger.logIfBetween1280And1536(1282, "save noteinfo db fail");
                        callback.onError(-3);
                    }
                }
            }
        }
    }


    /**
     * failCount grows with each failed or skipped run and goes back to 0 after a successful reply.
     * The sentence batch stays in place across failures, so the same sentences are sent again
     * until a poll succeeds.
     */
    class PollTaskExecutor implements PollingTask.TaskExecutor {

        int failCount = 0;
        List<Sentence> pendingSentences = new ArrayList<>();

        private int batchSize = 500;

        private PollTaskExecutor() {}

        @Override
        public void execute(final PollingTask task) {

            // A missing note, or a timeDiff of exactly 0, counts as a failure and the next run is
            // simply scheduled.
            if (noteInfo == null || noteInfo.getTimeDiff() == 0) {
                failCount++;
                task.scheduleNext();
                return;
            }

            // The connectivity check is synchronous. Offline runs report -10, count as failures
            // and reschedule.
            NetworkStateReceiver.requestNetworkState(null);
            if (!NetworkStateUtils.isNetworkConnected()) {
                callback.onError(-10);
                failCount++;
                task.scheduleNext();
                return;
            }

            // Building the parameters drains the self member's queue into the batch, before any
            // request is sent.
            PollingParam param = buildPollingParam();

            APIWrapper.sendPolling(param).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    failCount++;
                    ThemeStatLogger.logIfBetween1280And1536(1284, "request fail");
                    callback.onError(-4);
                    task.scheduleNext();
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                        Gson parser = new Gson();
                        PollingResult requestResult = parser.fromJson(resultJson, PollingResult.class);

                        // A reply status other than 0 counts as a failure and keeps the batch for
                        // the next run.
                        if (requestResult.getStatus() != 0) {
                            failCount++;
                            task.scheduleNext();
                            ThemeStatLogger.logIfBetween1280And1536(1284, "status fail");
                            callback.onError(-4);
                            return;
                        }

                        // The batch and the pending voice print sentences are cleared only after
                        // the result has been applied. Each outcome of this callback ends by
                        // scheduling the next run.
                        applyPollingResult(requestResult);

                        failCount = 0;

                        pendingSentences.clear();
                        pendingVoicePrintSentences.clear();

                        task.scheduleNext();
                    } catch (Exception e) {
                        failCount++;
                        ThemeStatLogger.logIfBetween1280And1536(1284, "parse fail");
                        callback.onError(-4);
                        task.scheduleNext();
                    }
                }
            });
        }


        /**
         * The self member must exist, because its name and queue are read without checks. The
         * batch is topped up only while it holds fewer than 500 sentences; each top-up moves up to
         * 500 more from the member's queue.
         */
        private PollingParam buildPollingParam() {
            PollingParam param = new PollingParam();
            param.setUserId(NoteUtils.getUserId());
            param.setUserName(noteInfo.getMembers().get(NoteUtils.getUserId()).getName());
            param.setNoteId(noteInfo.getNoteId());
            // An empty title is sent unless updateTitle has set titleUpdated since the last
            // applied reply.
            param.setTitle(titleUpdated ? noteInfo.getTitle() : "");

            if (pendingSentences.size() < batchSize) {
                noteInfo.getMembers().get(NoteUtils.getUserId())
                        .getPendingSentences()
                        .drainTo(pendingSentences, batchSize);
            }

            param.setSentences(pendingSentences);

            /**
             * Store the timestamp of the first pending sentence on the self member and save
             * the member to db.
             */
            if (!CollectionUtil.isEmpty(pendingSentences)) {
                synchronized (NoteInfo.class) {
                    // The member's sync time and its database row are updated before sending.
                    // applyPollingResult later overwrites the sync time with the server's value.
                    long lastTimestamp = pendingSentences.get(0).getTimestamp();
                    noteInfo.getMembers().get(NoteUtils.getUserId()).setSyncTime(lastTimestamp);
                }

                if (dbPresenter != null) {
                    dbPresenter.updateMember(noteInfo.getNoteId(), noteInfo.getMembers().get
                            (NoteUtils.getUserId()));
                }
            }

            return param;
        }

        /**
         * A null data block is reported as -4 and nothing is applied. Otherwise status, title and
         * members are reconciled, in that order.
         */
        private void applyPollingResult(PollingResult requestResult) {
            PollingResult.DataBean data = requestResult.getData();

            if (data == null) {
                ThemeStatLogger.logIfBetween1280And1536(1284, "parse fail");
                callback.onError(-4);
                return;
            }


            synchronized (NoteInfo.class) {
                if (data.getMeetingInfo() != null) {
                    noteInfo.setStatus(data.getMeetingInfo().getMeetingStatus());
                }
            }

            PollingResult.DataBean.MinfoBean minfoBean = data.getMeetingInfo();
            // A non-empty server title that differs from the local one replaces it in memory and
            // in the database and is reported. titleUpdated is cleared whether or not this
            // happens.
            if ((minfoBean != null) && !TextUtils.isEmpty(minfoBean.getTitle()) &&
                    !minfoBean.getTitle().equals(noteInfo.getTitle())) {
                synchronized (NoteInfo.class) {
                    noteInfo.setTitle(minfoBean.getTitle());

                    if (dbPresenter != null) {
                        dbPresenter.updateTitle(minfoBean.getTitle(), noteInfo.getNoteId());
                    }
                }
                callback.onTitleChanged(minfoBean.getTitle());
            }
            titleUpdated = false;

            if (minfoBean != null && minfoBean.getMembers() != null) {
                List<PollingResult.DataBean.MinfoBean.MemberBean> memberList = minfoBean.getMembers();

                ArrayMap<String, Member> memberMap = noteInfo.getMembers();

                boolean memberUpdated = false;

                synchronized (NoteInfo.class) {
                    // Unknown members are added and saved. Known members have their online state,
                    // name and join time compared and updated. Members missing from the server
                    // list are kept. At most one onMemberChanged is reported per reply.
                    for (PollingResult.DataBean.MinfoBean.MemberBean memberBean : memberList) {
                        Member member = memberMap.get(memberBean.getUserId());
                        if (member == null) {
                            member = new Member();
                            member.setSyncTime(noteInfo.getStartTime());
                            member.setName(memberBean.getName());
                            member.setOnline(memberBean.getStatus() == 1);
                            member.setId(memberBean.getUserId());
                            member.setJoinTime(memberBean.getJoinTime());
                            memberMap.put(memberBean.getUserId(), member);

                            if (dbPresenter != null) {
                                dbPresenter.addMember(noteInfo.getNoteId(), member);
                            }

                            memberUpdated = true;

                            continue;
                        }

                        if (member.isOnline() != (memberBean.getStatus() == 1)) {
                            member.setOnline(memberBean.getStatus() == 1);
                            memberUpdated = true;

                            if (dbPresenter != null) {
                                dbPresenter.updateMember(noteInfo.getNoteId(), member);
                            }
                        }

                        // Assumes the local name is non-null.
                        if (!member.getName().equals(memberBean.getName())) {
                            member.setName(memberBean.getName());
                            memberUpdated = true;
                            if (dbPresenter != null) {
                                dbPresenter.updateMemberName(memberBean.getUserId(), memberBean.getName());
                            }
                        }

                        // A join time change is kept in memory only and is not written to the
                        // database here.
                        if (member.getJoinTime() != memberBean.getJoinTime()) {
                            member.setJoinTime(memberBean.getJoinTime());
                            memberUpdated = true;
                        }
                    }
                }

                if (memberUpdated) {
                    callback.onMemberChanged(noteInfo.getMemberList());
                }
            }

            if (sentenceUpdated) {
                callback.onSentencesSynced(noteInfo);
                sentenceUpdated = false;
            }

            synchronized (NoteInfo.class) {
                // The server's sync time replaces the timestamp set while building the request.
                noteInfo.getMembers().get(NoteUtils.getUserId()).setSyncTime(data.getSyncTime());
            }
        }
    }

    /**
     * Loads the stored note and reopens it. The callbacks reached depend on the note type and, for
     * type 1, on the stored status.
     */
    class OpenNoteRunner implements Runnable {

        String noteId;

        public OpenNoteRunner(String noteId) {
            this.noteId = noteId;
        }

        @Override
        public void run() {
            noteInfo = dbPresenter.queryNote(noteId);
            if (noteInfo == null) {
                ThemeStatLogger.logIfBetween1280And1536(1283, "open from db");
                callback.onError(-5);
                return;
            }

            // In voice print mode groups are built from the stored speaker mappings and appended
            // to any groups the loaded note already holds.
            if (isVoicePrintMode()) {
                groupVoicePrintSentences();
            }

            noteInfo.setPhase(5);
            noteInfo.setActive(true);

            // A note marked deleted is restored and saved again.
            if (noteInfo.isDelete()) {
                noteInfo.setDeleted(false);
                if (dbPresenter != null) {
                    dbPresenter.saveNote(noteInfo);
                }
            }

            if (noteInfo.getType() != 1) {
                if (getSelfMember() != null) {
                    // For types other than 1, every stored self sentence is queued again as
                    // pending.
                    getSelfMember().getPendingSentences().addAll(getSelfMember().getSentences());
                }

                if (isNotVoicePrintNote()) {
                    checkServerTime();
                }

                callback.onOpenNoteSuc(noteInfo);
            } else {
                // Type 1 branches on status: 0 checks the server status, 1 rejoins, 2 loads merge
                // results. Any other status reports nothing.
                NetworkStateReceiver.requestNetworkState(null);
                switch (noteInfo.getStatus()) {
                    case 0:
                        // Offline opens still succeed with local data, after -10 has been
                        // reported.
                        if (!NetworkStateUtils.isNetworkConnected()) {
                            callback.onError(-10);
                            callback.onOpenNoteSuc(noteInfo);
                            return;
                        }

                        checkMeetingStatus();
                        break;

                    case 1:
                        if (!NetworkStateUtils.isNetworkConnected()) {
                            callback.onError(-10);
                            callback.onOpenNoteSuc(noteInfo);
                            return;
                        }

                        rejoinRequest();
                        break;

                    case 2:
                        // If stored merge sentences exist, members get colors and a synthetic
                        // member keyed by the merge tag is added and selected as current, holding
                        // those sentences and their id map.
                        List<Sentence> sentences = dbPresenter.queryMergeSentences(noteId);
                        noteInfo.setMergeSentences(sentences);

                        synchronized (NoteInfo.class) {
                            if (!CollectionUtil.isEmpty(noteInfo.getMergeSentences())) {
                                assignMemberSlots();

                                Member member = new Member();
                                member.setId(NoteUtils.getMergeResultTag());
                                member.setName(Global.getAppContext().getString(R.string.meeting_merge_result));
                                member.setSentences(noteInfo.getMergeSentences());
                                member.setSentenceMap(buildSentenceMap(noteInfo.getMergeSentences()));
                                noteInfo.getMembers().put(NoteUtils.getMergeResultTag(), member);
                                noteInfo.setCurrentUserId(NoteUtils.getMergeResultTag());
                            }
                        }

                        callback.onOpenNoteSuc(noteInfo);
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * The time offset falls back to NoteUtils' default when offline, on request failure or on
         * a parse error. On success it is recomputed from the server time and shared globally.
         */
        private void checkServerTime() {
            NetworkStateReceiver.requestNetworkState(null);
            if (!NetworkStateUtils.isNetworkConnected()) {
                noteInfo.setTimeDiff(NoteUtils.getDefaultTimeDiff());
                return;
            }

            StatusParam param = new StatusParam();
            param.setNoteId(noteInfo.getNoteId());
            param.setUserId(NoteUtils.getUserId());

            APIWrapper.sendStatusAlt(param).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    noteInfo.setTimeDiff(NoteUtils.getDefaultTimeDiff());
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                        Gson parser = new Gson();
                        StatusResult statusResult = parser.fromJson(resultJson, StatusResult.class);
                        noteInfo.setTimeDiff(System.currentTimeMillis() - statusResult.getData().getServerTime());
                        NoteUtils.setTimeDiff(noteInfo.getTimeDiff());
                    } catch (Exception e) {
                        noteInfo.setTimeDiff(NoteUtils.getDefaultTimeDiff());
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Every outcome reports onOpenNoteSuc, except the one where the server says the meeting
         * has status 2, which goes on to requestMerge instead. Failures also report -5.
         */
        private void checkMeetingStatus() {
            StatusParam param = new StatusParam();
            param.setNoteId(noteInfo.getNoteId());
            param.setUserId(NoteUtils.getUserId());

            APIWrapper.sendStatusAlt(param).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    ThemeStatLogger.logIfBetween1280And1536(1286, "check meeting status fail");
                    callback.onOpenNoteSuc(noteInfo);
                    callback.onError(-5);
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                        Gson parser = new Gson();
                        StatusResult statusResult = parser.fromJson(resultJson, StatusResult.class);

                        if (!CollectionUtil.isEmpty(statusResult.getData().getStatusInfos())) {
                            List<StatusResult.DataBean.StatusInfo> statusInfos = statusResult.getData()
                                    .getStatusInfos();
                            // Only the first status entry is examined.
                            if (statusInfos.get(0).getStatus() == 2) {
                                requestMerge();
                            } else {
                                callback.onOpenNoteSuc(noteInfo);
                            }
                            return;
                        }

                        callback.onOpenNoteSuc(noteInfo);
                    } catch (Exception e) {
                        ThemeStatLogger.logIfBetween1280And1536(1286, "check meeting status fail");
                        callback.onOpenNoteSuc(noteInfo);
                        callback.onError(-5);
                    }
                }
            });
        }

        /**
         * Sends the join request to the stored URL. Reply status 1014 sets the note to status 0
         * locally and in the database, then checks the meeting status again. Any other non-zero
         * reply status opens the note and reports -5.
         */
        private void rejoinRequest() {
            final String userName = getSelfName();
            RequestParam requestParam = new RequestParam(NoteUtils.getUserId(),
                    userName);
            APIWrapper.sendRequest(noteInfo.getUrl(), requestParam)
                    .subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    callback.onOpenNoteSuc(noteInfo);
                    ThemeStatLogger.logIfBetween1280And1536(1283, "rejoin request fail");
                    callback.onError(-5);
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                        Gson parser = new Gson();
                        RequestResult requestResult = parser.fromJson(resultJson, RequestResult.class);

                        if (requestResult.getStatus() != 0) {
                            if (requestResult.getStatus() == 1014) {
                                noteInfo.setStatus(0);

                                dbPresenter.updateStatus(0, noteInfo.getNoteId());
                                checkMeetingStatus();
                            } else {
                                ThemeStatLogger.logIfBetween1280And1536(1283, "request fail : " + requestResult.getStatus());
                                callback.onOpenNoteSuc(noteInfo);
                                callback.onError(-5);
                            }
                            return;
                        }

                        RequestResult.DataBean data = requestResult.getData();
                        noteInfo.setTimeDiff(System.currentTimeMillis() - data.getServerTime());

                        // Meeting status 0 stores status 0, opens the note and reports -6. Status
                        // 1 refreshes the note and resumes polling. Status 2 requests the merge.
                        // Other values report nothing.
                        switch (data.getMeetingStatus()) {
                            case 0:
                                noteInfo.setStatus(0);
                                dbPresenter.updateStatus(0, noteInfo.getNoteId());

                                callback.onOpenNoteSuc(noteInfo);
                                callback.onError(-6);
                                return;

                            case 1:
                                synchronized (NoteInfo.class) {
                                    applyRequestResult(requestResult);
                                }

                                callback.onJoinMeetingSuc(noteInfo);
                                // applyRequestResult leaves status as it is. Polling starts
                                // because this path is reached only from a stored status of 1.
                                startPolling();
                                break;

                            case 2:
                                requestMerge();
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // Parse errors still open the note, without an error code.
                        callback.onOpenNoteSuc(noteInfo);
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * A reply whose members are missing or number anything other than one leads to downloading
         * the merge result. Exactly one member just marks status 2 and opens, without a download.
         */
        private void requestMerge() {
            MergeParam param = new MergeParam();
            param.setNoteId(noteInfo.getNoteId());
            param.setUserName(getSelfName());
            param.setUserId(NoteUtils.getUserId());

            APIWrapper.sendMerge(param).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    ThemeStatLogger.logIfBetween1280And1536(1286, "request fail : " + code);
                    callback.onError(-6);
                    callback.onOpenNoteSuc(noteInfo);
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                        Gson parser = new Gson();
                        MergeRequestResult mergeResult = parser.fromJson(resultJson, MergeRequestResult.class);

                        if (mergeResult.getStatus() != 0) {
                            ThemeStatLogger.logIfBetween1280And1536(1286, "status error : " + mergeResult.getStatus());
                            callback.onError(-6);
                            callback.onOpenNoteSuc(noteInfo);
                            return;
                        }

                        if (mergeResult.getData().getMembers() == null ||
                                mergeResult.getData().getMembers().size() != 1) {
                            // The time offset is refreshed only on the download path.
                            noteInfo.setTimeDiff(System.currentTimeMillis() - mergeResult.getData().getServerTime());
                            String url = mergeResult.getData().getDownloadUrl();
                            downloadMergeResult(url);
                            return;
                        }

                        noteInfo.setStatus(2);
                        if (dbPresenter != null) {
                            dbPresenter.updateStatus(2, noteInfo.getNoteId());
                        }

                        callback.onOpenNoteSuc(noteInfo);
                    } catch (Exception e) {
                        ThemeStatLogger.logIfBetween1280And1536(1286, e.getMessage());
                        callback.onError(-6);
                        callback.onOpenNoteSuc(noteInfo);
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * An empty URL reports -6 and opens. Both failure paths still call onOpenNoteSuc.
         */
        private void downloadMergeResult(String url) {
            if (TextUtils.isEmpty(url)) {
                ThemeStatLogger.logIfBetween1280And1536(1286, "d_url null");
                callback.onError(-6);
                callback.onOpenNoteSuc(noteInfo);
                return;
            }

            APIWrapper.fetchResource(url).compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String errorMessage) {
                    ThemeStatLogger.logIfBetween1280And1536(1286, "d_fail");
                    callback.onError(-6);
                    callback.onOpenNoteSuc(noteInfo);
                }

                @Override
                public void onSuc(ResponseBody result) {
                    try {
                        // The body is decoded as raw bytes and then read as UTF-8, unlike the
                        // string-based decoding used elsewhere.
                        byte[] data = Base64Encoder.B64Decode(result.bytes());
                        String resultJson = new String(data, "UTF-8");

                        Gson parser = new Gson();
                        MergeResult mergeResult = parser.fromJson(resultJson, MergeResult.class);

                        synchronized (NoteInfo.class) {
                            applyMergeResult(mergeResult);
                        }

                        callback.onOpenNoteSuc(noteInfo);
                    } catch (Exception e) {
                        ThemeStatLogger.logIfBetween1280And1536(1286, e.getMessage());
                        // Even when parsing fails, the note is marked status 2 in memory and in
                        // the database before opening.
                        noteInfo.setStatus(2);

                        dbPresenter.updateStatus(noteInfo.getStatus(), noteInfo.getNoteId());

                        callback.onOpenNoteSuc(noteInfo);
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Non-empty merge sentences get colors, the synthetic merge member and a database save.
         * Known members other than the current user are set offline and renamed. The current user
         * is set offline too. The note always ends with status 2.
         */
        private void applyMergeResult(MergeResult result) {
            List<Sentence> sentences = result.getSentences();
            if (!CollectionUtil.isEmpty(sentences)) {
                synchronized (NoteInfo.class) {
                    assignMemberSlots();

                    noteInfo.setMergeSentences(sentences);
                    Member member = new Member();
                    member.setId(NoteUtils.getMergeResultTag());
                    member.setName(Global.getAppContext().getString(R.string.meeting_merge_result));
                    member.setSentences(noteInfo.getMergeSentences());
                    member.setSentenceMap(buildSentenceMap(noteInfo.getMergeSentences()));
                    noteInfo.getMembers().put(NoteUtils.getMergeResultTag(), member);
                    noteInfo.setCurrentUserId(NoteUtils.getMergeResultTag());
                }

                if (dbPresenter != null) {
                    dbPresenter.saveMergeSentences(sentences, noteInfo.getNoteId());
                }
            }

            List<MergeResult.MemberBean> members = result.getMembers();
            // The db presenter check here also gates the in-memory member updates. The self member
            // must exist.
            if (!CollectionUtil.isEmpty(members) && dbPresenter != null) {
                ArrayMap<String, Member> localMembers = noteInfo.getMembers();
                Member localMember;

                synchronized (NoteInfo.class) {
                    for (MergeResult.MemberBean bean : members) {
                        localMember = localMembers.get(bean.getUserId());

                        if (localMember == null || localMember.getId().equals(NoteUtils.getUserId())) {
                            continue;
                        }

                        localMember.setOnline(false);

                        localMember.setName(bean.getName());

                        if (dbPresenter != null) {
                            dbPresenter.updateMember(noteInfo.getNoteId(), localMember);
                            dbPresenter.updateMemberName(localMember.getId(), localMember.getName());
                        }
                    }

                    getSelfMember().setOnline(false);
                }

            }
            noteInfo.setStatus(2);
            if (dbPresenter != null) {
                dbPresenter.updateStatus(2, noteInfo.getNoteId());
            }
        }

        /**
         * Returns an empty map for null or empty input. When ids repeat, the later sentence wins.
         */
        private ArrayMap<String, Sentence> buildSentenceMap(List<Sentence> sentences) {
            ArrayMap<String, Sentence> sentenceMap = new ArrayMap<>();
            if (!CollectionUtil.isEmpty(sentences)) {
                for (Sentence sentence : sentences) {
                    sentenceMap.put(sentence.getSentenceId(), sentence);
                }
            }
            return sentenceMap;
        }

        /**
         * Refreshes the time offset, start time, title and host, and sets phase 4. Status is not
         * changed here.
         */
        private void applyRequestResult(RequestResult requestResult) {
            RequestResult.DataBean data = requestResult.getData();
            noteInfo.setTimeDiff(System.currentTimeMillis() - data.getServerTime());
            noteInfo.setStartTime(data.getStartTime());
            NoteUtils.setTimeDiff(noteInfo.getTimeDiff());
            noteInfo.setCurrentUserId(NoteUtils.getUserId());
            noteInfo.setTitle(data.getTitle());
            noteInfo.setHostId(data.getHostId());

            if (dbPresenter != null) {
                dbPresenter.updateTitle(data.getTitle(), noteInfo.getNoteId());
            }

            noteInfo.setPhase(4);
        }

    }

    /**
     * Voice print assignments are stored first. A note whose status is not 1 finishes locally.
     * Type 1 notes ask the server and finish only on a good reply. Other types finish locally.
     */
    class FinishNoteRunner implements Runnable {

        List<VoicePrintItem> voicePrintItems;

        public FinishNoteRunner(List<VoicePrintItem> voicePrintItems) {
            this.voicePrintItems = voicePrintItems;
        }

        @Override
        public void run() {
            if (isVoicePrintMode()) {
                synchronized (NoteInfo.class) {
                    buildVoicePrintSentences(voicePrintItems);
                }
            }

            if (noteInfo.getStatus() != 1) {
                if (dbPresenter != null) {
                    noteInfo.setActive(false);
                    dbPresenter.updateActive(noteInfo.getNoteId(), false);
                }
                callback.onNoteFinished(noteInfo);
                return;
            }

            // The self member must exist, because its name is read without a check.
            if (noteInfo.getType() == 1) {
                String userName = noteInfo.getMembers().get(NoteUtils.getUserId()).getName();
                RequestParam param = new RequestParam(NoteUtils.getUserId(), userName);
                param.setNoteId(noteInfo.getNoteId());

                APIWrapper.sendRequestAlt(param).subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String errorMessage) {
                        ThemeStatLogger.logIfBetween1280And1536(1285, "request fail : " + code);
                        // On failure -7 is reported, the note stays active and onNoteFinished is
                        // not called.
                        callback.onError(-7);
                    }

                    @Override
                    public void onSuc(ResponseBody result) {
                        try {
                            String resultJson = Base64Encoder.B64Decode(result.string(), "UTF-8");

                            Gson parser = new Gson();
                            RequestResult requestResult = parser.fromJson(resultJson, RequestResult.class);

                            if (handleFinishResult(requestResult)) {
                                if (dbPresenter != null) {
                                    noteInfo.setActive(false);
                                    dbPresenter.updateActive(noteInfo.getNoteId(), false);
                                }
                                callback.onNoteFinished(noteInfo);
                            }

                        } catch (Exception e) {
                            ThemeStatLogger.logIfBetween1280And1536(1285, e.getMessage());
                            callback.onError(-7);
                            e.printStackTrace();
                        }
                    }
                });

                return;
            }

            if (dbPresenter != null) {
                noteInfo.setActive(false);
                dbPresenter.updateActive(noteInfo.getNoteId(), false);
            }
            callback.onNoteFinished(noteInfo);
        }

        /**
         * Reply status 0 is required. The member count is added to statistic 50186. The server's
         * status, start time and title are applied, and the status is saved to the database.
         */
        private boolean handleFinishResult(RequestResult requestResult) {
            if (requestResult.getStatus() != 0) {
                ThemeStatLogger.logIfBetween1280And1536(1285, "status error : " + requestResult.getStatus());
                callback.onError(-7);
                return false;
            }

            if (!CollectionUtil.isEmpty(requestResult.getData().getMembers())) {
                StatisticsManager2.getInstance().addValue(
                        50186,
                        requestResult.getData().getMembers().size());
            }

            RequestResult.DataBean data = requestResult.getData();
            synchronized (NoteInfo.class) {
                noteInfo.setStatus(data.getMeetingStatus());
                noteInfo.setStartTime(data.getStartTime());
                noteInfo.setTitle(data.getTitle());
                if (dbPresenter != null) {
                    dbPresenter.updateStatus(data.getMeetingStatus(), noteInfo.getNoteId());
                }
            }

            return true;
        }
    }

    /**
     * Stops polling and quits the meeting thread. On API 18 and later quitSafely lets messages
     * that are already due finish; quit drops pending ones. The handler is then nulled, so methods
     * that post unconditionally must not be called afterwards.
     */
    @Override
    public void destroy() {
        if (pollingTask != null) {
            pollingTask.stop();
        }

        HandlerThread thread = ((HandlerThread) handler.getLooper().getThread());
        if (RomUtil.isSdkAtLeast18()) {
            thread.quitSafely();
        } else {
            thread.quit();
        }

        taskExecutor = null;
        pollingTask = null;

        handler = null;
    }

    /**
     * Empty items outside voice print mode are ignored. Empty items on a finished note rebuild all
     * groups and report onNotePaused. Empty items on an unfinished note fall through to the
     * general path, where no sentences are built and only the last group is regrouped.
     */
    public void onVoicePrintItems(final List<VoicePrintItem> voicePrintItems,
                                  final boolean isNoteFinished) {
        if (CollectionUtil.isEmpty(voicePrintItems)) {
            if (!isVoicePrintMode()) {
                return;
            }

            if (isNoteFinished) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (NoteInfo.class) {
                                noteInfo.setVoicePrintGroups(null);
                                groupVoicePrintSentences();
                            }
                            callback.onNotePaused(noteInfo);
                        }
                    });
                }
                return;
            }
        }

        // The general path builds speaker mappings, queues them for the poll, regroups only the
        // last group or fully rebuilds on finish, and then notifies.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (NoteInfo.class) {
                    List<VoicePrintSentence> voicePrintSentences = buildVoicePrintSentences(voicePrintItems);

                    if (voicePrintSentences != null) {
                        pendingVoicePrintSentences.addAll(voicePrintSentences);
                    }

                    if (!isNoteFinished) {
                        regroupLastGroup();
                    } else {
                        /**
                         * Clear all the groups.
                         */
                        noteInfo.setVoicePrintGroups(null);
                        groupVoicePrintSentences();
                    }
                }

                if (!isNoteFinished) {
                    notifyGroups(noteInfo.getVoicePrintGroups());
                } else {
                    callback.onNotePaused(noteInfo);
                }
            }

            private void notifyGroups(List<VoicePrintGroup> sentenceGroups) {
                /**
                 * Hand a shallow copy of the group list to the callback.
                 */
                ArrayList<VoicePrintGroup> groups = new ArrayList<>(sentenceGroups);
                callback.onVoicePrintGroupsChanged(groups);
            }
        });

    }

    /**
     * Does nothing without a note, without a self member or with an empty id. The id and content
     * are copied now, so later changes to the sentence object are not seen.
     */
    public void updateSentence(final Sentence sentence) {
        if (noteInfo == null || getSelfMember() == null) {
            return;
        }

        final String id = sentence.getSentenceId();
        final String content = sentence.getContent();

        if (TextUtils.isEmpty(id)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                String userId = noteInfo.getCurrentUserId();
                ArrayMap<String, Sentence> sentenceMap = null;

                // Only the current user's map and the merge-result map can be edited; any other
                // selected member is ignored. The content is changed in place and saved under that
                // user id.
                if (NoteUtils.getUserId().equals(userId)) {
                    sentenceMap = getSelfMember().getSentenceMap();
                } else if (NoteUtils.getMergeResultTag().equals(userId)) {
                    sentenceMap = noteInfo.getMembers().get(userId).getSentenceMap();
                }

                if (sentenceMap == null || sentenceMap.size() == 0) {
                    return;
                }

                Sentence sentenceToModify = sentenceMap.get(id);

                if (sentenceToModify != null) {
                    synchronized (NoteInfo.class) {
                        sentenceToModify.setContent(content);

                        if (dbPresenter != null) {
                            dbPresenter.updateSentence(sentenceToModify, noteInfo.getNoteId(), userId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Outside voice print mode the pause is reported at once. In voice print mode onNotePaused
     * comes from onVoicePrintItems when the note is finished.
     */
    public void pause() {
        if (!isVoicePrintMode()) {
            callback.onNotePaused(noteInfo);
        }
    }

    /**
     * False if there is no db presenter. Otherwise whether a note with this id is stored.
     */
    public boolean isNoteStored(String key) {
        return dbPresenter != null ? dbPresenter.hasNote(key) : false;
    }
}
