/*
 * Holds a consult category, meaning an id, a name and its list of consult questions, with plain
 * getters and setters; toString comes from CXObject as JSON.
 */
package com.pelritec.ypk.entity.cxobject;

import java.util.ArrayList;
import java.util.List;

public class CXConsultCategory extends CXObject {
	private String _id="";
	private String name="";
	private List<CXConsultQuestion> consults = new ArrayList<CXConsultQuestion>();
	public CXConsultCategory(){
		
	}
	
	/**
	 * Stores the given list itself rather than a copy, so later changes the caller makes to that
	 * list show here.
	 */
	public CXConsultCategory(String id,String name, List<CXConsultQuestion> consults) {
		super();
		this._id = id;
		this.name = name;
		this.consults = consults;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<CXConsultQuestion> getConsults() {
		return consults;
	}
	public void setConsults(List<CXConsultQuestion> consults) {
		this.consults = consults;
	}
	
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
	
	
}
