/*
 * Uploads the images chosen in a grid to Qiniu storage one at a time, then hands the finished run
 * to a subclass through finishUploaded. startUpLoad resets the run, shows a cancellable percent
 * dialog and starts at index 0. Each upload callback posts a message to ImageUploadHandler, which
 * uploads the next index, retries a failed one, updates the percent or ends the run. Uploaded URLs
 * collect in pathOnQiniu in index order, and isCancel is shared with each upload's cancellation
 * signal. A grid tap either opens the multi-image picker, whose result is appended to the
 * adapter's list, or shows a full-size gallery.
 */
package com.pelritec.ypk.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritec.ypk.R;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.ui.adapter.ImageGridAdapter;
import com.pelritec.ypk.ui.fragment.GalleryFragment;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/** 
 * <ul>
 * <li> 图片上传基类<li/>
 * <ul/>
 */  
public abstract class BaseUploadActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private UploadManager uploadManager;  
    private String token;  
    /**
     * Highest percent shown so far in this run; updateProgress only ever raises it.
     */
    private int current;  
    /**
     * Made anew by each startUpLoad, and dismissed by the handler on FINISH or after the last
     * failed retry.
     */
    private AlertDialog loadingDialog;  
    TextView mMessage;  
    /** 是否取消上传 */
    protected boolean isCancel = false;  
    /** Tries of the current image that failed; a few are tried again, then the run ends. */
    private int retryCount;
    protected ImageGridAdapter adapter;  
    protected GridView gridView;  
    /** 上传成功的图片的URL */
    protected List<String> pathOnQiniu = new ArrayList<String>();  
    /**图片集上传进度Handler */  
    private ImageUploadHandler handler = new ImageUploadHandler(this);  
    /**最大上传图片数*/  
    protected int maxCount = 0;  
    

    /**图片上传完成后的处理 */
    protected abstract void finishUploaded();  

    /**开始图片集上传的入口 */
    protected void startUpLoad() {  
        // Clear the URLs, the shown percent, the retries and the cancel flag from any earlier run so
        // a new run starts empty and is not stopped by an old cancel.
        pathOnQiniu.clear();  
        current = 0;
        retryCount = 0;
        isCancel = false;  
        // Cancelling the dialog only sets the flag; a running put sees it through its cancellation
        // signal, and uploadFile returns early for any later index.
        loadingDialog = OtherUtils.makeLoadingDialog(BaseUploadActivity.this, "0%",true, new DialogInterface.OnCancelListener() {  
            @Override  
            public void onCancel(DialogInterface dialog) {  
                isCancel = true;  
            }  
        });  
        loadingDialog.show();  
        // Looked up after show, when the dialog's views exist; updateProgress writes the percent
        // here.
        mMessage = (TextView) loadingDialog.findViewById(R.id.tv_message);  
        mMessage.setTextSize(20);  
        // With no images, the post goes ahead at once without a token or any upload.
        if (!adapter.getImagesPath().isEmpty()) {  
            getTokenAndUploadFile(0);  
        } else {  
            loadingDialog.dismiss();  
            startToPost();  
        }  
    }  

    /**开始发送 */
    private void startToPost() {  
    	Toast.makeText(getApplicationContext(), "正在发送...", Toast.LENGTH_SHORT).show();  
        finishUploaded();  
    }  

    /**更新图片集上传进度 */
    protected void updateProgress(int progress) {  
        // progress spans 0 to images×100, and dividing by the number of chosen images gives the
        // shown percent. For example, with 3 images, image index 2 at 50% gives 250/3 = 83%.
        // Smaller late values are ignored, so the text never goes back.
        int percent = progress / adapter.getImagesPath().size();
        if (current <= percent) {  
            current = percent;  
            mMessage.setText(percent + "%");  
        }  
    }  

    /**开始上传图片 */
    protected void uploadFile(final int position) {  
        // Returning here once the run is cancelled means a queued NEXT or FAILURE message starts
        // nothing.
        if (isCancel) return;  
        if (uploadManager == null) {  
            uploadManager = CXRM.newUploadManager();
        }
        String path = adapter.getImagesPath().get(position);  
        if (path.contains("file://")) {  
            path = path.substring(7);  
        }  
        // The key is the current time in milliseconds; the completion callback gets it back as s,
        // and the stored URL is the mSpUtils qiniu_url value plus that key.
        uploadManager.put(path, String.valueOf(System.currentTimeMillis()), token, new UpCompletionHandler() {  
            @Override  
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {  
                if (responseInfo.isOK()) {  
                    retryCount = 0;
                    pathOnQiniu.add(mSpUtils.getValue("qiniu_url","http://images.example/") + s);  
                    handler.sendMessage(handler.obtainMessage(ImageUploadHandler.SUCCEED));  
                    // The next index is posted rather than called, so it starts from the handler's
                    // thread after this callback returns.
                    if (position < adapter.getImagesPath().size() - 1) {  
                        handler.sendMessage(handler.obtainMessage(ImageUploadHandler.NEXT, position + 1, 0));  
                    } else {  
                        handler.sendMessage(handler.obtainMessage(ImageUploadHandler.FINISH));  
                    }  
                } else {  
                    // A failed image is queued again at the same position, up to three times;
                    // then the run ends, and sending again starts a new run.
                    handler.sendMessage(handler.obtainMessage(ImageUploadHandler.FAILURE, position, 0));  
                }  
            }  
        }, new UploadOptions(null, null, false, new UpProgressHandler() {  
            @Override  
            public void progress(String s, double percent) {  
                // percent is this file's fraction from 0 to 1, so image index 1 at 0.4 sends (1 +
                // 0.4) × 100 = 140.
                handler.sendMessage(handler.obtainMessage(ImageUploadHandler.UPDATE, (int) ((position + percent) * 100), 0));  
            }  
        }, new UpCancellationSignal() {  
            @Override  
            public boolean isCancelled() {  
                return isCancel;  
            }  
        }));  
    }  

    /**获取token并开始上传 */
    protected void getTokenAndUploadFile(int position) {  
    	// Read from mSpUtils under qiniu_token, falling back to the given string; no request is
    	// made here.
    	token = mSpUtils.getValue("qiniu_token", "YOUR_QINIU_UPLOAD_TOKEN");  
        LogUtils.i("上传评论图片token已获取");
        uploadFile(position);  
    }  


    /**设置图片集上传的最大张数 */
    protected void setMaxImages(int count) {  
        maxCount = count;  
    }  

    @Override  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        //如果没有达到最大张数且为GridView最后一项，则用户可以发图，否则显示大图
    	if (adapter.getImagesPath().size() < maxCount && position == adapter.getCount() - 1) {  
            Bundle bundle = new Bundle();  
            bundle.putBoolean("show_camera", true);  
            bundle.putInt("max_select_count", maxCount - adapter.getImagesPath().size());  
            bundle.putInt("select_count_mode", 1);  
            // 564 is the request code that onActivityResult checks.
            toActivityForResult(MultiImageSelectorActivity.class, 564, bundle);  
        } else {  
            // 大图浏览
        	GalleryFragment fragment = new GalleryFragment();  
            Bundle arg = new Bundle();  
            // The cast requires the adapter's list to be an ArrayList.
            arg.putStringArrayList("urls", (ArrayList<String>) adapter.getImagesPath());  
            arg.putInt("position", position);  
            fragment.setArguments(arg);
            // Added over bs_root with a back-stack entry, so Back removes the gallery before
            // leaving the activity.
            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.bs_root, fragment).commit();  
        }  
    }  

    
  //图片添加成功后，添加图片信息至Adapter
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if (resultCode == RESULT_OK && requestCode == 564) {  
            List<String> paths = data.getStringArrayListExtra("select_result");  
            for (String path : paths) {  
                // The prefix added here is stripped again by uploadFile.
                adapter.getImagesPath().add("file://" + path);  
            }  
            adapter.notifyDataSetChanged();  
        }  
    }  

    /**
     * 上传进度handler
     */ 
    public static class ImageUploadHandler extends Handler {  
        public static final int SUCCEED = 1;  
        public static final int FAILURE = 2;  
        public static final int NEXT = 0;  
        public static final int FINISH = 9;  
        public static final int UPDATE = 3;  
        WeakReference<BaseUploadActivity> reference;  // 弱引用防止内存泄漏

        public ImageUploadHandler(BaseUploadActivity uploadActivity) {  
            reference = new WeakReference<>(uploadActivity);  
        }  

        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            BaseUploadActivity activity = reference.get();  
            if (activity != null) {  
                switch (msg.what) {  
                    case NEXT: // 上传下一张
                        activity.uploadFile(msg.arg1);  
                        break;  
                    case UPDATE: //更新上传进度条
                         activity.updateProgress(msg.arg1);  
                        break;  
                    case FAILURE: // 上传失败
                        // This retries the same position that failed, up to three times.
                        if (activity.retryCount++ < 3) {
                            // Values 0, 1 and 2 pass, so a fourth failure in a row of one image
                            // finds 3 and ends the run; a success resets the count to 0.
                            activity.uploadFile(msg.arg1);
                            break;
                        }
                        // Then the run ends at the failed image; a cancelled run ends without a note.
                        activity.loadingDialog.dismiss();
                        if (!activity.isCancel) Toast.makeText(activity, "图片上传失败, 请重试", Toast.LENGTH_SHORT).show();
                        break;  
                    case FINISH:  //上传结束
                        activity.loadingDialog.dismiss();
                        // FINISH is sent only after the last index succeeds, so pathOnQiniu then
                        // holds one URL per image.
                        activity.startToPost();  
                        break;  
                }  
            }  
        }  
    }  

    @Override  
    public void onBackPressed() {  
        // Setting the flag first makes a running upload report cancellation and stops later
        // messages from starting new ones.
        isCancel = true;  
        super.onBackPressed();  
    }  

}
