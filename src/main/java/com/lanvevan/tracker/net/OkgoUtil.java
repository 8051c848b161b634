/*
 * Sends GET and multipart POST requests through OkGo and passes the raw string replies to a
 * caller-supplied OnStringCallback. Each request method casts its listener to OnStringCallback and
 * stores it in one shared field. The anonymous completion callbacks read that field only when they
 * fire, so a reply reaches whichever listener was stored last. GET replies are first logged in
 * chunks and checked for session-error codes, and those codes send the user to LoginActivity
 * instead of reaching the listener. Requests started through loadData carry a tag that cancelByTag
 * can later cancel.
 */
package com.lanvevan.tracker.net;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OkgoUtil {
	/**
	 * Overwritten by every loadData and sendPostPhotoRequest call; a listener that does not
	 * implement OnStringCallback throws ClassCastException at the cast.
	 */
	private OnStringCallback mOnStringCallback=null;

	/**
	 * 拉取最新数据
	 * 
	 * @param listener
	 * @param params
	 */
	public void loadData(Object listener, final HttpPackageParams params) {
		// The listener doubles as the cancel tag, so cancelByTag(listener) drops every request
		// that listener started.
		loadData(listener, listener, params);
	}

	/**
	 * 加载数据，设置tag
	 * 
	 * @param listener
	 * @param params
	 */
	public void loadData(Object listener, Object tag, final HttpPackageParams params) {		
		mOnStringCallback = (OnStringCallback) listener;
		OkGo.<String>get(params.getUrlFull())
				.tag(tag)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String serverMessage, Call call, Response response) {
						
						// Replies from Constants.Urls.urlGoogleAddress skip the logging below;
						// every other reply is logged.
						if(!params.getUrl().equals(Constants.Urls.urlGoogleAddress)) {
							//打印返回信息
							int SplitNum = 3000;
							// Log output is split into 3000-character pieces: for a 7500-character
							// reply the loop logs 0–3000 and 3000–6000, then the tail line logs
							// from 6000 onward; a 6000-character reply ends with an empty tail.
							int ServerMsgCount = serverMessage.length() / SplitNum;
							for (int i=0; i<ServerMsgCount; i++) {
								LogUtil.e("接口:" + params.getUrl() + "返回结果package\n" + i + ":" + serverMessage.substring( i * SplitNum,  i * SplitNum + SplitNum ) );
							}
							LogUtil.e("接口:" + params.getUrl() + "返回结果\n" + ServerMsgCount + ":" + serverMessage.substring( ServerMsgCount * SplitNum));
						}
						int errorCode  =  HttpUtils.getResultByJson(serverMessage);
						// Login-timeout, not-logged-in and password-changed codes never reach the
						// listener, and if GpsApplication.mTopContext is null the reply is dropped
						// with no callback at all.
						if (errorCode==Constants.NetCode.LOGIN_TIMEOUT|| errorCode==Constants.NetCode.NOT_LOGIN_YET||errorCode==Constants.NetCode.PWD_CHANGED){
							if (GpsApplication.mTopContext!=null){
								// When the login screen is already on top, only the other
								// activities are finished; otherwise the login screen is opened
								// with SessionidError set and the code's message is toasted.
								if(GpsApplication.mTopContext.getClass()==LoginActivity.class){
									GpsApplication.getInstance().FinishActivityWithout(LoginActivity.class);
								} else {
									Intent intent = new  Intent(GpsApplication.mTopContext, LoginActivity.class);
									intent.putExtra("SessionidError", true);
									GpsApplication.mTopContext.startActivity(intent);
									String errorStr = ErrorUtil.getStrByCode(errorCode, GpsApplication.mTopContext);
									Toast.makeText(GpsApplication.mTopContext, errorStr, Toast.LENGTH_SHORT).show();
								}
							}
						}
						else {
							if (mOnStringCallback!=null){
								mOnStringCallback.onResponse(serverMessage,call,response, params);
							}
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						Log.e("OkgoUtil",
								String.format("######接口%s异常，Exception=%s, message=%s, response=%s", params.getUrl(), e, e.getMessage(), response));
						if (mOnStringCallback!=null){
							mOnStringCallback.onError(call,response,e, params);
						}
					}
				});

	}

	public void cancelByTag(Object tag) {
		OkGo.getInstance().cancelTag(tag);
	}

	/**
	 * 发送一张图片
	 *
	 * @param listener
	 * @param imageFile
	 * @param params
	 * @param keyName
	 */
	public void sendPostPhotoRequest(Object listener, File imageFile,
									 final HttpPackageParams params, String keyName) {
		// A missing file ends the call silently: no request is sent and no listener callback ever
		// fires.
		if (!imageFile.exists()) {
			return;
		}
		mOnStringCallback = (OnStringCallback) listener;

		List<File> files = new ArrayList<File>();
		files.add(imageFile);

		// No tag is set here, so cancelByTag cannot cancel uploads, and the reply skips the
		// logging and session-error checks that loadData applies.
		OkGo.<String>post(params.getUrlFull())
				.addFileParams(keyName, files)
				.params(params.getParams())
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String serverMessage, Call call, Response response) {
						if (mOnStringCallback!=null){
							mOnStringCallback.onResponse(serverMessage,call,response, params);
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (mOnStringCallback!=null){
							mOnStringCallback.onError(call,response,e, params);
						}
					}
				});

	}

	public void checkLoginCookie() {

	}

}
