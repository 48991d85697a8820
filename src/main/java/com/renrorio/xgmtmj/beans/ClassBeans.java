/*
 * Holds one category, with its id, name, icon URL and count all kept as Strings. HomeClassAdapter
 * reads the name and icon from it.
 */
package com.renrorio.xgmtmj.beans;

import java.util.List;

/**
 * 分类（也用于城市）：id、名称、图标、商品数、子分类
 */
public class ClassBeans {
	private String id;
	private String name;
	private String icon;
	private String count;
	/**
	 * The children use the same type, so categories can nest to any depth; this is null unless a
	 * list is set.
	 */
	private List<ClassBeans> subclass;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<ClassBeans> getSubclass() {
		return subclass;
	}

	public void setSubclass(List<ClassBeans> subclass) {
		this.subclass = subclass;
	}

}
