/*
 * Holds a user's profile, token and addresses, and manages the session through a cache entry under
 * "acache_user_data" and the app's current user. update sends this profile to the server and
 * reports back through UpdateListener. updateAndLogin writes this object to the cache and reloads
 * it as the current user, while doLogout installs a blank user before clearing the cache.
 */
package com.pelritec.ypk.entity.cxobject;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.user.CXRMdfUserInfo;
import com.pelritec.ypk.utils.ACache;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CXUser extends CXObject {
	private String _id;
	private String token = "";
	private String userId = "";
	private String name = "";
	private String avatar = "";
	private String phone;
	private String password;
	private int gender = 1;
	private List<String> collections = new ArrayList<String>();// 收藏夹
	private List<CXAddress> addresses = new ArrayList<CXAddress>();

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String get_id() {
		// get_id and set_id read and write userId, not the _id field, so JSON "_id" and "userId"
		// land in the same value.
		return userId;
	}

	public void set_id(String _id) {
		this.userId = _id;
	}

	public List<CXAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<CXAddress> addresses) {
		this.addresses = addresses;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<String> getCollections() {
		return collections;
	}

	public void setCollections(List<String> collections) {
		this.collections = collections;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void update(final UpdateListener listener) {
		CXRM.get().execute(new CXRMdfUserInfo(this), new CXRequestListener<JSONObject>() {
			@Override
			public void onSuccess(CXRequestBase request, JSONObject result) {
				// The listener is optional; with null the request still runs, but its outcome is
				// dropped.
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
				if (listener != null) {
					listener.onFailed(errorCode, errorMsg);
				}
			}
		});
	}

	public void updateAndLogin() {
		// Saving must come first, because doLogin takes the current user from the cache rather
		// than from this object.
		save2Cache();
		doLogin();
	}

	public void save2Cache() {
		// only the id is logged; the full object carries password and token
		LogUtils.i("更新缓存用户信息到本地 -> " + userId);
		ACache.getInstance().put("acache_user_data", this);
	}

	public static void doLogout() {
		CXUser cxUser = new CXUser();
		// The blank user becomes current and is cached before the cache is cleared.
		App.setmCurrentUser(cxUser);
		cxUser.save2Cache();
		ACache.getInstance().clear();
	}

	public static void doLogin() {
		// If the cache yields null, the current user becomes null and null is logged.
		CXUser cxUser = (CXUser) ACache.getInstance().getAsObject("acache_user_data");
		App.setmCurrentUser(cxUser);
		LogUtils.i("登录该用户 -> " + (cxUser == null ? null : cxUser.getUserId()));
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
