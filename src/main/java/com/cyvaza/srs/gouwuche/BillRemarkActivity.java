/*
 * A form for the invoice and remark step of checkout: the invoice type (person, unit or none) with
 * its header text, one of four category options, and a free-text remark. On start it refills the
 * form from the SConfig invoice fields. Several separate RadioGroups are made to act as single
 * choices by one shared listener. Submitting writes the choices back to SConfig and returns them
 * to the caller as Intent extras with result code 110, while the back area simply finishes.
 */
package com.cyvaza.srs.gouwuche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.config.SConfig;

public class BillRemarkActivity extends Activity implements View.OnClickListener{
	
	private ImageView mImgTitle,mImg;
	private TextView mTxtTitle,mTxtSubmit;
	private LinearLayout mLLtop;
	private RelativeLayout rl;
	
	private RadioGroup mrg_person, mrg_unit, mrg_nohead;
	private RadioButton mrb_person, mrb_unit, mrb_nohead;
	private LinearLayout mLLfapiaoContent;
	private EditText met_person,met_unit,met_remark;
	
	private RadioGroup radioGroup1 = null;
	private RadioGroup radioGroup2 = null;
	/**
	 * Reentrancy guard: clearCheck on another group fires that group's listener again, and this
	 * flag makes those nested calls return at once.
	 */
	private Boolean changeedGroup = false;
	
	private RadioButton mrb_shipin,mrb_canyin,mrb_liangyou,mrb_yanjiu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billremark);
		initView();
	}

	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mTxtSubmit = (TextView) findViewById(R.id.login_title_kf);
		mImg = (ImageView) findViewById(R.id.login_menu_top);
		rl = (RelativeLayout) findViewById(R.id.rl_login_menu_top);
		mLLtop = (LinearLayout)findViewById(R.id.login_city_top_layout);
		
		met_person = (EditText)findViewById(R.id.et_person_unit);
		met_unit = (EditText)findViewById(R.id.et_bill_unit);
		met_remark = (EditText)findViewById(R.id.et_bill_remark);
		mLLfapiaoContent = (LinearLayout)findViewById(R.id.ll_fapiaoContent);
		mLLfapiaoContent.setVisibility(View.GONE);
		
		radioGroup1 = (RadioGroup) findViewById(R.id.rg1);
		radioGroup2 = (RadioGroup) findViewById(R.id.rg2);
		mrg_person = (RadioGroup) findViewById(R.id.rg_person);
		mrg_unit = (RadioGroup) findViewById(R.id.rg_unit);
		mrg_nohead = (RadioGroup) findViewById(R.id.rg_nohead);
		
		mrb_person = (RadioButton) findViewById(R.id.rb_person);
		mrb_unit = (RadioButton) findViewById(R.id.rb_unit);
		mrb_nohead = (RadioButton) findViewById(R.id.rb_nohead);
		// A fapiao_radio of 0 means nothing was chosen before, so all invoice buttons stay
		// unchecked; 1 and 2 put the saved header back into different fields.
		if (SConfig.fapiao_radio != 0) {
			if (SConfig.fapiao_radio == 1) {
				mrb_person.setChecked(true);
				met_person.setText(SConfig.fapiao_danwei);
			} else if (SConfig.fapiao_radio == 2) {
				mrb_unit.setChecked(true);
				met_unit.setText(SConfig.fapiao_danwei);
			} else if (SConfig.fapiao_radio == 3) {
				mrb_nohead.setChecked(true);
			}
		}
		met_remark.setText(SConfig.fapiao_beizhu);
		
		mrb_shipin = (RadioButton)findViewById(R.id.rb_shipin);
		mrb_canyin = (RadioButton)findViewById(R.id.rb_canyin);
		mrb_liangyou = (RadioButton)findViewById(R.id.rb_liangyou);
		mrb_yanjiu = (RadioButton)findViewById(R.id.rb_yanjiu);

		mTxtSubmit.setText("提交");
		mTxtSubmit.setCompoundDrawables(null, null, null, null);//去掉右边的箭头
		mTxtSubmit.setVisibility(View.VISIBLE);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("发票/备注");
		mImgTitle.setImageResource(R.drawable.left_arrow);

		// The listeners are attached only after the prefill above, so setChecked there does not
		// clear any other group.
		radioGroup1.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		radioGroup2.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		
		mrg_person.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		mrg_unit.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		mrg_nohead.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		
		mLLtop.setOnClickListener(this);
		rl.setOnClickListener(this);
		
	}
	
	/**
	 * Makes the separate groups exclusive within each set. Example: checking rb_unit calls this
	 * for mrg_unit, which sets the flag and clears mrg_person and mrg_nohead. Their clearCheck
	 * calls re-enter here with checkedId -1, but the flag is set, so nothing more happens, and the
	 * flag is then reset.
	 */
	class MyRadioGroupOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (changeedGroup == false) {
				changeedGroup = true;
				// group1
				if (group == radioGroup1) {
					radioGroup2.clearCheck();
				} else if (group == radioGroup2) {
					radioGroup1.clearCheck();
				}
				
				// group2
				if (group == mrg_person) {
					mrg_unit.clearCheck();
					mrg_nohead.clearCheck();
				} else if (group == mrg_unit) {
					mrg_person.clearCheck();
					mrg_nohead.clearCheck();
				} else if (group == mrg_nohead) {
					mrg_person.clearCheck();
					mrg_unit.clearCheck();
				}
				changeedGroup = false;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The back area finishes with no result set; only the submit area returns data.
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.rl_login_menu_top:
			// The Intent is only a carrier for the extras passed to setResult.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SettlementCenterActivity.class);
			String unit = met_unit.getText().toString();
			String unit_person = met_person.getText().toString();
			// The listener lets at most one invoice button be checked. If none is checked,
			// fapiao_radio keeps its earlier value and no "person" extra is added.
			if (mrb_person.isChecked()) {
				intent.putExtra("person", "个人");
				intent.putExtra("unit", unit_person);
				SConfig.fapiao_radio = 1;
				SConfig.fapiao_danwei = unit_person;
			}
			if (mrb_unit.isChecked()) {
				intent.putExtra("person", "单位");
				intent.putExtra("unit", unit);
				SConfig.fapiao_radio = 2;
				SConfig.fapiao_danwei = unit;
			}
			// The no-invoice choice adds no "unit" extra and leaves fapiao_danwei unchanged.
			if (mrb_nohead.isChecked()) {
				intent.putExtra("person", "不开发票");
				SConfig.fapiao_radio = 3;
			}
			
			// Each checked category adds its own key, with the button text as a CharSequence
			// value.
			if (mrb_shipin.isChecked()) {
				intent.putExtra("shipin", mrb_shipin.getText());
			}
			if (mrb_canyin.isChecked()) {
				intent.putExtra("canyin", mrb_canyin.getText());
			}
			if (mrb_liangyou.isChecked()) {
				intent.putExtra("liangyou", mrb_liangyou.getText());
			}
			if (mrb_yanjiu.isChecked()) {
				intent.putExtra("yanjiu", mrb_yanjiu.getText());
			}
			
			// The remark is always saved and returned, even when empty.
			String remark = met_remark.getText().toString();
			SConfig.fapiao_beizhu = remark;
			intent.putExtra("remark", remark);
			// The caller receives 110 as resultCode in its onActivityResult.
			BillRemarkActivity.this.setResult(110, intent);
			finish();
			break;
		}
	}
	
}
