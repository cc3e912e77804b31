/*
 * Opens a RongIM private chat with the customer-service id stored in the string resources,
 * connecting first with the given token if this process has not connected yet. getInstance lazily
 * creates one shared instance, whose constructor calls RongIM.init. On every call, getInstance
 * also tries to swap the default extension module for MyExtensionModule. initService is the entry
 * point. The static isConnect flag is set only in the connect success callback, so later calls
 * skip connecting and open the chat directly. Failures are not shown in Java; they go to the JS
 * side as a JSON callBack whose result is RongCloudError.
 */
package com.jalrerio.utils.RongCloud;

import android.util.Log;

import com.galtario.game.yycsmj.R;
import com.jalrerio.utils.BoxUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class RongCloudCustomerService {

    static RongCloudCustomerService instance = null;
    static boolean isConnect = false;

    public RongCloudCustomerService(){
        RongIM.init(AppActivity.getContext());
    }

    /**
     * The null check is not synchronized, so creation assumes calls from a single thread.
     * setMyExtensionModule runs on every call, not only when the instance is first created.
     */
    public static RongCloudCustomerService getInstance(){
        if(instance==null){
            instance = new RongCloudCustomerService();
        }
        instance.setMyExtensionModule();
        return instance;
    }

    public void initService(String apptoken){
        Log.d("yycsmj","initService-------token:"+apptoken);
        if(isConnect){
            startServiceView();
        }else {
            RongIM.connect(apptoken, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("yycsmj","connect-------onSuccess:"+s);
                    isConnect = true;
                    startServiceView();
                }

                // Sends for example {"result":"RongCloudError","msg":<error message>,"code":<error
                // value>} to the JS callBack; isConnect stays false, so the next initService tries
                // to connect again.
                @Override
                public void onError(final RongIMClient.ErrorCode errorCode) {
                    //错误码可在 RongIMClient.ErrorCode 中查看
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", "RongCloudError");
                        jsonObject.put("msg", errorCode.getMessage());
                        jsonObject.put("code", errorCode.getValue());
                        BoxUtils.callJsByExps("callBack", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Same reply shape as onError but with the fixed msg Token_Incorrect and no code
                // field, so the JS side must not rely on code being present.
                @Override
                public void onTokenIncorrect() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", "RongCloudError");
                        jsonObject.put("msg", "Token_Incorrect");
                        BoxUtils.callJsByExps("callBack", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Needs RongIM.init to have run, which the constructor does. The peer id comes from the
     * rongcloud_customerserver_id resource, and the conversation title is fixed.
     */
    public void startServiceView(){
        RongIM.getInstance().startConversation(AppActivity.getContext(), Conversation.ConversationType.PRIVATE,
                AppActivity.getActivity().getResources().getString(R.string.rongcloud_customerserver_id),"在线客服");
    }

    /**
     * Does nothing when the manager returns null or holds no DefaultExtensionModule. Only the
     * first match is unregistered, and a MyExtensionModule is registered only in that case.
     */
    public void setMyExtensionModule(){
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();

        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
            }
        }
    }
}
