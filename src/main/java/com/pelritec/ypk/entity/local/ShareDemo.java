/*
 * Assembles the text, image and link values for a share action from the app's string resources.
 * The one-argument constructor fills in defaults describing the app itself. The product
 * constructor starts from those defaults, then replaces the image, text, title, description and
 * link with product values. Summary, appName and site keep their defaults in both cases.
 */
package com.pelritec.ypk.entity.local;

import android.content.Context;

import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;

public class ShareDemo {
	
	private Context mContext;
	private String imageUrl;
	private String targetUrl;
	private String title;
	private String summary;
	private String appName;
	private String site;
	private String text;
	private String description;

	/**
	 * The context must be non-null because every field except the two links is read from its
	 * resources.
	 */
	public ShareDemo(Context context){
		mContext = context;
		imageUrl = "http://images.example/ic_launcher.jpg";
		targetUrl = "http://share.example/about";
		title = mContext.getString(R.string.app_name);
		summary = mContext.getString(R.string.share_app_text);
		appName = "返回" + mContext.getString(R.string.app_name);
		site = mContext.getString(R.string.app_name) + "YOUR_QQ_APP_ID";
		text = mContext.getString(R.string.share_app_text);
		description = mContext.getString(R.string.share_app_text);
	}

	/**
	 * info must be non-null; prefixing its name with an empty string turns a null name into the
	 * text null instead of a null description.
	 */
	public ShareDemo(Context context, CXProduct info){
		this(context);
		imageUrl = info.getOrderAvatar();
        text = mContext.getString(R.string.share_product_text);
        // getCurrentUser is reached only after hasLogin is true; the product id goes into the link
        // either way.
        if(App.hasLogin()){
		    targetUrl = "http://share.example/product?productId=" + info.get_id() + "&userId=" + App.getCurrentUser().getUserId();
        }else{
		    targetUrl = "http://share.example/product?productId=" + info.get_id();
        }
		// The title takes the product share text in place of the app name default.
		title = text;
		description = ""+info.getName();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getAppName() {
		return appName;
	}

	public String getSite() {
		return site;
	}

	public String getText() {
		return text;
	}

	public String getDescription() {
		return description;
	}

	public Context getmContext() {
		return mContext;
	}
}
