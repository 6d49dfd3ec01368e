/*
 * Pairs two product pattern options with a stock quantity, a maximum quantity and a selection
 * flag. getPatternText builds a label from the pattern types and names, and isSameType compares
 * two specs by those texts. makeCopy builds a new spec that shares the same pattern objects, while
 * clone copies the patterns too.
 */
package com.pelritec.ypk.entity.cxobject;

import android.text.TextUtils;

import com.pelritec.ypk.utils.LogUtils;

import java.io.Serializable;

public class CXSpecification extends CXObject implements Cloneable,Serializable {
	private CXPattern pattern_1;// 商品参数1
	private CXPattern pattern_2;// 商品参数2
	private int quantity;// 库存
	private int maxQuantity;
	private String _id;
	private boolean selected;

	/**
	 * Patterns start as empty CXPattern objects, so the text methods can read them without null
	 * checks on the patterns.
	 */
	public CXSpecification() {
		pattern_1 = new CXPattern();
		pattern_2 = new CXPattern();
		quantity = 0;
		maxQuantity = 0;
		selected = false;
		_id = "";
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public CXPattern getPattern_1() {
		return pattern_1;
	}

	public void setPattern_1(CXPattern pattern_1) {
		this.pattern_1 = pattern_1;
	}

	public CXPattern getPattern_2() {
		return pattern_2;
	}

	public void setPattern_2(CXPattern pattern_2) {
		this.pattern_2 = pattern_2;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	public String getPatternText() {
		StringBuilder sb = new StringBuilder();
		// With both types empty the label is only this fixed heading, because neither block below
		// appends anything.
		if (TextUtils.isEmpty(pattern_1.getType()) && TextUtils.isEmpty(pattern_2.getType())) {
			sb.append("购买数量");
		}
		if (this.getPattern_1().getType() != null && !"".equals(this.getPattern_1().getType())) {
			sb.append(this.getPattern_1().getType());
			sb.append(" : ");
			sb.append(this.getPattern_1().getName());
		}
		// " ; " is added even when pattern_1 has no type, so that case starts with the separator;
		// with Color/Red and Size/L the result is "Color : Red ; Size : L".
		if (this.getPattern_2().getType() != null && !"".equals(this.getPattern_2().getType())) {
			sb.append(" ; ");
			sb.append(this.getPattern_2().getType());
			sb.append(" : ");
			sb.append(this.getPattern_2().getName());
		}
		return sb.toString();
	}

	public boolean isSameType(CXSpecification specification) {
		// Compares types and names only, treating two nulls as equal; ids, quantities and the
		// selection flag are not compared.
		return TextUtils.equals(pattern_1.getType(), specification.getPattern_1().getType())
				&& TextUtils.equals(pattern_1.getName(), specification.getPattern_1().getName())
				&& TextUtils.equals(pattern_2.getType(), specification.getPattern_2().getType())
				&& TextUtils.equals(pattern_2.getName(), specification.getPattern_2().getName());
	}

	public CXSpecification makeCopy() {
		return makeCopy(quantity);
	}

	public CXSpecification makeCopy(int quantity) {
		// The copy gets fresh defaults for _id, maxQuantity and selected and holds the same
		// pattern objects, not copies, so editing a pattern shows in both.
		CXSpecification copy = new CXSpecification();
		copy.setPattern_1(this.getPattern_1());
		copy.setPattern_2(this.getPattern_2());
		copy.setQuantity(quantity);
		return copy;
	}

	@Override
	public Object clone() {
		CXSpecification mCXSpecification = null;
		try {
			mCXSpecification = (CXSpecification) super.clone();
			mCXSpecification.pattern_1 = (CXPattern) pattern_1.clone();
			mCXSpecification.pattern_2 = (CXPattern) pattern_2.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			LogUtils.d("Clone_Fail", getClass().getCanonicalName());
		}
		return mCXSpecification;
	}
}
