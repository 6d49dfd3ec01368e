/*
 * Base type for the entity classes here: it is Serializable, lets Jackson skip unknown JSON
 * properties, and renders toString as JSON.
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class  CXObject implements Serializable{
	
	@Override
	public String toString() {
		String m = "";
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			m = objectMapper.writeValueAsString(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Any serialization failure yields this fixed message rather than throwing.
			m = "格式出错！";
		}
		return m;
	}
	
}
