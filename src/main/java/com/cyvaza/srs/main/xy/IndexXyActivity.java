package com.cyvaza.srs.main.xy;

import com.cyvaza.srs.main.jz.IndexJzActivity;

/**
 * 洗衣预约下单界面: the same booking form as IndexJzActivity, for the laundry category handed in
 * as "title" and "type".
 */
public class IndexXyActivity extends IndexJzActivity {
}
