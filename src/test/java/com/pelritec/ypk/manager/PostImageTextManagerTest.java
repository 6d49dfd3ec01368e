/*
 * Runs the upload service on a second refund application for the demo account's first order, which
 * the server refuses, and checks the notification the service posts. The notice's content intent
 * must reopen RefundActivity with the refund_again flag still set.
 */
package com.pelritec.ypk.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelritec.ypk.TestServer;
import com.pelritec.ypk.Ui;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.request.order.CXRGetOrders;
import com.pelritec.ypk.ui.activity.RefundActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload service's failure notice reopens the screen with what it was opened with. */
@RunWith(RobolectricTestRunner.class)
public class PostImageTextManagerTest {

    @After
    public void tearDown() {
        // Logout settles first, so the replies the service set off are handled before the user is
        // logged out.
        Ui.logout();
    }

    @Test
    public void aRefusedSecondRefundReopensAsASecondApplication() {
        Ui.loginDemo();
        CXOrder order = TestServer.run(new CXRGetOrders(0, 1)).value.get(0);
        Bundle extras = new Bundle();
        extras.putSerializable("order", order);
        extras.putBoolean("refund_again", true);
        extras.putString("order_id", order.get_id());
        extras.putString("text", "再次申请");
        extras.putStringArrayList("urls", new ArrayList<String>());
        extras.putInt("post_type", 2);
        // These extras are the inputs the service reads; refund_again is the one the reopen intent
        // is checked for below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostImageTextManager.class).putExtras(extras);

        // the order was never refused, so the server refuses a second application
        Robolectric.buildIntentService(PostImageTextManager.class, intent).create().get().onHandleIntent(intent);
        // onHandleIntent is called directly; the notice is then waited for by idling the main
        // looper, up to TestServer's 20-second limit.
        TestServer.waitFor(() -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the Intent it was built from, which is
        // what tapping the notice would start.
        Intent reopen = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(RefundActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("refund_again", false));
    }
}
