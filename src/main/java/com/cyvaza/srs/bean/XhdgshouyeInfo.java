/*
 * Adds nothing to SellerInfo and is SellerInfo under another type name.
 */
package com.cyvaza.srs.bean;

public class XhdgshouyeInfo extends SellerInfo {
}
