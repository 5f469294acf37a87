/*
 * A plain holder of a product's fields with getters and setters. The prices are kept as strings
 * and the stock as an int.
 */
package com.zalrero.cz.database;

/** A product; picturelist is the JSON array text of its picture keys, stock 0 means sold out. */
public class ProductData {

	private String productid;
	private String title;
	private String detailinfo;
	/**
	 * The current and original prices are text, so comparing them needs parsing first.
	 */
	private String nowprice;
	private String origprice;
	private String picture;
	/**
	 * JSON array text, left for the reader to parse into keys.
	 */
	private String picturelist;
	/**
	 * Defaults to 0 when never set, which reads as sold out.
	 */
	private int stock;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailinfo() {
		return detailinfo;
	}

	public void setDetailinfo(String detailinfo) {
		this.detailinfo = detailinfo;
	}

	public String getNowprice() {
		return nowprice;
	}

	public void setNowprice(String nowprice) {
		this.nowprice = nowprice;
	}

	public String getOrigprice() {
		return origprice;
	}

	public void setOrigprice(String origprice) {
		this.origprice = origprice;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPicturelist() {
		return picturelist;
	}

	public void setPicturelist(String picturelist) {
		this.picturelist = picturelist;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}
}
