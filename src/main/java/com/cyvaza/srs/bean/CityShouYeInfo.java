package com.cyvaza.srs.bean;

import java.util.List;

public class CityShouYeInfo {
	private String id;
	private String name;
	private String parent_id;
	private String level;
	private List<CityShouYeLevelTwo> cityshouye_two;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public List<CityShouYeLevelTwo> getCityshouye_two() {
		return cityshouye_two;
	}
	public void setCityshouye_two(List<CityShouYeLevelTwo> cityshouye_two) {
		this.cityshouye_two = cityshouye_two;
	}
}
