/*
 * Decides which screen a delivery flow opens next, and with which Bundle, from the delivery way
 * and from whether a destination address and a source inventory are known. buildDeliveryJumpInfo
 * classifies the address/inventory pair into one of the STATE constants. It packs the way,
 * inventory and address into a Bundle and maps state plus way to an activity class through
 * getActClassByStateAndWay. The Bundle overload rebuilds the same result from a Bundle carrying
 * those keys, and buildBundleData adds newly chosen values to it. Callers get a JumpInfo pairing
 * the Bundle with the class to start.
 */
package com.pelritec.ypk.manager;

import android.os.Bundle;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.ui.activity.DeliveryActivity;
import com.pelritec.ypk.ui.activity.ManageAddressActivity;
import com.pelritec.ypk.ui.activity.ProductSelectActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;

public class DeliveryManager {
    /**
     * Values stored under "delivery_way". WAY_NONE is what checkBundle treats as absent.
     */
    public static final int WAY_NONE = -1, WAY_ONE_ONE = 1, WAY_ONE_MANY = 2, WAY_MANY_ONE = 3;
    /**
     * The first half of each name says whether the address is set, and the second half whether the
     * inventory is set.
     */
    public static final int STATE_OK_OK = 0, STATE_OK_NO = 1, STATE_NO_OK = 3, STATE_NO_NO = 4;

    /**
     * @param way     派送类型
     * @param address 地址
     * @param invent  仓库
     * @return 派送相关的必要信息
     */
    public static JumpInfo buildDeliveryJumpInfo(int way, CXAddress address, CXInventory invent) {
        JumpInfo info;
        // Without a login, the result is the login screen with a null bundle, whatever the
        // arguments.
        if (!App.hasLogin()) {
            info = new JumpInfo(null, UiLoginActivity.class);
        } else {
            int state = STATE_OK_OK;
            Bundle bundle = new Bundle();
            // Exactly one branch matches, since the four conditions cover every nullity pair.
            if (address == null && invent == null)
                state = STATE_NO_NO;
            else if (address == null && invent != null)
                state = STATE_NO_OK;
            else if (address != null && invent == null)
                state = STATE_OK_NO;
            else if (address != null && invent != null)
                state = STATE_OK_OK;
            bundle.putInt("delivery_way", way);
            // Always written as 0 here.
            bundle.putInt("to_address_type", 0);
            bundle.putSerializable("inventory", invent);
            bundle.putSerializable("address", address);
            info = new JumpInfo(bundle, DeliveryManager.getActClassByStateAndWay(way, state));
        }
        return info;
    }

    public static JumpInfo buildDeliveryJumpInfo(Bundle bundle) {
        // A bundle without "delivery_way" yields 0 from getInt, which matches none of the WAY
        // constants.
        CXInventory invent = (CXInventory) bundle.getSerializable("inventory");
        CXAddress address = (CXAddress) bundle.getSerializable("address");
        int way = bundle.getInt("delivery_way");
        return buildDeliveryJumpInfo(way, address, invent);

    }

    public static boolean checkBundle(Bundle bundle) {
        // A missing delivery_way reads as WAY_NONE, so a bundle that explicitly carries WAY_NONE is
        // rejected too.
        return (bundle == null || bundle.getInt("delivery_way", WAY_NONE) == WAY_NONE) ? false : true;
    }


    /**
     * Only non-null values are written, so a value already in the bundle is kept when the argument
     * is null. The same bundle is changed and returned.
     */
    public static Bundle buildBundleData(Bundle b, CXAddress address, CXInventory invent) {
        if (invent != null)
            b.putSerializable("inventory", invent);
        if (address != null)
            b.putSerializable("address", address);
        return b;
    }

    /**
     * With both known, delivery is always confirmed. For example, WAY_ONE_ONE with an address but
     * no inventory leads to ProductSelectActivity. A state outside the four constants returns
     * null.
     */
    public static Class getActClassByStateAndWay(int way, int curState) {
        Class toAct = null;
        switch (curState) {
            case STATE_OK_OK:
                toAct = DeliveryActivity.class;
                break;
            case STATE_OK_NO://如果是一对多，就进入确认订单界面，否则进入选择物品列表
                if (way == WAY_ONE_MANY)
                    toAct = DeliveryActivity.class;
                else
                    toAct = ProductSelectActivity.class;
                break;
            case STATE_NO_OK://如果是多对一，就进入确认订单界面，否则进入地址列表选择地址
                if (way == WAY_MANY_ONE)
                    toAct = DeliveryActivity.class;
                else
                    toAct = ManageAddressActivity.class;
                break;
            case STATE_NO_NO://如果是一对多，就进入地址选择列表，否则进入选择物品列表
                if (way == WAY_ONE_MANY) {
                    toAct = ManageAddressActivity.class;
                } else {
                    toAct = ProductSelectActivity.class;
                }
                break;
        }

        return toAct;
    }


    /**
     * Plain holder for the caller to build an Intent. bundle is null for the login redirect.
     */
    public static class JumpInfo {
        public Bundle bundle;
        public Class actClass;

        public JumpInfo(Bundle b, Class clazz) {
            bundle = b;
            actClass = clazz;
        }
    }

}
