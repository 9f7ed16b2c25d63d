/*
 * Builds and sends one cloud-input request through the inherited link handler, either as a
 * 12-byte-header binary packet sent to port 4040 in a datagram or as an octet-stream request body.
 * Both forms carry the bytes that CloudDataManager.getCloudRequsetData returns. Reply bytes from
 * either path go to CloudDataManager.parseOutput, and a successful parse calls the listener's
 * toUI. The static requestSeq is shared by every instance; requestId and savedRequestId are
 * compared with it so that callers can tell whether a reply belongs to the newest request and
 * whether it was already delivered.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.ActionLogger;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.net.InetAddress;

public final class CloudInputReq extends AbsLinkHandler {
  /**
   * Shared by all instances; raised by incrementRequestSeq or set directly, and compared against
   * requestId in isCurrentRequest and isStale.
   */
  private static int requestSeq = 0;
  /**
   * Written big-endian into bytes 2 to 5 of every datagram header.
   */
  private static int sessionId = 0;
  /**
   * The requestSeq value seen by the last startRequest that got past the duplicate check, so an
   * unchanged sequence can be recognised.
   */
  private int lastRequestSeq;
  private int cloudMode;
  private boolean pending;
  private int requestId;
  private int savedRequestId;
  private int cloudRequestType;

  public CloudInputReq(INetListener iNetListener) {
    super(iNetListener);
    // This value is what notifyUi passes back as the id argument of the listener's toUI.
    requestType = 36;
    firstAttempt = false;
    setPending(false);
    timeout = 2000;
  }

  @Override
  protected boolean shouldAppendDeviceInfo() {
    return false;
  }

  public void startRequest(int cloudMode, int requestType) {
    this.cloudMode = cloudMode;
    // Drops a repeat start: when requestSeq has not moved since the last send, the start type is
    // normal and the mode is SUG or NORMAL, nothing is sent and pending stays as it was. Other
    // modes or start types always resend.
    if (lastRequestSeq == requestSeq && requestType == CloudSetting.START_TYPE_NORMAL && (cloudMode == CloudSetting.NET_TYPE_SUG || cloudMode == CloudSetting.NET_TYPE_NORMAL)) {
      return;
    }

    lastRequestSeq = requestSeq;
    this.cloudRequestType = requestType;
    setPending(true);
    // The flag is decided in order: network type 3 sets it, other types set it only without a
    // proxy host, and forceHttp clears it last, overriding both.
    if (Global.networkType == 3) {
      checkNetworkInterfaces = true;
    } else {
      checkNetworkInterfaces = Global.proxyHost == null;
    }
    if (Global.forceHttp) {
      checkNetworkInterfaces = false;
    }
    // The URL is only replaced when the flag ends false; SUG, CARD and SEARCH modes use one uri
    // entry and every other mode uses another.
    if (!checkNetworkInterfaces) {
      StringBuilder sb = new StringBuilder();
      if (cloudMode == CloudSetting.NET_TYPE_SUG || cloudMode == CloudSetting.NET_TYPE_CARD || cloudMode == CloudSetting.NET_TYPE_SEARCH) {
        sb.append(StrGroup.uriList[19]);
      } else {
        sb.append(StrGroup.uriList[1]);
      }
      url = sb.toString();
    }
    ActionLogger.getInstance().addCount(220);
    connect();
  }

  public final void setPending(boolean pending) {
    this.pending = pending;
  }

  @Override
  protected void handleResponse(byte[] respData) throws Exception {
    if (respData != null) {
      if (CloudDataManager.getInstance().parseOutput(respData, this)) {
        this.notifyUi();
      }
    }
  }

  public void notifyUi() {
    listener.toUI(requestType, new String[0]);
  }

  /**
   * XORs the bytes into four lanes by position modulo 4 and packs lane 0 into the top byte, then
   * lanes 1, 2 and 3 downwards. Example {1,2,3,4,5}: lane 0 is 1^5=4, lanes 1 to 3 are 2, 3 and 4,
   * giving 0x04020304. Empty input returns 0.
   */
  private int calcChecksum(byte[] data1) {
    int rt = 0;
    byte _a = 0;
    byte _b = 0;
    byte _c = 0;
    byte _d = 0;
    int dataLenth = data1.length;
    if (dataLenth > 0) {
      for (int i = 0; i < dataLenth; i += 4) {
        _d ^= data1[i];
        // These breaks stop the last, partial group of fewer than four bytes from reading past the
        // end.
        if ((i + 1) == dataLenth) {
          break;
        }
        _c ^= data1[i + 1];
        if ((i + 2) == dataLenth) {
          break;
        }
        _b ^= data1[i + 2];
        if ((i + 3) == dataLenth) {
          break;
        }
        _a ^= data1[i + 3];
      }
      rt = (_b & 0xff) << 8;
      rt += (_c & 0xff) << 16;
      rt += (_d & 0xff) << 24;
      rt += (_a & 0xff);
    }
    return rt;
  }

  @Override
  protected void onUdpResponse(byte[] respData) {
    if (listener == null) return;
    if (respData != null && respData.length >= 12) {
      // The reply uses the same 12-byte header as getUdpPayload, with the data length big-endian
      // in bytes 10 and 11. A length longer than the bytes that follow the header makes the reply
      // be ignored.
      int dataLength = (((respData[10] & 0xff) << 8) + ((respData[11]) & 0xff));
      if (dataLength > respData.length - 12) {
        return;
      }
      byte[] result = new byte[dataLength];
      System.arraycopy(respData, 12, result, 0, dataLength);

      // 解析云输入返回结果
      if (CloudDataManager.getInstance().parseOutput(result, this)) {
        this.notifyUi();
      }
    }
  }

  @Override
  protected byte[] getUdpPayload() {
    byte[] packageData = null;
    // Null request data leaves the payload null, and buildUdpPacket then returns no packet.
    byte[] iv = CloudDataManager.getInstance().getCloudRequsetData();

    if (iv != null) {
      int chksum = calcChecksum(iv);
      int iv_len = iv.length;
      // 1b协议版本号,1b请求类型，4b sessionId，4b校验和，2b长度， Data

      int uMaxByte = 4196;
      // 超过此长度的报文丢弃
      int data_len = iv_len + 1 + 1 + 4 + 4 + 2;

      // Header plus data must stay under 4196 bytes. For example, 100 data bytes give a 112-byte
      // packet, while 4184 or more data bytes give a null payload, so the two-byte length field
      // never overflows.
      if (data_len < uMaxByte) {
        packageData = new byte[data_len];

        // 1b协议版本号
        packageData[0] = 0x03;

        // 1b请求类型、响应类型等
        packageData[1] = 0x01;

        // 4b sessionId
        packageData[2] = (byte) (sessionId >> 24 & 0xFF);
        packageData[3] = (byte) (sessionId >> 16 & 0xFF);
        packageData[4] = (byte) (sessionId >> 8 & 0xFF);
        packageData[5] = (byte) (sessionId & 0xFF);

        // 4B校验和
        packageData[6] = (byte) (chksum >> 24 & 0xFF);
        packageData[7] = (byte) (chksum >> 16 & 0xFF);
        packageData[8] = (byte) (chksum >> 8 & 0xFF);
        packageData[9] = (byte) (chksum & 0xFF);

        // 2B数据部分长度
        packageData[10] = (byte) (iv_len >> 8 & 0xFF);
        packageData[11] = (byte) (iv_len & 0xFF);
        // 数据内容
        System.arraycopy(iv, 0, packageData, 12, iv_len);
      }
    }
    return packageData;
  }

  @Override
  protected java.net.DatagramPacket buildUdpPacket(byte[] payload) {
    java.net.DatagramPacket packet = null;
    if (payload != null) {
      try {
        InetAddress dAddr;
        // The host is picked by cloud mode: SUG, CARD and SEARCH share one host, AI reply has its
        // own, and all other modes use a third. A lookup failure returns null rather than
        // throwing.
        if (cloudMode == CloudSetting.NET_TYPE_SUG || cloudMode == CloudSetting.NET_TYPE_CARD || cloudMode == CloudSetting.NET_TYPE_SEARCH) {
          dAddr = InetAddress.getByName(StrGroup.uriList[20]);
        } else if (cloudMode == CloudSetting.NET_TYPE_AI_REPLY) {
          dAddr = InetAddress.getByName(StrGroup.uriList[24]);
        } else {
          dAddr = InetAddress.getByName(StrGroup.uriList[2]);
        }
        packet = new java.net.DatagramPacket(payload, payload.length, dAddr, 4040);
      } catch (Exception localException) {
        packet = null;
      }
    }
    return packet;
  }

  @Override
  protected byte[] getRequestBody() {
    // Sets the content type as a side effect before returning the same bytes that the datagram
    // path frames.
    contentType = "application/octet-stream";
    return CloudDataManager.getInstance().getCloudRequsetData();
  }

  public int getRequestType() {
    return cloudRequestType;
  }

  public int getCloudMode() {
    return cloudMode;
  }

  /**
   * 记录此次云请求的ID
   */
  public void setRequestId(int id) {
    this.requestId = id;
  }

  public int getRequestId() {
    return requestId;
  }

  /**
   * 每次新的云请求时将序列号加一
   */
  public static void incrementRequestSeq() {
    int num = nextSeq(CloudInputReq.requestSeq);
    CloudInputReq.requestSeq = num;
  }

  public static void setRequestSeq(int num) {
    CloudInputReq.requestSeq = num;
  }

  /**
   * Wraps before overflow, so nextSeq(Integer.MAX_VALUE) returns 1 and 0 is never produced;
   * nextSeq(5) returns 6.
   */
  public static int nextSeq(int num) {
    if (num == Integer.MAX_VALUE) {
      num = 0;
    }
    return ++num;
  }

  public static int getRequestSeq() {
    return CloudInputReq.requestSeq;
  }

  /**
   * 检查此次请求是否为最新的请求
   */
  protected boolean isCurrentRequest() {
    // Compares the shared sequence with the id stored by setRequestId.
    return (CloudInputReq.requestSeq == requestId);
  }

  /**
   * 记录状态已转换的云请求ID
   */
  public void saveRequestId() {
    savedRequestId = requestId;
  }

  /**
   * 判断状态是否已经转换过(即在等待延迟时又发起了新的请求）
   */
  public boolean isStale() {
    // True when a newer sequence has replaced this request, or when the current sequence was
    // already recorded by saveRequestId. For example, with requestSeq 7, requestId 7 and
    // savedRequestId 7 the result is true; with savedRequestId 6 it is false.
    return !isCurrentRequest() || CloudInputReq.requestSeq == savedRequestId;
  }
}
