/*
 * Adds nothing to SellerGoodsDetailsInfo and only gives that shape another type name.
 */
package com.cyvaza.srs.bean;

public class XhdgHfxyInfo extends SellerGoodsDetailsInfo {
}
