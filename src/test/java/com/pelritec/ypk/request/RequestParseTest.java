/*
 * Logs the demo account in, then checks how the request classes parse the replacement server's
 * answers. An inventory query narrowed to one product returns just that product. It agrees with
 * the single-inventory request. A product the user holds none of gives an empty list. Prices come
 * back keyed by product id.
 */
package com.pelritec.ypk.request;

import com.pelritec.ypk.TestServer;
import com.pelritec.ypk.Ui;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.request.authentication.CXRPassWordLogin;
import com.pelritec.ypk.request.inventory.CXRGetInventories;
import com.pelritec.ypk.request.inventory.CXRGetInventory;
import com.pelritec.ypk.request.product.CXRGetProductPrice;
import com.pelritec.ypk.request.product.CXRGetProducts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The parse rules that the jobs rest on, through the request classes against the server. */
@RunWith(RobolectricTestRunner.class)
public class RequestParseTest {

    @After
    public void tearDown() {
        Ui.logout();
    }

    @Test
    public void inventoryOfOneProductAndPricesByProduct() throws Exception {
        TestServer.start();
        TestServer.run(new CXRPassWordLogin("13800000000", "123456")).value.updateAndLogin();

        List<CXInventory> all = TestServer.run(new CXRGetInventories()).value;
        // More than one entry is required because index 1 is the product under test and index 0 is
        // used below as the second product for the price query.
        assertTrue(all.size() > 1);
        String productId = all.get(1).getProduct().get_id();

        List<CXInventory> one = TestServer.run(new CXRGetInventories(productId)).value;
        assertEquals(1, one.size());
        assertEquals(productId, one.get(0).getProduct().get_id());
        CXInventory inventory = TestServer.run(new CXRGetInventory(productId)).value;
        assertEquals(productId, inventory.getProduct().get_id());
        // The single-inventory request must report the same remain as that product's entry in the
        // full list.
        assertEquals(all.get(1).getRemain(), inventory.getRemain());
        // a product the user holds none of: no inventory, not everyone's
        List<String> held = new ArrayList<>();
        for (CXInventory temp : all) {
            held.add(temp.getProduct().get_id());
        }
        // Only the first product on page 0 that the user does not hold is checked, then the loop
        // stops; if every product on that page is held, nothing is asserted here.
        for (CXProduct product : TestServer.run(new CXRGetProducts(0)).value) {
            if (!held.contains(product.get_id())) {
                assertEquals(0, TestServer.run(new CXRGetInventories(product.get_id())).value.size());
                break;
            }
        }

        String other = all.get(0).getProduct().get_id();
        JSONObject prices = TestServer.run(new CXRGetProductPrice(Arrays.asList(productId, other))).value;
        assertTrue(prices.optJSONArray(productId).length() > 0);
        // Each id maps to an array of strings; for other the first entry must be two digit runs
        // joined by a bar, as in 10|25, while for productId only a non-empty array is required.
        assertTrue(prices.optJSONArray(other).getString(0).matches("\\d+\\|\\d+"));
    }
}
