/*
 * Drives the personal account screen: a header that changes with login state, a buy-list badge, an
 * address count, a service phone number and a set of entries that each open another activity.
 * setLayoutRes registers the fragment on the default EventBus and onDestroy unregisters it; in
 * between, onEventMainThread redraws the header, badge and address count as events arrive. Two
 * requests sent through CXRM fill in the service phone and the address count asynchronously, and
 * their callbacks write through the shared aQuery. Most entry handlers send a logged-out user to
 * the login screen instead of the target screen.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.event.AddressEvent;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.BuyListEvent;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.address.CXRGetAddress;
import com.pelritec.ypk.request.share.CXRGetContact;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.CollectionActivity;
import com.pelritec.ypk.ui.activity.ContactUsActivity;
import com.pelritec.ypk.ui.activity.EvaluationActivity;
import com.pelritec.ypk.ui.activity.ManageAddressActivity;
import com.pelritec.ypk.ui.activity.OrderActivity;
import com.pelritec.ypk.ui.activity.RefundlistActivity;
import com.pelritec.ypk.ui.activity.SettingActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.activity.UiMeInfoActivity;
import com.pelritec.ypk.ui.activity.UiRegisterActivity;
import com.pelritec.ypk.ui.activity.WithdrawActivity;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {

  /**
   * Snapshot of the current user, taken in initUserInfo only while mActivity is non-null; the
   * avatar, name and completeness check read it.
   */
  private CXUser cxUser;

  /**
   * Wraps the fragment's root view and is created in findViews; every later method reaches its
   * views through it, so findViews must run before them.
   */
  AQuery aQuery;

  /**
   * 地址数量
   */
  private int mAddressCount = 0;
  /**
   * Title-bar button reused as the buy-list entry, plus its superscript badge.
   */
  ImageView buyListButton;
  TextView buyListCount;

  @Override
  protected void setLayoutRes() {
    layoutRes = R.layout.fragment_personal;
    // Pairs with the unregister in onDestroy; without it, no events reach onEventMainThread.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void findViews(View v) {
    aQuery = new AQuery(v);

    buyListButton = (ImageView) aQuery.id(R.id.ib_primary_right).getView();
    buyListCount = aQuery.id(R.id.tv_superscript).getTextView();
  }

  @Override
  protected void setupViews(View v) {
    buyListButton.setImageResource(R.mipmap.icon_add_list);
    buyListButton.setVisibility(View.VISIBLE);
    // Logged-in users see the category count for their user id; logged-out users get 0, which
    // hides the badge.
    initBuyListCount(App.hasLogin() ? BuyListManager.instance().
            getBuyListItemCateCount(App.getCurrentUser().get_id()) : 0
    );

    initUserInfo();
    initServicePhone();
  }

  /**
   * 加载客服电话
   */
  private void initServicePhone() {
    CXRM.get().execute(new CXRGetContact(), new CXRequestListener<JSONObject>() {
      @Override
      public void onSuccess(CXRequestBase request, JSONObject result) {
        // optString gives an empty string when "phone" is absent, so the field is blanked rather
        // than the callback throwing.
        aQuery.id(R.id.tv_service_phone).text(result.optString("phone"));
      }

      @Override
      public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
        toast(errorMsg);
      }
    });
  }

  private void initUserInfo() {

    // If mActivity is null, cxUser keeps its earlier value, and the logged-in branch below
    // dereferences it.
    if (mActivity != null) {
      cxUser = App.getCurrentUser();
    }

    // Bound here rather than in setListener, so the binding is applied again each time an event of
    // type 0 reruns this method.
    aQuery.id(R.id.ib_primary_right).clicked(this, "aq_buy_list");

    if (App.hasLogin()) {

      // Logged-in state shows the logged-in block and the user panel and hides the login and
      // register block.
      aQuery.id(R.id.rl_logged_scen).getView().setVisibility(View.VISIBLE);
      aQuery.id(R.id.rl_logout_scen).getView().setVisibility(View.GONE);
      aQuery.id(R.id.ll_about_user).getView().setVisibility(View.VISIBLE);
      aQuery.id(R.id.iv_avatar).image(cxUser.getAvatar());
      aQuery.id(R.id.tv_username).text(cxUser.getName());

      // The prompt to complete the profile appears only while the name or avatar is still a
      // default.
      if (judgeInformationIsComplete()) {
        aQuery.id(R.id.rl_complete_information).getView().setVisibility(View.GONE);
      } else {
        aQuery.id(R.id.rl_complete_information).getView().setVisibility(View.VISIBLE);
      }
      // The count is fetched only when logged in; the logged-out branch instead resets it to 0 and
      // blanks its label.
      getAddressCount();
    } else {

      aQuery.id(R.id.rl_logged_scen).getView().setVisibility(View.GONE);
      aQuery.id(R.id.rl_logout_scen).getView().setVisibility(View.VISIBLE);
      aQuery.id(R.id.rl_complete_information).getView().setVisibility(View.GONE);
      // Reset so that later ADD or DELETE events count from zero and not from a previous user's
      // total.
      mAddressCount = 0;
      aQuery.id(R.id.tv_address_count).text("");
    }
  }

  private void getAddressCount() {
    CXRM.get().execute(new CXRGetAddress(), new CXRequestListener<List<CXAddress>>() {
      @Override
      public void onSuccess(CXRequestBase request, List<CXAddress> result) {
        // A null or empty result, like a failure, leaves both the stored count and its label
        // unchanged.
        if (result == null || result.size() == 0) {
          return;
        }

        // Stored so that later address events adjust the server's count; for example, 4 here plus
        // one ADD shows 5.
        mAddressCount = result.size();
        aQuery.id(R.id.tv_address_count).text(mAddressCount + "");
      }

      @Override
      public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
      }
    });
  }

  @Override
  protected void setListener(View v) {
    // AQuery's clicked(handler, name) calls the named public method by reflection, so each handler
    // must stay public, take no arguments and keep exactly this name; renaming one breaks the
    // click without a compile error.
    aQuery.id(R.id.iv_avatar).clicked(this, "aq_avatar");
    aQuery.id(R.id.iv_logout_figure).clicked(this, "aq_login");

    aQuery.id(R.id.rl_order).clicked(this, "aq_order");
    aQuery.id(R.id.btn_my_collections).clicked(this, "aq_favorite");
    aQuery.id(R.id.btn_withdraw).clicked(this, "aq_withdraw");
    aQuery.id(R.id.btn_address_manage).clicked(this, "aq_address_manage");
    aQuery.id(R.id.btn_setting).clicked(this, "aq_setting");
    aQuery.id(R.id.btn_evaluate).clicked(this, "aq_evaluate");
    aQuery.id(R.id.btn_contact).clicked(this, "aq_contact_us");
    aQuery.id(R.id.rl_complete_information).clicked(this, "aq_complete_information");
    aQuery.id(R.id.ll_in_order).clicked(this, "aq_in_order");
    aQuery.id(R.id.ll_app_bought).clicked(this, "aq_app_bought");
    aQuery.id(R.id.ll_web_bought).clicked(this, "aq_web_bought");
    // The ll_service row is hidden, while the phone text view still gets its own click handler
    // below.
    aQuery.id(R.id.ll_service).gone();
    aQuery.id(R.id.tv_service_phone).clicked(this, "aq_call_service");
    aQuery.id(R.id.ll_return).clicked(this, "aq_return");

    aQuery.id(R.id.tv_register).clicked(this, "aq_register");
    aQuery.id(R.id.tv_login).clicked(this, "aq_login");

    // Tapping the user name acts the same as tapping the avatar.
    aQuery.id(R.id.tv_username).clicked(this, "aq_avatar");
  }

  public void aq_call_service() {
    if (null != getActivity()) {
      // Dials whatever text the phone field holds, which stays as laid out until the contact
      // request succeeds.
      OtherUtils.call(getActivity(), aQuery.id(R.id.tv_service_phone).getText().toString());
    }
  }

  /**
   * 注册
   */
  public void aq_register() {
    // Register and login open without checking login state.
    toActivity(UiRegisterActivity.class);
  }

  /**
   * 登录
   */
  public void aq_login() {
    toActivity(UiLoginActivity.class);
  }

  /**
   * 按钮-App购买（进入我的订单界面）
   */
  public void aq_app_bought() {
          /*
   * My order-用户是否登录
   */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      Bundle bundle = new Bundle();
      // order_type tells OrderActivity which list to show; this screen passes 0 from aq_order, 1
      // from aq_in_order, 2 here and 3 from aq_web_bought.
      bundle.putInt("order_type", 2);
      toActivity(OrderActivity.class, bundle);
    }
  }

  public void aq_web_bought() {
          /*
   * My order-用户是否登录
   */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      Bundle bundle = new Bundle();
      bundle.putInt("order_type", 3);
      toActivity(OrderActivity.class, bundle);
    }
  }

  /**
   * 判断完善资料是否激活
   */
  private boolean judgeInformationIsComplete() {

    // When logged out this always returns true. When logged in, it returns false if the name still
    // contains the default-name text or the avatar equals the default male avatar URL. That URL is
    // built from the stored "qiniu_url" base, or the fallback base, plus "default_avatar_male.png".
    if (App.hasLogin()) {
      if (cxUser.getName().contains("优品库用户")
              || cxUser.getAvatar().equals(
              mSpUtils.getValue("qiniu_url", "http://cdn.example/") + "default_avatar_male.png")) {
        return false;
      }
    }

    return true;
  }

  /**
   * EventBus delivers to this method on the main thread because of its name, so the view updates
   * are safe to run here. Type 0 rebuilds the header, type 2 updates the badge, type 3 adjusts the
   * address count, and every other type is ignored.
   */
  public void onEventMainThread(BaseEvent baseEvent) {
    switch (baseEvent.getType()) {
      case 0:
        initUserInfo();
        break;

      case 2: // 购物清单数量变化
        // The cast is unchecked, so any event posted with type 2 must be a BuyListEvent or a
        // ClassCastException is thrown.
        initBuyListCount(((BuyListEvent) baseEvent).getCount());
        break;

      case 3: // 地址数量处理
        // Unlike type 2, type 3 is checked first, so a mismatched event is dropped.
        if (!(baseEvent instanceof AddressEvent)) {
          break;
        }
        AddressEvent addressEvent = (AddressEvent) baseEvent;
        // An add adds one and a delete removes one, relative to the current count. A refresh
        // replaces the count outright, for example 5 becomes addressEvent.getCount().
        switch (addressEvent.getOperation()) {
          case AddressEvent.OPERATION_ADD:
            // The prefix operators change the field before it is shown; for example, a count of 2
            // shows "3" after an add and "1" after a delete.
            aQuery.id(R.id.tv_address_count).text((++mAddressCount) + "");
            break;

          case AddressEvent.OPERATION_DELETE:
            aQuery.id(R.id.tv_address_count).text((--mAddressCount) + "");
            break;

          case AddressEvent.OPERATION_REFRESH:
            mAddressCount = addressEvent.getCount();
            aQuery.id(R.id.tv_address_count).text(mAddressCount + "");
            break;

          default:
            break;
        }
        break;
    }
  }

  /**
   * Left empty; loading happens from setupViews through initUserInfo and initServicePhone.
   */
  @Override
  protected void fetchData(View v) {

  }


  /**
   * Caps the tip text at three characters: 150 shows "99+" and 7 shows "7", while 0 or less hides
   * the tip.
   */
  private void initUnreadCount(int count) {
    if (count > 0) {
      aQuery.id(R.id.ico_unread_tip).visible().text(count > 99 ? "99+" : "" + count);
    } else {
      aQuery.id(R.id.ico_unread_tip).gone();
    }
  }

  private void initBuyListCount(int count) {
    // Any nonzero count is shown, negative ones included; only zero hides the badge.
    if (count != 0) {
      aQuery.id(R.id.tv_superscript).visible().text(count + "");
    } else {
      aQuery.id(R.id.tv_superscript).gone();
    }
  }


  /**
   * 按钮-完善基础资料，系统没有头像或者用户没有完善过昵称
   */
  public void aq_complete_information() {
          /*
   * 完善资料-用户是否登录
   */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      toActivity(UiMeInfoActivity.class);
    }
  }

  /**
   * 按钮-头像（进入我的资料界面）
   */
  public void aq_avatar() {
          /*
   * My data-用户是否登录
   */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      toActivity(UiMeInfoActivity.class);
    }
  }

  /**
   * 按钮-待付款（进入我的订单界面）
   */
  public void aq_in_order() {
           /*
	   * My order-用户是否登录
	   */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      Bundle bundle = new Bundle();
      bundle.putInt("order_type", 1);
      toActivity(OrderActivity.class, bundle);
    }
  }

  /**
   * 按钮-全部订单（进入我的订单界面，默认全部选中）
   */
  public void aq_order() {
    /*
     * My order-用户是否登录
     */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      Bundle bundle = new Bundle();
      bundle.putInt("order_type", 0);
      toActivity(OrderActivity.class, bundle);
    }
  }

  /**
   * 按钮-我的收藏
   */
  public void aq_favorite() {
    /*
     * My favorites-用户是否登录
     */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      toActivity(CollectionActivity.class);
    }
  }

  /**
   * 按键-我的提现
   */
  public void aq_withdraw() {
    /*
     * 我的提现
     */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      toActivity(WithdrawActivity.class);
    }
  }

  /**
   * 联系我们
   */
  public void aq_contact_us() {
    // Contact us and settings open without a login check.
    toActivity(ContactUsActivity.class);
  }

  /**
   * 收货地址管理
   */
  public void aq_address_manage() {
    /*
     * 收货地址管理-用户是否登录
     */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      Bundle bundle = new Bundle();
      // Passes 1 as to_address_type, a value that ManageAddressActivity reads.
      bundle.putInt("to_address_type", 1);
      toActivity(ManageAddressActivity.class, bundle);
    }
  }

  /**
   * 设置
   */
  public void aq_setting() {
    /*
     * 设置
     */
    toActivity(SettingActivity.class);
  }

  /**
   * 评价
   */
  public void aq_evaluate() {
    /*
     * 评价
     */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      toActivity(EvaluationActivity.class);
    }
  }

  public void aq_buy_list() {
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      toActivity(BuyListActivity.class);
    }
  }

  /**
   * 按钮-退货（进入退款列表界面）
   */
  public void aq_return() {
           /*
           * My order-用户是否登录
           */
    if (!App.hasLogin()) {
      toActivity(UiLoginActivity.class);
    } else {
      toActivity(RefundlistActivity.class);
    }
  }

  @Override
  public void onDestroy() {
    // Unregistering before super.onDestroy stops events from reaching a fragment whose views are
    // being torn down.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
