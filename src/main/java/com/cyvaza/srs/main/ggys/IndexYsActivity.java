package com.cyvaza.srs.main.ggys;

import com.cyvaza.srs.main.jz.IndexJzActivity;

/**
 * 广告印刷预约下单界面: the same booking form as IndexJzActivity, for the printing category
 * handed in as "title" and "type".
 */
public class IndexYsActivity extends IndexJzActivity {
}
