/*
 * Keeps each user's shopping cart as a JSON array in ACache, keyed by the user id, and converts it
 * to and from BuyListItem objects with one shared Jackson ObjectMapper. No list stays in memory
 * between calls. Every public operation first calls getBuyListItem to load a fresh list, changes
 * it, and then writes the whole list back through save2Cache. Adding goes through checkMaxCount,
 * which limits the cart to five distinct products. Items are matched by product id, and
 * specifications are matched by the ids of both patterns.
 */
package com.pelritec.ypk.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.utils.ACache;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class BuyListManager {

    /**
     * Lazily created by instance(), which is synchronized so concurrent first calls still produce
     * a single manager.
     */
    private static BuyListManager instance;
    /**
     * Reused for every read and write, so the list type built in getBuyListItem and the
     * serialization in save2Cache stay consistent.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    public static synchronized BuyListManager instance() {
        if (instance == null) {
            instance = new BuyListManager();
        }
        return instance;
    }

    //添加一个物品到购物车清单列表里
    public  boolean addBuyListItem(@NonNull BuyListItem item,
                                          @NonNull String userId,
                                          boolean isPatternReplace) {
        boolean isBuyItemExist = false;
       List< BuyListItem> items = getBuyListItem(userId);
        //判断购物车是否超过了最大值
        boolean canInsertToList = checkMaxCount(item, items);
        if (canInsertToList) {
            for (BuyListItem buyItem : items) {
                if (item.getProduct().get_id().equals(buyItem.getProduct().get_id())) {
                    isBuyItemExist = true;
                    // 处理规格选中
                    if (!item.ismSinglePattern()) {
                        boolean isDetailExist = false;
                        List<CXSpecification> content = buyItem.getSpecifications();
                        CXSpecification newDetail = item.getSpecifications().get(0);
                        // Replacing swaps in the whole incoming specification list, dropping any
                        // stored specifications that are not in it.
                        if (isPatternReplace) {
                            //直接替换，更新该商品
                            buyItem.setSpecifications(item.getSpecifications());
                        } else {
                            //不是替换，则需判断该商品是否已经加入过购物车
                            for (int i = 0; i < content.size(); ++i) {
                                CXSpecification detail = content.get(i);
                                // A stored specification counts as the same only when both
                                // pattern_1 and pattern_2 ids match.
                                if (newDetail.getPattern_1().get_id().equals(detail.getPattern_1().get_id()) && newDetail.getPattern_2().get_id().equals(detail.getPattern_2().get_id())) {
                                    int quantity=detail.getQuantity() + newDetail.getQuantity();
                                    // Over the maximum, the quantity is cut to the largest whole
                                    // multiple of the product unit that fits. For example, stored
                                    // 8 plus new 6 with a maximum of 12 and a unit of 5 gives 14,
                                    // then 12/5*5 = 10 by integer division.
                                    if(quantity>newDetail.getMaxQuantity()) {
                                        quantity=newDetail.getMaxQuantity()/item.getProduct().getUnit() * item.getProduct().getUnit();
                                    }
                                    detail.setQuantity(quantity);
                                    detail.setMaxQuantity(newDetail.getMaxQuantity());
                                    content.set(i, detail);
                                    buyItem.setSpecifications(content);
                                    isDetailExist = true;
                                    break;
                                }
                            }
                            // With no matching pattern pair, all of the incoming specifications
                            // are appended to the stored ones.
                            if(!isDetailExist){
                                content.addAll( item.getSpecifications());
                            }
                        }
                    } else {
                        int oldCount = buyItem.getCount(), increment = item.getCount();
                        buyItem.setCount(oldCount + increment);
                    }
                    items.set(items.indexOf(buyItem), buyItem);
                    break;
                }
            }
            // A product not yet in the cart is appended whole, in any mode.
            if (!isBuyItemExist) {
                items.add( item);
            }
            save2Cache(items,userId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serializes the list with Jackson, wraps it in a JSONArray and stores it under id, replacing
     * the previous cart. Any exception is printed and swallowed, so callers get no signal that the
     * write failed.
     */
    public    void save2Cache( List<BuyListItem> buyListItems,String id){
        LogUtils.i("liujie", "SaveToCache");
        try {
            JSONArray jsonArray = new JSONArray(objectMapper.writeValueAsString(buyListItems));
            ACache.getInstance().put(id, jsonArray);
            List<CXSpecification> content=buyListItems.get(0).getSpecifications();
            LogUtils.i("put buy item content " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //从购物车清单列表里移除一个商品
    public  void deleteBuyListItem(@NonNull BuyListItem item,
                                          @NonNull String userId) {
         // Removes only the first entry whose product id matches, and saves only when something
         // was removed.
         List< BuyListItem> buyItems = getBuyListItem(userId);
        for (BuyListItem buyItem : buyItems) {
            if (buyItem.getProduct().get_id().equals(item.getProduct().get_id())) {
                // The break right after removal ends the for-each before its iterator can see the
                // changed list.
                buyItems.remove(buyItem);
                save2Cache(buyItems,userId);
                break;
            }
        }
    }

    /**
     * Each element triggers its own load, remove and save through deleteBuyListItem, so n items
     * mean n cache round trips.
     */
    public  void deleteBuyListItems(@NonNull List< BuyListItem> buyItems,
                                           @NonNull String userId) {
        for (BuyListItem listItem:buyItems) {
           deleteBuyListItem(listItem,userId);
        }
    }

    //获取购物车列表项
    public  @NonNull
    List<BuyListItem> getBuyListItem(@NonNull String userId) {
        // An empty user id or a missing cache entry leaves jsonArray as "[]", which parses to an
        // empty list. A parse failure returns the empty ArrayList created here, so the result is
        // never null.
        List< BuyListItem> buyItems = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(userId)) {
            if (ACache.getInstance().getAsJSONArray(userId) != null) {
                jsonArray = ACache.getInstance().getAsJSONArray(userId);
            }
        }
        try {
            JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, BuyListItem.class);
            buyItems = objectMapper.readValue(jsonArray.toString(), javaType);
            if(buyItems.isEmpty()==false) {
                List<CXSpecification> content=buyItems.get(0).getSpecifications();
                LogUtils.i("get buy item content " + content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buyItems;
    }

    //检查当前加入的商品是否超过了最大商品数量5
    private  boolean checkMaxCount(@NonNull BuyListItem buyListItem, @NonNull List< BuyListItem> buyItems) {
        boolean isPruductExist = false;
        for (BuyListItem item : buyItems) {
            if (item.getProduct().get_id().equals(buyListItem.getProduct().get_id())) {
                isPruductExist = true;
                break;
            }
        }
        if (isPruductExist || buyItems.size() < 5) {
            return true;
        } else {
            return false;
        }
    }

    //获取购物车中商品的种类
    public  int getBuyListItemCateCount(String userId) {
        List< BuyListItem> buyItems = getBuyListItem(userId);
        return buyItems.size();
    }

    //判断某种商品被选择了多少规格
    public  int getProductPatternCount(String userId, String productId) {
        List< BuyListItem> buyItems = getBuyListItem(userId);
        int count = 0;
        if (buyItems.size() != 0) {
            for (BuyListItem item : buyItems) {
                if (item.getProduct() != null && item.getProduct().get_id().equals(productId)) {
                    if(item.getSpecifications().size()==0){
                        count = 1;
                    }else {
                        count = item.getSpecifications().size();
                    }
                    break;
                }
            }
        }
        return count;
    }

    //获取商品在购物车中的数量
    public  int getProductTotalCount(String userId, String productId) {
        List< BuyListItem> buyItems = getBuyListItem(userId);
        int count = 0;
        if (buyItems.size() != 0) {
            for (BuyListItem item : buyItems) {
                if (item.getProduct() != null && item.getProduct().get_id().equals(productId)) {
                    count = item.getCount();
                    break;
                }
            }}
        return count;
    }

}
