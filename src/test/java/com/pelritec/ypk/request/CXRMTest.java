/*
 * Exercises CXRM through TestServer.run against the replacement server. It covers parsed results,
 * business error codes handed to onFailed, a 401 for an address request made with nobody logged
 * in, and -1 when nothing listens on the server port. setUp's start also points ypk.server back at
 * the stub if the previous test pointed it elsewhere.
 */
package com.pelritec.ypk.request;

import com.pelritec.ypk.TestServer;
import com.pelritec.ypk.Ui;
import com.pelritec.ypk.TestServer.Result;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.request.address.CXRGetAddress;
import com.pelritec.ypk.request.authentication.CXRCheckSmsCode;
import com.pelritec.ypk.request.authentication.CXRPassWordLogin;
import com.pelritec.ypk.request.authentication.CXRSendSmsLogin;
import com.pelritec.ypk.request.authentication.CXRSendSmsSignup;
import com.pelritec.ypk.request.product.CXRGetProducts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request runner against the replacement server: success, business errors, 401, transport failure. */
@RunWith(RobolectricTestRunner.class)
public class CXRMTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        Ui.logout();
    }

    @Test
    public void productListIsParsedWithItsIds() {
        Result<List<CXProduct>> page = TestServer.run(new CXRGetProducts(2, 0));
        assertEquals(2, page.value.size());
        assertFalse(page.value.get(0).get_id().isEmpty());
        // Only the second argument differs, and the first product must not be the same, so the
        // second argument moves to other results.
        Result<List<CXProduct>> next = TestServer.run(new CXRGetProducts(2, 2));
        assertFalse(page.value.get(0).get_id().equals(next.value.get(0).get_id()));
    }

    @Test
    public void signUpThenLogInBySmsCode() throws Exception {
        // Builds a fresh 139 number from the clock: the double modulo keeps the eight digits
        // non-negative, so a remainder of -5 becomes 99999995, and %08d pads 42 to 13900000042.
        String phone = String.format("139%08d", (System.nanoTime() % 100000000L + 100000000L) % 100000000L);
        // The number is new, so asking for a login code answers 202 while asking for a signup code
        // succeeds.
        assertEquals(202, TestServer.run(new CXRSendSmsLogin(phone)).errorCode);
        assertTrue(TestServer.run(new CXRSendSmsSignup(phone)).errorMsg == null);
        CXUser user = TestServer.run(new CXRCheckSmsCode(phone, TestServer.smsCode(phone))).value;
        assertFalse(user.getToken().isEmpty());
        user.updateAndLogin();
        assertTrue(App.hasLogin());

        // Once the number is registered, a signup code is refused with 201.
        assertEquals(201, TestServer.run(new CXRSendSmsSignup(phone)).errorCode);
        TestServer.run(new CXRSendSmsLogin(phone));
        // Picks a code sure to differ from the real one: 1111 if the stub sent 0000, else 0000.
        Result<CXUser> wrong = TestServer.run(new CXRCheckSmsCode(phone, "0000".equals(TestServer.smsCode(phone)) ? "1111" : "0000"));
        assertTrue(wrong.errorCode != 200 && wrong.value == null);
    }

    @Test
    public void passwordLoginAnswers402ForAnUnknownPhone() {
        Result<CXUser> unknown = TestServer.run(new CXRPassWordLogin("13700000001", "123456"));
        assertEquals(402, unknown.errorCode);
        assertFalse(unknown.errorMsg.isEmpty());
        Result<CXUser> demo = TestServer.run(new CXRPassWordLogin("13800000000", "123456"));
        assertEquals("13800000000", demo.value.getPhone());
        assertFalse(demo.value.getToken().isEmpty());
        assertTrue(TestServer.run(new CXRPassWordLogin("13800000000", "wrong")).errorCode > 200);
    }

    @Test
    public void badTokenAndDeadServerFail() throws Exception {
        // setUp does not log in and tearDown logs out after each test, so the address request
        // reaches the server without a valid token.
        Result<?> bad = TestServer.run(new CXRGetAddress());
        assertEquals(401, bad.errorCode);

        int port;
        // Binding port 0 takes a free port, and closing the socket frees it again, leaving a port
        // that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("ypk.server", "http://127.0.0.1:" + port);
        Result<?> dead = TestServer.run(new CXRGetProducts(0));
        assertEquals(-1, dead.errorCode);
        assertFalse(dead.errorMsg.isEmpty());
    }
}
