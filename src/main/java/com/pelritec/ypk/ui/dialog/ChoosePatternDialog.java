/*
 * Bottom dialog for adding a product to the user's buy list. It parses tiered prices, lets the
 * user pick up to two specification patterns and a quantity, and validates the choice before
 * sending a CXRAccess request. The two ChoosePatternView groups are linked through onCheck and
 * canPerformClick. Checking an option in one group enables only those options in the other group
 * whose combined stock reaches one product unit. The filter then refuses clicks on disabled
 * options and shows a stock toast. subCount holds the stock for the current selection and bounds
 * the number picker. After a successful request, addIntoBuyList stores a BuyListItem through
 * BuyListManager, then either animates a dot into the cart badge or posts a BuyListEvent.
 */
package com.pelritec.ypk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.event.BuyListEvent;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRAccess;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.AddToCartHelper;
import com.pelritec.ypk.ui.custom.ChoosePatternView;
import com.pelritec.ypk.ui.custom.NumberPickerView;
import com.pelritec.ypk.utils.OtherUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChoosePatternDialog extends Dialog implements ChoosePatternView.OnCheckListener, ChoosePatternView.ClickFilter {

    /**
     * Weak reference to the host activity. init, onCheck, aq_to_buy_list, aq_add_to_cart and
     * addIntoBuyList skip their work once it has been cleared.
     */
    WeakReference<Activity> mContext;
    private AQuery aQuery;
    private NumberPickerView mPicker;
    private ChoosePatternView patternView_1;
    private ChoosePatternView patternView_2;
    private CXProduct product;
    /**
     * Price tiers keyed by the integer before the pipe in each price string, with the double after
     * it as the value; for example "10|2.5" is stored as 10 -> 2.5.
     */
    private ArrayMap<Integer, Double> priceLevel = new ArrayMap<>();

    public interface Add2CartAnim{
        public void add2Cart();
    }

    private Add2CartAnim mAdd2CartAnim;

    public ChoosePatternDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ChoosePatternDialog(Activity context, CXProduct product,Add2CartAnim add2Cart) {
        // Assigns the fields only after the theme constructor, because init reads mContext and
        // product.
        this(context, R.style.ThemeDialogCustom);
        mContext = new WeakReference<>(context);
        this.product = product;
        mAdd2CartAnim = add2Cart;
        init();
    }

    private void initPrices(){
        List<String> prices = product.getPrice();
        for (String s : prices){
            // The pipe is escaped because split takes a regex. An entry without a pipe or with
            // non-numeric parts throws and aborts init. A repeated count key keeps the last price.
            String[] rawUnit = s.split("\\|");
            int count = Integer.valueOf(rawUnit[0]);
            double price = Double.valueOf(rawUnit[1]);
            priceLevel.put(count, price);
        }
        aQuery.id(R.id.tv_price_range).text(String.format("¥ %s - ¥ %s", product.getMinPrice(), product.getMaxPrice()));
    }

    private void init() {
        // If the activity is already gone, nothing is inflated or bound and the dialog stays
        // empty.
        if (mContext.get() == null) return;
        setCancelable(true);
        View view = mContext.get().getLayoutInflater().inflate(R.layout.dialog_add_to_cart, null);
        setContentView(view);
        aQuery = new AQuery(view);
        initPrices();
        // Until a full combination is checked, the available stock is the product's total count.
        subCount = product.getCount();
        mPicker = (NumberPickerView) view.findViewById(R.id.npv_pick);
        patternView_1 = (ChoosePatternView) view.findViewById(R.id.cpv_choose_pattern_1);
        // A group with no options is hidden and never wired. aq_add_to_cart and addIntoBuyList
        // check the list size before reading its check position.
        if (product.getPattern_1().size() != 0) {
            patternView_1.init(product.getPattern_1());
            patternView_1.setOnCheckListener(this);
            patternView_1.setClickFilter(this);
        } else {
            patternView_1.setVisibility(View.GONE);
        }
        patternView_2 = (ChoosePatternView) view.findViewById(R.id.cpv_choose_pattern_2);
        if (product.getPattern_2().size() != 0) {
            patternView_2.init(product.getPattern_2());
            patternView_2.setOnCheckListener(this);
            patternView_2.setClickFilter(this);
        } else {
            patternView_2.setVisibility(View.GONE);
        }
        // A group with exactly one option is hidden and that option is pre-checked, so the user
        // never has to choose it.
        if (product.getPattern_1().size() == 1) {
            patternView_1.setVisibility(View.GONE);
            patternView_1.getRadioGroup().setItemChecked(0);
        }
        if (product.getPattern_2().size() == 1) {
            patternView_2.setVisibility(View.GONE);
            patternView_2.getRadioGroup().setItemChecked(0);
        }
        aQuery.id(R.id.btn_cancel).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        aQuery.id(R.id.tv_name).text("" + product.getName());
        aQuery.id(R.id.tv_product_count).text(String.format(mContext.get().getString(R.string.format_left_count), product.getCount()));
        ImageLoader.getInstance().displayImage(product.getOrderAvatar(), aQuery.id(R.id.iv_avatar).getImageView());
        // The picker starts at one unit and steps by the unit, with the total count as the first
        // maximum; onCheck later lowers the maximum to the stock of the selected combination.
        mPicker.setMinCount(product.getUnit());
        mPicker.setMaxCount(product.getCount());
        mPicker.setUnit(product.getUnit());
        // AQuery's clicked(handler, name) calls the named public method by reflection.
        // aq_add_to_cart and aq_to_buy_list must therefore stay public, keep their names and take
        // no parameters.
        aQuery.id(R.id.btn_add_to_buy_list).clicked(this, "aq_add_to_cart");
        aQuery.id(R.id.rl_shopping_cart).clicked(this, "aq_to_buy_list");
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        mPicker.setNum(product.getUnit());
        // The badge shows the number of buy-list entries for the current user;
        // App.getCurrentUser() is dereferenced here, so a user object must exist when the dialog
        // is built.
        initBuyListCount(BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id()));
    }

    public void aq_to_buy_list() {
        if (mContext.get() != null) {
            dismiss();
            // Logged-out users are sent to the login screen instead of the buy list; the dialog is
            // dismissed first in both cases.
            if (!App.hasLogin()) {
                mContext.get().startActivity(new Intent(mContext.get(), UiLoginActivity.class));
            } else {
                mContext.get().startActivity(new Intent(mContext.get(), BuyListActivity.class));
            }
        }
    }

    /**
     * A zero count makes the badge invisible rather than gone, so it keeps its space in the
     * layout.
     */
    private void initBuyListCount(int count) {
        if (count != 0) {
            aQuery.id(R.id.tv_superscript).visible();
            aQuery.id(R.id.tv_superscript).text(count + "");
        } else {
            aQuery.id(R.id.tv_superscript).invisible();
        }
    }

    public void aq_exit() {
        dismiss();
    }

    public void aq_add_to_cart() {
        if (mContext.get() != null) {
            // Checks in order: each non-empty pattern group must have a checked option, then the
            // quantity must be at least one unit, then at most subCount. && binds tighter than ||,
            // so each group's pair of conditions is grouped as written.
            if ((product.getPattern_1().size() != 0 && patternView_1.getCheckPosition() == -1) || product.getPattern_2().size() != 0 && patternView_2.getCheckPosition() == -1) {
                ((BaseActivity) mContext.get()).toast("请选择产品参数");
            } else if (mPicker.getNum() < product.getUnit()) {
                ((BaseActivity) mContext.get()).toast("商品数量至少为" + product.getUnit());
            } else if (mPicker.getNum() > subCount) {
                ((BaseActivity) mContext.get()).toast("商品库存不足 , 土豪请减少件数或联系我们 ");
            } else {
                // The button stays disabled while the request runs, so repeated taps cannot send
                // it again; both callbacks enable it again.
                aQuery.id(R.id.btn_add_to_buy_list).enabled(false);
                // Sends the product id and the chosen quantity; the item is added locally only in
                // onSuccess, and a failure shows the server's message in an alert.
                CXRM.get().execute(new CXRAccess(product.get_id(), mPicker.getNum()), new CXRequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(CXRequestBase request, JSONObject result) {
                        addIntoBuyList();
                        aQuery.id(R.id.btn_add_to_buy_list).enabled(true);
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                        OtherUtils.alertDialog(mContext.get(), errorMsg);
                        aQuery.id(R.id.btn_add_to_buy_list).enabled(true);
                    }
                });
            }
        }
    }

    public void addIntoBuyList() {
        if (mContext.get() != null) {
            BuyListItem item = new BuyListItem();
            item.setProduct(product);
            List<CXSpecification> detailList = new ArrayList<>();
            boolean hasPattern = false;
            CXSpecification specification = new CXSpecification();
            if (product.getPattern_1().size() != 0) {
                hasPattern = true;
                // The check position is a valid index here, because aq_add_to_cart stops when a
                // non-empty group has no check.
                specification.setPattern_1(product.getPattern_1().get(patternView_1.getCheckPosition()));
            }
            if (product.getPattern_2().size() != 0) {
                hasPattern = true;
                specification.setPattern_2(product.getPattern_2().get(patternView_2.getCheckPosition()));
            }
            // With patterns, the item's single specification is capped by the selected
            // combination's stock. Without patterns, it is capped by the total count, and the
            // item's own count is set too.
            if (hasPattern) {

                specification.setMaxQuantity(subCount);
                specification.setQuantity(mPicker.getNum());
                detailList.add(specification);
                item.setSpecifications(detailList);
            } else {
                specification.setMaxQuantity(product.getCount());
                specification.setQuantity(mPicker.getNum());
                detailList.add(specification);
                item.setSpecifications(detailList);
                item.setCount(mPicker.getNum());
            }
            BuyListManager buyListManager = BuyListManager.instance();
            // When addBuyListItem returns false, the else branch shows the format_over_max_count
            // message instead of adding the item.
            if (buyListManager.addBuyListItem(item, App.getCurrentUser().get_id(), false)) {
                add2CartAnim(hasPattern);
                // The success toast gives how many pattern entries and how many pieces of this
                // product the user's list holds now.
                String toast = String.format("添加成功,现进货清单该商品共有 %d 种 %d 件", buyListManager.getProductPatternCount(App.getCurrentUser().get_id(), product.get_id()), buyListManager.getProductTotalCount(App.getCurrentUser().get_id(), product.get_id()));
                ((BaseActivity) mContext.get()).toast(toast);
                // Only the case without patterns calls the caller's callback and closes the
                // dialog. With patterns the dialog stays open, and add2CartAnim plays its
                // animation inside it.
                if (!hasPattern) {
                    mAdd2CartAnim.add2Cart();
                    dismiss();
                }
            } else {
                ((BaseActivity) mContext.get()).toast(String.format(mContext.get().getString(R.string.format_over_max_count), 5));
            }
        }
    }

    @Override
    public boolean canPerformClick(int viewId, int position, boolean toBeChecked) {
        // A click that would check an option made inactive by onCheck is refused and explained
        // with a toast; unchecking always passes.
        boolean canPerformClick = true;
        String pattern1 = "";
        String pattern2 = "";
        switch (viewId) {
            case R.id.cpv_choose_pattern_1:
                if (toBeChecked) {
                    if (!patternView_1.getRadioGroup().getActive(position)) {
                        canPerformClick = false;
                        List<String> pattern2Checked = patternView_2.getRadioGroup().getCheckedValues();
                        // When the other group has a checked value, the toast names both values
                        // before the stock message; otherwise it shows only the stock message.
                        if (pattern2Checked != null && pattern2Checked.size() != 0) {
                            pattern1 = patternView_1.getRadioGroup().getValue(position);
                            pattern2 = pattern2Checked.get(0);
                        }
                        break;
                    }
                }

                break;

            case R.id.cpv_choose_pattern_2:
                if (toBeChecked) {
                    if (!patternView_2.getRadioGroup().getActive(position)) {
                        canPerformClick = false;
                        List<String> pattern1Checked = patternView_1.getRadioGroup().getCheckedValues();
                        if (pattern1Checked != null && pattern1Checked.size() != 0) {
                            pattern1 = pattern1Checked.get(0);
                            pattern2 = patternView_2.getRadioGroup().getValue(position);
                        }
                        break;
                    }
                }
                break;
        }
        if (!canPerformClick) {
            if (!TextUtils.isEmpty(pattern1) && !TextUtils.isEmpty(pattern2))
                Toast.makeText(App.getInstance(), pattern1 + pattern2 + "库存不足", Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(App.getInstance(), "库存不足", Toast.LENGTH_SHORT).show();
            }
        }
        return canPerformClick;
    }

    /**
     * Stock for the current selection: set in init and onCheck, and read by the quantity check and
     * by addIntoBuyList as the maximum quantity.
     */
    private int subCount = 0;

    @Override
    public void onCheck(int viewId, int position, boolean checked) {
        // Runs after a check changes in either group; it updates what the other group allows, then
        // subCount and the picker.
        if (mContext.get() == null) return;
        switch (viewId) {
            case R.id.cpv_choose_pattern_1:
                if (checked) {
                    // Checking option position in group 1 enables each group-2 option i only if
                    // getQuantityDetail(position, i) is at least one unit; with unit 6, a stock of
                    // 5 disables it. Unchecking restores group 2 through resetStatus.
                    for (int i = 0; i < product.getPattern_2().size(); i++) {
                        boolean enable = product.getQuantityDetail(position, i) >= product.getUnit() ? true : false;
                        patternView_2.getRadioGroup().setActive(i, enable);
                    }
                } else {
                    patternView_2.resetStatus();
                }
                break;
            case R.id.cpv_choose_pattern_2:
                if (checked) {
                    for (int i = 0; i < product.getPattern_1().size(); i++) {
                        boolean enable = product.getQuantityDetail(i, position) >= product.getUnit() ? true : false;
                        patternView_1.getRadioGroup().setActive(i, enable);
                    }
                } else {
                    patternView_1.resetStatus();
                }
                break;
        }
        // Once both groups have a check, subCount becomes the stock of that pair; if either is
        // unchecked it falls back to the total count.
        if (patternView_2.getCheckPosition() != -1 && patternView_1.getCheckPosition() != -1) {
            subCount = product.getQuantityDetail(patternView_1.getCheckPosition(), patternView_2.getCheckPosition());
        }
        if (patternView_1.getCheckPosition() == -1 || patternView_2.getCheckPosition() == -1) {
            subCount = product.getCount();
        }
        // When the current number exceeds the stock, integer division rounds it down to a whole
        // number of units. For example, num 20, subCount 17 and unit 5 give 17/5*5 = 15. A stock
        // below one unit gives 0.
        mPicker.setNum(mPicker.getNum() > subCount ? subCount / product.getUnit() * product.getUnit() : mPicker.getNum());
        mPicker.setMaxCount(subCount);
        mPicker.updateButtonUI(mPicker.getNum());
        aQuery.id(R.id.tv_product_count).text(String.format(mContext.get().getString(R.string.format_left_count), subCount));
    }

    private void add2CartAnim(boolean showAnimation) {
        if (showAnimation) {
            int[] startXY = new int[2];
            // The animated dot starts 50 px in from the bottom-right corner of the dialog's decor
            // view.
            int fx = getWindow().getDecorView().getWidth() - 50;
            int fy = getWindow().getDecorView().getHeight() - 50;
            startXY[0] = fx;
            startXY[1] = fy;
            ImageView animImg = new ImageView(getContext());
            animImg.setImageResource(R.drawable.circle_orange_bg);
            ViewGroup anim_mask_layout = AddToCartHelper.createAnimLayout(getContext(), (ViewGroup) getWindow().getDecorView());
            anim_mask_layout.addView(animImg);

            View v = AddToCartHelper.addViewToAnimLayout(getContext(), anim_mask_layout, animImg, startXY, true);

            if (v != null) {
                final TextView cartView = aQuery.id(R.id.tv_superscript).getTextView();
                int[] endXY = new int[2];
                cartView.getLocationInWindow(endXY);
                // The end point is the badge centre in window coordinates, shifted by 16 px on
                // each axis.
                int tx = endXY[0] + cartView.getWidth() / 2 - 16;
                int ty = endXY[1] + cartView.getHeight() / 2 - 16;

                int mx = (tx + fx) / 2;
                // The middle point passed to startAnimation is halfway between start and end,
                // raised by a quarter of the screen height.
                int my = (ty + fy) / 2 - OtherUtils.getScreenHeight(mContext.get()) / 4;
                AddToCartHelper.startAnimation(v, 0, 0, fx, fy, mx, my, tx, ty, new AddToCartHelper.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // When the dot lands, the badge pulses, a BuyListEvent carries the new
                        // entry count to listeners, and the badge text is refreshed.
                        YoYo.with(Techniques.Pulse).duration(300).playOn(cartView);
                        EventBus.getDefault().post(new BuyListEvent(2, BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id())));
                        initBuyListCount(BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id()));

                    }
                });

            }
        } else {
            // Without the animation, only the event is posted; this path is taken when there are
            // no patterns, and addIntoBuyList closes the dialog right after.
            EventBus.getDefault().post(new BuyListEvent(2, BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id())));
        }

    }


}
