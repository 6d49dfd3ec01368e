/*
 * Pairs a product with its CXProductInfo in one object; both fields stay null until set.
 */
package com.pelritec.ypk.entity.cxobject;

public class CXProductAndInfo extends CXObject {
	private CXProduct product;
	private CXProductInfo info;
	public CXProduct getProduct() {
		return product;
	}
	public void setProduct(CXProduct product) {
		this.product = product;
	}
	public CXProductInfo getInfo() {
		return info;
	}
	public void setInfo(CXProductInfo info) {
		this.info = info;
	}
	
	
}
