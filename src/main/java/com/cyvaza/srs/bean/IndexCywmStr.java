package com.cyvaza.srs.bean;

public class IndexCywmStr extends IndexBlscStr {
}
