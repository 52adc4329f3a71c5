/*
 * Shows a notification dialog, also over the lock screen, with one notice built from the launching
 * intent's "title" and "content" extras and the current time. The close button finishes the
 * dialog. Tapping any notice starts HelloLua and then finishes the dialog. Notices live in
 * noticeInfoList, which NoticeAdapter displays, and any change to the list needs
 * notifyDataSetChanged before the ListView shows it.
 */
package com.albemex.jsqj.bd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WindowDialogActivity extends Activity {
	private ImageView ivLog;
	private TextView tvApp;
	private ImageButton ibClose;
	/**
	 * Handed to NoticeAdapter at creation; onCreate adds to it and then notifies the adapter.
	 */
	private ArrayList<NoticeInfo> noticeInfoList;
	private NoticeAdapter noticeAdapter;

	private ListView noticeListView;
	/**
	 * Static, so it holds the most recently created instance; both click listeners act through it.
	 */
	private static WindowDialogActivity activity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁屏时也显示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		setContentView(R.layout.activity_window_dialog);
		activity = this;
		ivLog = (ImageView) this.findViewById(R.id.iv_log);
		tvApp = (TextView) this.findViewById(R.id.tv_app);
		ibClose = (ImageButton) this.findViewById(R.id.ib_close);
		
		noticeListView = (ListView) this.findViewById(R.id.lv_notice);
		
		noticeInfoList = new ArrayList<NoticeInfo>();
		
		// The list is still empty here; the notice is added at the end of onCreate.
		noticeAdapter = new NoticeAdapter(this, noticeInfoList);
		noticeListView.setAdapter(noticeAdapter);
		
		ivLog.setImageResource(R.drawable.icon);
		tvApp.setText(getResources().getString(R.string.app_name));
		ibClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭activity
				if(activity != null) {
					activity.finish();
				}
			}
		});
		
		// Every row does the same thing regardless of position: start HelloLua, then close this
		// dialog.
		noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mainActivity = new Intent(activity, HelloLua.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				activity.startActivity(mainActivity);
				// finish comes after startActivity, so the dialog leaves the stack once the main
				// activity has been requested.
				activity.finish();
			}
		});
		
		// Missing extras give null title and content, which are stored on the notice unchanged.
		Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
		
        NoticeInfo noticeInfo = new NoticeInfo();        
        noticeInfo.setTitle(title);
        // HH:mm gives 24-hour time, so 2:05 pm shows as 14:05, in the device's default time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
        String date = sDateFormat.format(new Date());        
        noticeInfo.setTime(date);        
        noticeInfo.setContent(content);
        noticeInfo.setType(1);

        // The list was created empty above, so after this add it holds exactly one notice.
        noticeInfoList.add(noticeInfo);
		noticeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends four fixed notices with types 1, 2, 3 and 2 and time 11:20. It does not call
	 * notifyDataSetChanged, so a caller after setup must do that before the ListView shows them.
	 */
	public void initList() {
		// 设置列表中的项目
		NoticeInfo noticeInfo1 = new NoticeInfo();
		noticeInfo1.setTitle("天天爱跑酷-极速前进");
		noticeInfo1.setTime("11:20");
		noticeInfo1.setContent("\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5");
		noticeInfo1.setType(1);
		
		NoticeInfo noticeInfo2 = new NoticeInfo();
		noticeInfo2.setTitle("天天爱跑酷-极速前进");
		noticeInfo2.setTime("11:20");
		noticeInfo2.setContent("\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b");
		noticeInfo2.setType(2);
		
		NoticeInfo noticeInfo3 = new NoticeInfo();
		noticeInfo3.setTitle("天天爱跑酷-极速前进");
		noticeInfo3.setTime("11:20");
		noticeInfo3.setContent("\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5");
		noticeInfo3.setType(3);
		
		NoticeInfo noticeInfo4 = new NoticeInfo();
		noticeInfo4.setTitle("天天爱跑酷-极速前进");
		noticeInfo4.setTime("11:20");
		noticeInfo4.setContent("\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b");
		noticeInfo4.setType(2);
		
		noticeInfoList.add(noticeInfo1);
		noticeInfoList.add(noticeInfo2);
		noticeInfoList.add(noticeInfo3);
		noticeInfoList.add(noticeInfo4);
	}
}
