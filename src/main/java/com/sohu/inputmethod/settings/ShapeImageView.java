/*
 * An ImageView that carries shape settings as strings (image size, stroke color, stroke width,
 * corner radius) plus a required size; the code here only stores and returns them.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.widget.ImageView;

public class ShapeImageView extends ImageView{
	
	private String imgSize = "1";
	private String shapeStrokeColor = "#FF6600";
	private String shapeStrokeWidth = "4";
	private String shapeCornerRadius = "2";
	private int requireSize = 0;




	public ShapeImageView(Context context) {
		super(context);
	}


	public void setImgSize(String imgSize) {
    	this.imgSize = imgSize;
	}
	public String getImgSize() {
    	return imgSize;
	}

	public String getShapeStrokeColor() {
		return shapeStrokeColor;
	}


	public void setShapeStrokeColor(String shapeStrokeColor) {
		this.shapeStrokeColor = shapeStrokeColor;
	}


	public String getShapeStrokeWidth() {
		return shapeStrokeWidth;
	}


	public void setShapeStrokeWidth(String shapeStrokeWidth) {
		this.shapeStrokeWidth = shapeStrokeWidth;
	}


	public String getShapeCornerRadius() {
		return shapeCornerRadius;
	}


	public void setShapeCornerRadius(String shapeCornerRadius) {
		this.shapeCornerRadius = shapeCornerRadius;
	}

	public int getRequireSize() {
		return requireSize;
	}

	/**
	 * Keeps the smaller of the two sides: 300 and 200 give 200, and equal values give that value.
	 */
	public void setRequireSize(int width,int height) {
		requireSize = width > height ? height : width;
	}


}
