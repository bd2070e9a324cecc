package com.eltelio.notice.example;

import android.app.Activity;
import android.os.Bundle;

import com.eltelio.notice.ShowNoticeView;

/**
 * How an app shows its notices: the product id and the notice type come with the Intent.
 */
public class NoticeExampleActivity extends Activity {
	public static final String PRODUCT_ID = "product_id";
	public static final String NOTICE_TYPE = "notice_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowNoticeView.showNoticeView(this, getIntent().getStringExtra(PRODUCT_ID), getIntent().getStringExtra(NOTICE_TYPE));
	}
}
