/*
 * Plain holder; index is the category title, which the tests compare with the screen title.
 */
package com.dordador.textimage.model;

/** 一条文字图片：名称、内容和所属分类 */
public final class FavoriteItem {
	public String name;
	public String body;
	public String index;

	public FavoriteItem(String name, String body, String index) {
		this.name = name;
		this.body = body;
		this.index = index;
	}
}
