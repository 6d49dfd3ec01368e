package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.manager.DeliveryManager;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.AddressFragment;

/**
 * Lists the user's addresses through AddressFragment, either for picking one or for management,
 * depending on "to_address_type".
 */
public class ManageAddressActivity extends BaseActivity {
    AQuery aQuery;
    private int mType = 1;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_manage_address);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        //0: use for select address  1: use for address management
        mType = getIntent().getIntExtra("to_address_type", 1);

        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_action_deliver).visible().text(getString(R.string.append_address));
        // Any other type leaves the toolbar title unchanged.
        if (mType == 0) {
            aQuery.id(R.id.tv_toolbar_title).text(getString(R.string.select_any_addresses));
        } else if (mType == 1) {
            aQuery.id(R.id.tv_toolbar_title).text(R.string.address_manage);
        }

        // A recreated screen gets its list fragment back from the fragment manager.
        if (savedInstanceState != null) return;
        Fragment fragment = new AddressFragment();
        // The fragment receives this activity's own extras.
        fragment.setArguments(mBundle);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    protected void setListener() {
        // Pull-to-refresh is only enabled while the app bar is fully expanded
        ((AppBarLayout) aQuery.id(R.id.appbar).getView()).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                aQuery.id(R.id.sr_refresh).getView().setEnabled(verticalOffset == 0);
            }
        });

        aQuery.id(R.id.tv_action_deliver).clicked(this, "aq_add");
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_ADD is started only by aq_add in selection mode. The result is ignored
        // unless this activity was started with extras and the result carries extras.
        if (requestCode == AddOrModifyAddressActivity.REQUEST_CODE_ADD && mBundle != null && data != null && data.getExtras() != null) {
            CXAddress mAddress = (CXAddress) data.getExtras().getSerializable("address");
            // With delivery way 3, the new address goes back to the caller as the result.
            // Otherwise the flow continues to the delivery screen chosen by DeliveryManager. Both
            // paths finish this screen.
            if (mBundle.getInt("delivery_way", -1) == 3) {
                Intent mIntent = new Intent();
                // A new bundle carries the result, so the field's extras stay unchanged on this
                // path.
                Bundle bundle = new Bundle();
                bundle.putSerializable("address", mAddress);
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
            } else {
                // In this path the field's extras are updated with the address and then used to
                // build the next screen's bundle.
                DeliveryManager.buildBundleData(mBundle, mAddress, null);
                DeliveryManager.JumpInfo info = DeliveryManager.buildDeliveryJumpInfo(mBundle);
                toActivity(info.actClass, info.bundle);
            }
            finish();
        }
    }

    public void aq_add() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 8753);
        // Management mode opens the add screen without waiting for a result. Selection mode waits
        // on REQUEST_CODE_ADD, which onActivityResult handles.
        if (mType == 1) {
            toActivity(AddOrModifyAddressActivity.class, bundle);
        } else {
            toActivityForResult(AddOrModifyAddressActivity.class, AddOrModifyAddressActivity.REQUEST_CODE_ADD, bundle);
        }
    }
}
