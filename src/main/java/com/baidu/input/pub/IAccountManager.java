package com.baidu.input.pub;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IAccountManager {

    boolean isLogin();

    boolean logout();

    String getUsername();

    String getBduss();

    String getEncryptedBduss();

    String getEncryptedUid();

    String getUid();

    void validateLogin(SapiCallBack<SapiResponse> callback);

    void clearLoginInfo();

    IReactiveCall<ResponseBody> postMultipart(Map<String, String> params, List<String> names,
                                              List<String> filenames, List<byte[]> bytes);

    IReactiveCall<ResponseBody> uploadBytes(String mediaType, String url, byte[] bytes);

    IReactiveCall<ResponseBody> postArrays(String[] names, String[] filenames, byte[][] bytes);

    IReactiveCall<ResponseBody> postArraysNamed(String[] name, String[] filename, byte[][] content);

    IReactiveCall<ResponseBody> requestWithKey(String name, String filename, byte[] content);

    String toUtf8String(byte[] array);

    IReactiveCall<ResponseBody> uploadFiles(String type, File image, File voice);

    IReactiveCall<ResponseBody> getWithToken(String type);

    IReactiveCall<ResponseBody> uploadWithToken(String type, File voice);
}
