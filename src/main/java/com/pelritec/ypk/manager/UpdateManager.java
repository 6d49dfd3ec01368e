/*
 * Fetches online parameters from the server, stores the Qiniu upload URL and token in the
 * "youpinku_pre" preferences, and acts on the update and notice modes in the response. checkUpdate
 * writes a default token, then the asynchronous callback reads three optional sections and calls
 * updateAccordingType before noticeAccordingType. Update modes drive the Umeng update agent, and
 * mode 3 may also call TokenListener.logout. Notices show at most once per process, guarded by a
 * global flag. Notice dialogs cast the context to Activity.
 */
package com.pelritec.ypk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.app.Constant;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.share.CXRGetOnlineParams;
import com.pelritec.ypk.utils.OtherUtils;
import com.pelritec.ypk.utils.SpUtils;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class UpdateManager {
    private Context mContext;

    private TokenListener mTokenListener;

    private SpUtils mSpUtils;

    public UpdateManager(Context context, TokenListener tokenListener) {
        mContext = context;
        mTokenListener = tokenListener;
        // The field is always null in a new instance, so each UpdateManager opens its own SpUtils.
        if (mSpUtils == null) {
            mSpUtils = new SpUtils(mContext, "youpinku_pre");
        }
    }

    public void checkUpdate() {
        // Writing the default first means a token exists even when the request fails or returns
        // none; a non-empty server token replaces it later.
        mSpUtils.setValue("qiniu_token", "YOUR_QINIU_UPLOAD_TOKEN");
        // The result arrives through the listener; onFailed does nothing, so a failed request
        // leaves the default token and shows no update or notice.
        CXRM.get().execute(new CXRGetOnlineParams(), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject jsonData) {
                //数据返回正常的对接
                if (jsonData != null) {
                    //七牛
                    JSONObject qnToken = jsonData.optJSONObject("qntoken");
                    // Without the section the stored URL and token stay as they are.
                    if (qnToken != null) {
                        String qnUrl = qnToken.optString("url");
                        // A slash is always appended, so a url of "abc" is stored as "abc/" and a
                        // missing url is stored as "/".
                        mSpUtils.setValue("qiniu_url", qnUrl + "/");
                        String qntoken = qnToken.optString("token", "");
                        // An empty token is skipped, keeping the value already stored.
                        if (qntoken.length() != 0) {
                            mSpUtils.setValue("qiniu_token", qntoken);
                        }
                    }

                    //通知
                    JSONObject notice = jsonData.optJSONObject("notice");
                    // A missing notice or update section reads as mode 0.
                    if (notice == null) notice = new JSONObject();
                    int type_notice = notice.optInt("mode");
                    final String info_notice = notice.optString("info");

                    //更新
                    JSONObject update = jsonData.optJSONObject("update");
                    if (update == null) update = new JSONObject();
                    int type_update = update.optInt("mode");
                    final String version = update.optString("version");
                    updateAccordingType(type_update, version);
                    noticeAccordingType(type_notice, info_notice, version);
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Returns null if the package lookup throws. A null versionName becomes the string "null"
     * because of the concatenation.
     */
    private String getVersionName() {
        String version_name = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            version_name = packageInfo.versionName + "";
        }catch (Exception e){
        }
        return version_name;
    }

    /**
     * Mode values outside 0 to 3 do nothing.
     */
    private void updateAccordingType(int type_update, String version){
        switch (type_update) {
            case 0:  //正常，不需要更新
                break;
            case 1:  //普通更新，不限于wifi
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.update(mContext);
                break;
            case 2:  //强制更新
                forceUpdate();
                break;
            case 3:  //强制更新并登出
                forceUpdateAndLogout(version);
                break;
        }
    }

    private void noticeAccordingType(int type_notice, final String info, String version){
        // The flag is set before the switch, so mode 0 or a skipped version-specific notice still
        // uses up the single notice for this process.
        if(!Constant.GlobalData.hasShowedNotice) {
            Constant.GlobalData.hasShowedNotice = true;
            switch (type_notice) {
                case 0:  //正常关闭消息通知
                    break;
                case 1:  //直接显示消息通知
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OtherUtils.alertDialog(mContext,null,null,"系统通知",info);
                        }
                    });
                    break;
                case 2:  //仅对指定版本显示消息通知
                    //当前版本与指定版本不同时不通知
                    if(!version.equals(getVersionName()) && !version.equals(getVersionName() + "-debug")){
                        break;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OtherUtils.alertDialog(mContext,null,null,"系统通知",info);
                        }
                    });
                    break;
            }
        }
    }

    private boolean isWifiConnected(Context context){
        ConnectivityManager connMgr =(ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi =connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns false when the device reports no Wi-Fi network info or Wi-Fi is not connected.
        return wifi != null && wifi.isConnected();
    }

    /**
     * The logout check is the reverse of the notice check: a server version of "2.1" logs out an
     * installed "2.0" but not "2.1" or "2.1-debug". The forced update runs in both cases.
     */
    private void forceUpdateAndLogout(String version){
        //版本与当前版本相同时不登出
        if(!version.equals(getVersionName()) && !version.equals(getVersionName()+"-debug")) {
            mTokenListener.logout();
        }
        forceUpdate();
    }

    private void forceUpdate(){
        // The dialog listener is registered after the update call, so it applies to the dialog
        // this update may show.
        if(isWifiConnected(mContext)){  //连上wifi时静默下载升级
            UmengUpdateAgent.silentUpdate(mContext);
        }else {  //如果没有连接wifi,就提示用户连接，但如果用户坚持不连接，就继续升级
            UmengUpdateAgent.forceUpdate(mContext);
        }
        /**按钮点击事件监听器**/
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener(){
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 5://点击"更新"的回调
                        if(!isWifiConnected(mContext)){
                            Toast.makeText(mContext,"没有连接上wifi,正在尝试更新...",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 6://点击"取消"的回调
                        App.getInstance().exit();  //如果发现更新中点了取消，就直接退出程序
                        break;
                }
            }
        });
    }

    /**
     * Implemented by the caller; logout is called only by forceUpdateAndLogout, from inside the
     * request callback.
     */
    public interface TokenListener{
        void logout();
    }
}
