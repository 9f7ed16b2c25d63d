/*
 * Runs a cloud request for a strategy. doRequest builds a CloudSetting from the strategy, decides
 * whether the server is needed, and then either connects at once or posts a delayed connect to the
 * main thread. connect hands the work to CloudInputReq, whose listener is this object, so replies
 * come back through toUI. toUI moves the cloud state (1 requesting, 2 result delivered, -1 failed,
 * 0 cancelled or idle) and calls strategy.notifyResult. State is kept in Global.cloudState only
 * for NORMAL mode.
 */
package com.baidu.input.ime.cloudinput.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.whitelist.CloudWhiteList;
import com.baidu.input.ime.cloudinput.whitelist.SugWhiteList;
import com.baidu.input.ime.corethread.CoreThread;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

public class CloudRequester implements INetListener {

  protected AbsCloudStrategy strategy;
  protected CloudSetting cloudSetting;
  protected CloudInfo cloudInfo;
  protected CloudInputReq inputReq = new CloudInputReq(this);
  public static boolean cloudInputEnabled = true;//默认开启
  public static boolean sugWhiteListEnabled = true;//默认开启
  /**
   * Start time of the last sent request, used to hold NORMAL-mode results back until 350 ms after
   * the start.
   */
  private long requestTime;
  private Handler handler;
  private CloudWhiteList cloudWhiteList;
  private SugWhiteList sugWhiteList;

  /**
   * 是否满足核心接口
   */
  public static boolean checkCoreInterface(final CoreThread.CloudOutput cloudOutput, final AbsCloudStrategy strategy, final int checkId, final InputBarState ibs) {
    CloudInfo cloudInfo = new CloudInfo();
    CloudSetting cloudSetting = new CloudSetting();
    cloudSetting.setCloudMode(strategy.getCloudMode());
    cloudSetting.setTriggerLevel(strategy.getMode());

    cloudSetting.requsetType = strategy.getStrategyId();
    String core = strategy.buildText(ibs);
    if (!TextUtils.isEmpty(core)) {
      cloudSetting.setUnicode(core);
    }

    cloudSetting.setCheckId(checkId);
    cloudOutput.setRequestText(core);
    return CloudDataManager.getInstance().isCoreInterfaceSatisfy(cloudOutput.getRequestData(), cloudSetting, cloudInfo);
  }

  public final void request(final AbsCloudStrategy strategy) {
    CoreThread.CloudOutput co = null;
    InputBarState ibs = Global.imeService.inputEventHandler.getInputBarState();
    doRequest(strategy, co, ibs);
  }

  public final void requestWithOutput(final AbsCloudStrategy strategy, final CoreThread.CloudOutput cloudOutput) {
    InputBarState ibs = Global.imeService.inputEventHandler.getInputBarState();
    doRequest(strategy, cloudOutput, ibs);
  }

  private final void doRequest(final AbsCloudStrategy strategy, CoreThread.CloudOutput cloudOutput, InputBarState ibs) {
    // When option flag 2439 is off, nothing happens, including no state change.
    if (Global.option.getFlag(2439)) {
      if (Global.cloudCoreString == null) {
        Global.cloudCoreString = new CoreString();
      }
      String core = null;
      this.strategy = strategy;
      this.cloudInfo = new CloudInfo();
      this.cloudSetting = new CloudSetting();
      this.cloudSetting.setCloudMode(strategy.getCloudMode());
      this.cloudSetting.setTriggerLevel(strategy.getMode());

      this.cloudSetting.requsetType = strategy.getStrategyId();
      // A supplied output provides the text and passes it to strategy.onInput; without one, the
      // strategy builds text from the input bar.
      if (cloudOutput != null) {
        core = cloudOutput.getRequestText();
        strategy.onInput(core);
      } else {
        core = strategy.buildText(ibs);
      }
      if (core != null) {
        this.cloudSetting.setUnicode(core);
      }
      // The check id is the current shared sequence, tying this setting to the request that is
      // about to be sent.
      this.cloudSetting.setCheckId(CloudInputReq.getRequestSeq());
      // The server check runs only without a supplied output. When no server call is needed,
      // finishRequest(true) cancels and the state becomes 0.
      if (cloudOutput == null && !CloudDataManager.getInstance().needConnectServer(this.cloudSetting, this.cloudInfo)) {
        this.finishRequest(true);
      } else {
        // A skipping strategy leaves everything untouched and nothing is sent.
        if (!strategy.shouldSkip()) {
          CloudDataManager.getInstance().setCloudMode(cloudSetting.getCloudMode());
          if (cloudOutput != null && cloudOutput.getRequestData() != null) {
            CloudDataManager.getInstance().setReqData(cloudOutput.getRequestData());
          }
          strategy.prepareRequest();
          this.setCloudState((byte) 1);
          this.strategy.handleState((byte) 1);
          this.requestTime = System.currentTimeMillis();
          if (strategy.getDelayTime() == 0) {
            this.connect();
          } else {
            this.setCloudState((byte) 1);
            final Message message = Message.obtain();
            // The handler is created once on the main looper, so a delayed connect always runs on
            // the main thread whatever thread called request.
            if (this.handler == null) {
              //here make sure 未来所有从后台线程发来的消息都在主线程的消息队列
              this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                  CloudRequester.this.connect();
                }
              };
            }
            this.handler.sendMessageDelayed(message, strategy.getDelayTime());
          }
        }
      }
    }
  }

  private void connect() {
    // Without request data, nothing is sent: the strategy is notified at once and the state drops
    // to 0.
    if (CloudDataManager.getInstance().getCloudRequsetData() != null) {
      this.inputReq.startRequest(this.strategy.getCloudMode(), this.cloudSetting.requsetType);
    } else {
      this.strategy.notifyResult();
      this.setCloudState((byte) 0);
    }
  }

  @Override
  public void toUI(final int id, final String[] msgs) {
    // cloud connect error
    if (msgs == null && Global.networkType != 0) {
      ActionLogger.getInstance().addCount(222);
    }

    // Clears an earlier failure state before the branches below decide the new one.
    if (getCloudState() == -1) {
      this.setCloudState((byte) 1);
    }
    this.inputReq.setPending(false);
    if (this.strategy != null) {
      // A reply for a superseded request is treated as a failure.
      if (!this.inputReq.isCurrentRequest()) {
        this.strategy.handleState((byte) -1);
        this.setCloudState((byte) -1);
        this.strategy.notifyResult();
      } else {
        if (msgs == null || this.strategy.getResults() == null) {
          this.strategy.handleState((byte) -1);
          this.setCloudState((byte) -1);
          this.strategy.notifyResult();
        } else {
          // NORMAL results are held until 350 ms after requestTime: a reply after 120 ms waits 230
          // ms, a reply after 500 ms waits 0. The runnable drops the result if the sequence
          // changed or the state became 0 in the meantime.
          if (this.cloudSetting.getCloudMode() == CloudSetting.NET_TYPE_NORMAL) {
            if (getCloudState() == 0) {
              return;
            }
            long delayTime = 350 - (System.currentTimeMillis() - this.requestTime);
            if (delayTime < 0) {
              delayTime = 0;
            }
            final int currentRequestSeq = this.inputReq.getRequestId();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

              @Override
              public void run() {
                // If the sequence changed meanwhile, a newer request is in flight and this result
                // is not delivered.
                if (CloudInputReq.getRequestSeq() == currentRequestSeq) {
                  if (getCloudState() == 0) {
                    return;
                  }

                  CloudRequester.this.strategy.handleState((byte) 2);

                  CloudRequester.this.inputReq.saveRequestId();
                  CloudRequester.this.setCloudState((byte) 2);
                  CloudRequester.this.strategy.notifyResult();
                }
              }
            }, delayTime);
          } else {
            // Other modes deliver the result immediately.
            this.inputReq.saveRequestId();
            this.setCloudState((byte) 2);
            this.strategy.notifyResult();
          }
        }
      }
    } else {
      this.setCloudState((byte) -1);
    }
    // The input bar is refreshed on every callback except the early return above, even while a
    // delayed NORMAL delivery is still waiting.
    Global.imeService.inputEventHandler.refreshInputBar();
  }

  /**
   * With cancel, the strategy and the global state move to 0. The pending flag is cleared in every
   * case.
   */
  public final void finishRequest(boolean cancel) {
    if (cancel) {
      if (this.strategy != null) {
        this.strategy.handleState((byte) 0);
      }
      this.setCloudState((byte) 0);
    }
    if (this.inputReq != null) {
      this.inputReq.setPending(false);
    }
  }

  public static byte getCloudState() {
    return Global.cloudState;
  }

  public void setCloudState(byte state) {
    // Before any request, cloudSetting is null, so the stored state is 0. The side effects below
    // still follow the requested state, not the stored one: 1 sets the core string index to -17, 0
    // and -1 clear its value, and 2 changes nothing.
    if(cloudSetting != null && cloudSetting.getCloudMode() == CloudSetting.NET_TYPE_NORMAL) {
        Global.cloudState = state;
    } else {//其他模式直接置为0
      Global.cloudState = 0;
    }
    switch (state) {
      case 1:
        if (Global.cloudCoreString != null) {
          Global.cloudCoreString.index = -17;
        }
        break;
      case 0:
      case -1:
        if (Global.cloudCoreString != null) {
          Global.cloudCoreString.value = null;
        }
        break;
      default:
    }
  }

  public void setActive(boolean active) {
    setCloudState(active ? (byte) 1 : (byte) 0);
  }

  public static boolean isCloudInputOn() {
    // Needs a non-zero network type. Level 3 also requires network type 3, level 1 also rejects
    // network type 2 and the lowest net level, and any other level accepts any network.
    return Global.networkType != 0 && (ImePref.key43Level == 3 ? Global.networkType == 3 : (ImePref.key43Level != 1 ? true : Global.networkType != 2 && !Global.isLowestNetLevel));
  }

  public static boolean isValidLevel(int level) {
    // Accepts 2 to 40 inclusive.
    return level > 1 && level <= 40;
  }

  /**
   * No selection counts as not English; a selection starting with the checked character counts as
   * English.
   */
  public static boolean isNotEnglish(ListState listState) {
    String str = listState.getSelectedItem();
    if (str == null) {
      return true;
    }
    char firstChar = str.charAt(0);
    return (firstChar != '\u82f1');
  }

  public static boolean isCloudAllowed(Context context, int triggleLevel) {
    // Any non-zero level up to 40, negatives included, passes. Level 1 first refreshes the network
    // state, then the same test as isCloudInputOn applies.
    if (triggleLevel != 0 && triggleLevel <= 40) {
      if (triggleLevel == 1) {
        NetworkStateUtils.refreshNetworkState(context);
        NetworkStateUtils.updateNetworkStateQuick(context);
      }


      return Global.networkType != 0 && (ImePref.key43Level == 3 ? Global.networkType == 3 : (ImePref.key43Level != 1 ? true : Global.networkType != 2 && !Global.isLowestNetLevel));
    }

    return false;
  }

  public CloudWhiteList getCloudWhiteList() {
    if (cloudWhiteList == null) {
      cloudWhiteList = new CloudWhiteList();
    }
    return cloudWhiteList;
  }

  /**
   * The cloud whitelist is what the update commands manage: its download and version check.
   */
  public CloudWhiteList getCloudManager() {
    return getCloudWhiteList();
  }

  public SugWhiteList getSugWhiteList() {
    if (sugWhiteList == null) {
      sugWhiteList = new SugWhiteList();
    }
    return sugWhiteList;
  }
  public boolean isSugWhiteListed(){
    // False when getSugWhiteList has never created the list, or when the enable switch is off.
    return sugWhiteListEnabled && sugWhiteList!=null ? sugWhiteList.isSugAvailable():false;
  }
  public static boolean isCloudEnabled() {
    return cloudInputEnabled && ImePref.key43Level > 0;
  }

  public static boolean isCloudAvailable() {
    return isCloudEnabled() && isCloudInputOn();
  }

  public boolean isAvailable() {
    return isCloudAvailable();
  }

  public boolean isRequesting() {
    // Only state 1 counts. Modes other than NORMAL always store 0, so this is false for them.
    return getCloudState() == 1;
  }
}
