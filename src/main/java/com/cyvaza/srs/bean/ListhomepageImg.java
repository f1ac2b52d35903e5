package com.cyvaza.srs.bean;

public class ListhomepageImg {
}
