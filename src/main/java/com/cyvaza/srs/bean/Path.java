package com.cyvaza.srs.bean;

/**
 * Pairs a thumbnail path (src) with the full-size image path (dst) for one image.
 */
public class Path {
	
	public String src;// 缩略图路径
	public String dst;// 原图路径
}
