/*
 * Describes a product for display and ordering: text and images, tag and service lists, two
 * pattern option lists, the specification entries that pair those options with a stock quantity,
 * and tiered prices. Each price entry is a string "count|price" with the price in hundredths.
 * getMinCount, getPrice, getTotalPrice, getMinPrice and getMaxPrice all parse these strings on
 * every call and rely on entries being ordered by ascending count. getQuantityDetail maps a pair
 * of pattern positions to the quantity of the matching specification.
 */
package com.pelritec.ypk.entity.cxobject;

import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CXProduct extends CXObject implements Cloneable{
    private int deliverUnit = 1;
    private int minimalDeliverCount;
    private String _id = "";
    private String abbreviation = "";
    private String orderAvatar = "";
    private String name = "";
    private String avatar = "";
    private String brief = "";//商品简介
    private List<String> pagerImages = new ArrayList<>();
    private List<String> detailImages = new ArrayList<>();
    private List<String> productTags = new ArrayList<>();
    private List<CXInfo> services = new ArrayList<>();
    private List<CXInfo> info = new ArrayList<>();
    private List<CXPattern> pattern_1 = new ArrayList<>();
    private List<CXPattern> pattern_2 = new ArrayList<>();
    private List<CXSpecification> specification = new ArrayList<>();
    /**
     * Tier strings such as "10|1800": the minimum count, then the unit price in hundredths, split
     * on '|'.
     */
    private List<String> price = new ArrayList<>();
    private double score = 5;
    private int rank = 0;
    private double originPrice = 0;
    private int expressSplit = 10000;
    private String preInfo = "";
    private int sales = 0;
    private int count = 0;
    private boolean isHidden = false;
    private int commentCount = 0;
    private int unit = 1;
    private int minCount;
    private boolean  hidden = false;

    public int getDeliverUnit() {
        return deliverUnit;
    }

    public void setDeliverUnit(int deliverUnit) {
        this.deliverUnit = deliverUnit;
    }

    public int getMinimalDeliverCount() {
        return minimalDeliverCount;
    }

    public void setMinimalDeliverCount(int minimalDeliverCount) {
        this.minimalDeliverCount = minimalDeliverCount;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getOrderAvatar() {
        return orderAvatar;
    }

    public void setOrderAvatar(String orderAvatar) {
        this.orderAvatar = orderAvatar;
    }

    public List<String> getDetailImages() {
        return detailImages;
    }

    public void setDetailImages(List<String> detailImages) {
        this.detailImages = detailImages;
    }

    public int getExpressSplit() {
        return expressSplit;
    }

    public void setExpressSplit(int expressSplit) {
        this.expressSplit = expressSplit;
    }

    public List<CXInfo> getInfo() {
        return info;
    }

    public void setInfo(List<CXInfo> info) {
        this.info = info;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * setHidden and setIsHidden both write isHidden, so either property name, from JSON or from
     * code, sets the same flag.
     */
    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }
    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(double originPrice) {
        this.originPrice = originPrice;
    }

    public List<String> getPagerImages() {
        return pagerImages;
    }

    public void setPagerImages(List<String> pagerImages) {
        this.pagerImages = pagerImages;
    }

    public String getPreInfo() {
        return preInfo;
    }

    public void setPreInfo(String preInfo) {
        this.preInfo = preInfo;
    }

    public List<String> getPrice() {
        return price;
    }

    public void setPrice(List<String> price) {
        this.price = price;
    }

    public List<String> getProductTags() {
        return productTags;
    }

    public void setProductTags(List<String> productTags) {
        this.productTags = productTags;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public List<CXInfo> getServices() {
        return services;
    }

    public void setServices(List<CXInfo> services) {
        this.services = services;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<CXPattern> getPattern_1() {
        return pattern_1;
    }

    public void setPattern_1(List<CXPattern> pattern_1) {
        this.pattern_1 = pattern_1;
    }

    public List<CXPattern> getPattern_2() {
        return pattern_2;
    }

    public void setPattern_2(List<CXPattern> pattern_2) {
        this.pattern_2 = pattern_2;
    }

    public List<CXSpecification> getSpecification() {
        return specification;
    }

    public void setSpecification(List<CXSpecification> specification) {
        this.specification = specification;
    }

    public int getMinCount() {
        // Reads the count of the first price tier, so "10|1800" gives 10; with no tiers the result
        // is 1. A count part that is not an integer throws NumberFormatException.
        int size = price.size();
        int value = 1;
        if (size > 0) {
            String[] priceKY = price.get(0).split("\\|");
            value = Integer.valueOf(priceKY[0]);
        }
        return value;
    }

    public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * Entries in ascending count order; 0 when there are none. With "1|2000", "10|1800", "50|1500":
     * count 5 gives 20.0, 10 gives 18.0, 60 gives 15.0.
     */
    public double getPrice(int count) {
        double finPrice = 0;
        // 梯度价格

        if (price == null || price.size() == 0) {
            return 0;
        }

        int size = price.size();
        int[] priceKey = new int[size];
        double[] priceValue = new double[size];

        // Parses every tier up front into parallel arrays of counts and unit prices, so "10|1800"
        // becomes key 10 and value 18.0; an entry without '|' throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < size; i++) {
            String[] priceKY = price.get(i).split("\\|");
            priceKey[i] = Integer.valueOf(priceKY[0]);
            priceValue[i] = Double.valueOf(priceKY[1]) / 100d;
        }

        // A count below the first tier's count goes to the else branch and still gets the first
        // tier's price; for example, count 0 with a first tier of 1 gives that tier's price.
        if (count >= priceKey[0]) {
            // Looks for the tier whose range [key j, key j+1) holds count; with keys 1, 10 and 50
            // and a count of 12, j=1 matches.
            for (int j = 0; j < size - 1; j++) {
                if (count >= priceKey[j] && count < priceKey[j + 1]) {
                    return priceValue[j];
                }
            }
            // No half-open range matched, so count is at or past the last tier's key and takes
            // that tier's price.
            finPrice = priceValue[size - 1];
        } else {
            finPrice = priceValue[0];
        }
        return finPrice;
    }

    public double getTotalPrice(int count){
        // Multiplies the tier's unit price by count; for example, count 10 at 18.0 gives 180.0.
        return getPrice(count)*count;
    }
    public String getMinPrice() {
        if (price == null || price.size() == 0) return "";
        // Takes the last tier's price as the minimum, which holds when prices fall as counts rise;
        // 1500 becomes 15.00 and then "15", while 1850 stays "18.50".
        double m = Double.parseDouble(price.get(price.size() - 1).split("\\|")[1]) / 100;
        return String.format("%.2f", m).replace(".00", "");
    }

    public String getMaxPrice() {
        if (price == null || price.size() == 0) return "";
        // Takes the first tier's price as the maximum and formats it the same way as getMinPrice.
        double m = Double.parseDouble(price.get(0).split("\\|")[1]) / 100;
        return String.format("%.2f", m).replace(".00", "");
    }

    /**
     * 查询商品指定参数的库存
     *
     * @param pattern_1_pos 商品参数1位置
     * @param pattern_2_pos 商品参数2位置
     * @return int 库存详情
     */
    public int getQuantityDetail(int pattern_1_pos, int pattern_2_pos) {
        int quantity = 0;
        // Each spec is checked against the id of the pattern_1 option at pattern_1_pos, and only
        // on a match against the id of the pattern_2 option at pattern_2_pos; the first spec
        // matching both returns its quantity, and a position outside its list throws
        // IndexOutOfBoundsException when that list is read.
        for (CXSpecification spec : specification) {
            if (spec.getPattern_1().get_id().equals(pattern_1.get(pattern_1_pos).get_id()) &&
                    spec.getPattern_2().get_id().equals(pattern_2.get(pattern_2_pos).get_id())) {
                quantity = spec.getQuantity();
                return quantity;
            }
        }
        // Reached when no spec matched or the list is empty; the method logs and returns 0.
        LogUtils.i("未查到对应商品参数的库存");
        return quantity;
    }

    @Override
    protected Object clone() {
        CXProduct mCXProduct = null;
        try {
            // super.clone copies fields by reference, so the clone shares every list, including
            // specification and price, with this product; null is returned if cloning throws.
            mCXProduct = (CXProduct) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            LogUtils.d("Clone_Fail",getClass().getCanonicalName());
        }
        return mCXProduct;
    }
}
