/*
 * Checks AddressManager's lookups, which go from province to city to district code, and
 * BuyListManager's buy list, which is kept per user. The buy-list test feeds items from the item
 * helper through addBuyListItem and then reads counts back, so each assertion depends on the state
 * the adds before it left.
 */
package com.pelritec.ypk.manager;

import com.pelritec.ypk.entity.cxobject.CXPattern;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.entity.local.City;
import com.pelritec.ypk.entity.local.Province;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The region lookups and the buy list's rules, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    @Test
    public void regionLookupsReturnTheListedInstances() {
        // Each lookup takes the parent found one step before, so the city code is only searched
        // within the province returned for 44.
        AddressManager manager = new AddressManager(RuntimeEnvironment.getApplication());
        Province province = manager.getProvinceByPCode("44");
        City city = manager.getCityByCCode(province, "4403");
        assertEquals("广东省", province.getName());
        assertEquals("深圳市", city.getCityName());
        assertEquals("南山区", manager.getDistrictBydCode(city, "440305").getDistrictName());
        // indexOf goes by equals, so these show that the returned province and city are present in
        // the lists the manager exposes.
        assertTrue(manager.getProvinces().indexOf(province) >= 0);
        assertTrue(province.getCities().indexOf(city) >= 0);
        // A district code that is not under this city gives null rather than a match from
        // elsewhere.
        assertNull(manager.getDistrictBydCode(city, "110101"));
    }

    /**
     * Builds an item holding one product with unit 2 and one specification, told apart by its two
     * pattern ids; quantity is the amount to add and max is the most the stock allows.
     */
    private static BuyListItem item(String productId, String p1, String p2, int quantity, int max) {
        CXProduct product = new CXProduct();
        product.set_id(productId);
        product.setUnit(2);
        product.setPrice(Collections.singletonList("1|1000"));
        CXSpecification spec = new CXSpecification();
        CXPattern a = new CXPattern();
        a.set_id(p1);
        CXPattern b = new CXPattern();
        b.set_id(p2);
        spec.setPattern_1(a);
        spec.setPattern_2(b);
        spec.setQuantity(quantity);
        spec.setMaxQuantity(max);
        BuyListItem item = new BuyListItem();
        item.setProduct(product);
        item.getSpecifications().add(spec);
        return item;
    }

    @Test
    public void buyListMergesPerSpecificationAndKeepsFiveKinds() {
        BuyListManager manager = BuyListManager.instance();
        String user = "user-a";
        assertTrue(manager.addBuyListItem(item("p1", "red", "s", 4, 9), user, false));
        assertTrue(manager.addBuyListItem(item("p1", "red", "s", 4, 9), user, false));
        assertTrue(manager.addBuyListItem(item("p1", "red", "m", 2, 9), user, false));
        // The second add of red/s merged into the first (4 + 4 = 8), and red/m became a second
        // specification, so the total is 8 + 2 = 10.
        assertEquals(2, manager.getProductPatternCount(user, "p1"));
        assertEquals(10, manager.getProductTotalCount(user, "p1"));
        // over the most the stock allows: the largest multiple of the unit (2) that fits 9
        assertTrue(manager.addBuyListItem(item("p1", "red", "s", 4, 9), user, false));
        assertEquals(8 + 2, manager.getProductTotalCount(user, "p1"));

        for (int i = 2; i <= 5; i++) {
            assertTrue(manager.addBuyListItem(item("p" + i, "x", "y", 2, 9), user, false));
        }
        // With p1 to p5 held, a sixth product is refused, while a new specification of p5 is
        // accepted because it adds no new kind.
        assertFalse(manager.addBuyListItem(item("p6", "x", "y", 2, 9), user, false));
        assertTrue(manager.addBuyListItem(item("p5", "x", "z", 2, 9), user, false));
        assertEquals(5, manager.getBuyListItemCateCount(user));
        assertEquals(0, manager.getBuyListItemCateCount("user-b"));

        // Both of p1's specifications go even though this item's patterns are blank and its
        // amounts zero, as the total of 0 shows.
        manager.deleteBuyListItem(item("p1", "", "", 0, 0), user);
        assertEquals(4, manager.getBuyListItemCateCount(user));
        assertEquals(0, manager.getProductTotalCount(user, "p1"));
    }
}
