/*
 * Fetches notices for a product from a remote service, downloads each notice's images, and shows
 * them as dialogs on the main thread. showNoticeView is the entry point. For type "4" it fills
 * list1 and columninfo and posts message 2, which leads to creatNoticeDialog and a single dialog
 * with a column list driven by MyAdapter. For any other type it fills list with the notices not
 * marked "don't show again" and posts message 1, which leads to creatDialog; that method shows the
 * first entry, and each dismissal removes it and calls creatDialog again, so the entries appear
 * one after another. All state is static and shared, so each new response replaces the previous
 * one.
 */
package com.eltelio.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eltelio.notice.AsyncRequestByGet.IRequestWithoutTicketListener;

/**
 * 显示公告弹窗以及栏目公告
 * 
 */
public class ShowNoticeView {
	private static String TAG = "ShowNoticeView";
	private static SQLiteDatabase db;
	/**
	 * Popup for the current entry of list; creatDialog replaces it each time it runs, and the
	 * dismissal handlers refer to it through this field.
	 */
	public static Dialog noticedialog;
	/**
	 * Column dialog built by creatNoticeDialog; its confirm and close handlers dismiss it through
	 * this field.
	 */
	public static Dialog columudialog;
	
	public static android.app.AlertDialog.Builder noticedialog1;
	private static  Context mContext;
	private static String title;
	private static String content;
	private static WebView notice_content;
	private static TextView notice_title;
	private static  Button btn_sure;
	private static ImageView btn_notice;
	private static ImageView iv_dialog_close;
	private static LinearLayout iv_dialog_close_ll;
	private static RelativeLayout notice_root;
	/**
	 * Whether the current popup's "don't show again" toggle is checked; every dismissal path of
	 * creatDialog resets it to false, so the next popup starts unchecked.
	 */
	public static Boolean isSelected=false;
	/**
	 * The bitmap and path fields below hold the value being built at that moment; the dialogs read
	 * bitmaps from the per-notice maps, not from these fields.
	 */
	private static Bitmap mCheckBitmap;
	private static Bitmap mDefaultBitmap;
	private static Bitmap mBacgroundBitmap;
	private static Bitmap mRedCloseBitmap;
	private static Bitmap mConfirmDfltBitmap;
	private static Bitmap mConfirmSelBitmap;
	private static Bitmap mNoticeBackgroundBitmap;
	private static Bitmap mNoticeRedcloseBitmap;
	private static Bitmap mNoticeConfirmDfltBitmap;
	private static Bitmap mNoticeConfirmSelBitmap;
	private static Bitmap mColumnBackgroundDfltBitmap;
	private static Bitmap mColumnBackgroundSelBitmap;
	private static String confirmDfltPath;
	private static String confirmSelPath;
	private static String noticeBackgroundPath;
	private static String noticeRedclosePath;
	private static String noticeConfirmDfltPath;
	private static String noticeConfirmSelPath;
	private static String columnBackgroundDfltPath;
	private static String columnBackgroundSelPath;
	private static String checkPath;
	private static String defaultPath;
	private static String backgroundPath;
	private static String redclosePath;
	private static int length;
	private static int len;
	private static JSONArray json;
	/**
	 * time1 is the moment the toggle was last checked and time2 the following midnight, both in
	 * epoch milliseconds.
	 */
	private static long time1;
	private static long time2;
	/**
	 * Each map in list describes one popup notice with its downloaded bitmaps; list1 holds the
	 * column dialog's settings at index 0 and one map per column from index 1.
	 */
	private static HashMap<String, Object> map;
	private static HashMap<String, Object> map1 = null;
	private static List<HashMap<String, Object>> list;
	private static List<HashMap<String, Object>> list1 = null;
	/**
	 * Raw column array from the type "4" response; MyAdapter and the item click handler index into
	 * it by row position.
	 */
	private static JSONArray columninfo;
	private static JSONObject columnjson;
	/**
	 * Bound to the main looper, so the dialogs are built on the UI thread whichever thread posts
	 * the message.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler mHandler=new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			// Message 1 comes from the regular notice path and message 2 from the type "4" column
			// path.
			switch(msg.what){
			case 1:	
				
				
				creatDialog();
				
				Log.i(TAG, "list1:"+list);
				break;
			case 2:
				
				
				creatNoticeDialog();
				
				Log.i(TAG, "list3:"+list1);
				break;
			}
		}
	};
	/**
	 * Recreated by each creatNoticeDialog call; the item click listener reaches the current
	 * adapter through this field.
	 */
	private static  MyAdapter adapter;
	
	/**
	 * Shows list.get(0) as a popup anchored near the top of the screen, and does nothing when list
	 * is null or empty, which is what ends the chain. The confirm button, the close icon and its
	 * container each dismiss the popup, remove entry 0 and call this method again, so entries
	 * appear in list order, one at a time. Every map key read here must have been filled by
	 * showNoticeView.
	 */
	@SuppressLint("NewApi")
	public static void creatDialog(){
		 if(list!=null&&list.size()>0){
				noticedialog = new Dialog(mContext, NoticeRhelperUtil.getStyleResIDByName(mContext, "NoticeDialog"));	
			    noticedialog.setContentView(NoticeRhelperUtil.getLayoutResIDByName(mContext, "com_lemongame_notice_layout"));
				noticedialog.setCanceledOnTouchOutside(false);
				Window dialogWindow = noticedialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// 获取对话框当前的参数值
				lp.y=100;
				// With gravity TOP, the y value of 100 set just before this offsets the window 100
				// pixels down from the top edge.
				dialogWindow.setGravity(Gravity.TOP);
				dialogWindow.setAttributes(lp);	
				notice_title = (TextView)  noticedialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "notice_title"));
				notice_content = (WebView) noticedialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "notice_content"));
				iv_dialog_close = (ImageView) noticedialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "iv_dialog_close"));				
				iv_dialog_close_ll = (LinearLayout) noticedialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "iv_dialog_close_ll"));
				// A can_close of "0" hides both close targets and stops the back key from
				// cancelling the popup.
				if(list.get(0).get("can_close").equals("0")){
					iv_dialog_close.setVisibility(View.GONE);
					iv_dialog_close_ll.setVisibility(View.GONE);
					noticedialog.setCancelable(false);
				}
				btn_notice = (ImageView) noticedialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "btn_notice"));
				btn_sure = (Button) noticedialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "btn_sure"));
				Log.e(TAG,"111111111111111111: "+list.get(0).get("no_tip"));
				// A no_tip of "1" hides the "don't show again" toggle for this notice.
				if(list.get(0).get("no_tip").equals("1")){
					Log.e(TAG,"22222222222222222");
					btn_notice.setVisibility(View.GONE);
				}
                notice_root =(RelativeLayout) noticedialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "re_notice"));
                // Returning true after loading the URL itself keeps link navigation inside this
                // WebView instead of handing it to another app.
                notice_content.setWebViewClient(new WebViewClient(){
                	@Override  
                	public boolean shouldOverrideUrlLoading(WebView view, 
                			String url) {
                		view.loadUrl(url); 
                		return true;  
                	}  
                });
                // A notice_type of "2" treats content as a URL and stretches the WebView to fill
                // its parent; any other value renders content as an HTML string.
                if(list.get(0).get("notice_type").equals("2")){
                	notice_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                			RelativeLayout.LayoutParams.MATCH_PARENT));
                	notice_content.loadUrl(list.get(0).get("content").toString());
                }else{
                	notice_content.loadDataWithBaseURL(null, list.get(0).get("content").toString(), "text/html", "UTF-8",null);
                }
                notice_content.setBackgroundColor(Color.TRANSPARENT);
				notice_title.setText(list.get(0).get("title").toString());
				// Color.parseColor throws IllegalArgumentException unless title_color is a colour
				// string it accepts, such as "#RRGGBB".
				notice_title.setTextColor((Color.parseColor(list.get(0).get("title_color").toString())));
				if(isSelected){
					btn_notice.setImageBitmap((Bitmap) list.get(0).get("mCheckBitmap"));
				}else{
					btn_notice.setImageBitmap((Bitmap) list.get(0).get("mDefaultBitmap"));
				}
				Log.i(TAG, "btn_notice:"+btn_notice.getWidth());
			
				notice_root.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list.get(0).get("mBacgroundBitmap")));
				iv_dialog_close.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list.get(0).get("mRedCloseBitmap")));
				noticedialog.show();
				// A confirm_btn of "1" hides the confirm button.
				if(list.get(0).get("confirm_btn").equals("1")){
					btn_sure.setVisibility(View.GONE);
				}
				btn_sure.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list.get(0).get("mConfirmDfltBitmap")));
				// A press shows the selected image. A release dismisses the popup and moves on to
				// the next entry. Returning false leaves the event unconsumed, so the button's own
				// touch handling still runs.
				btn_sure.setOnTouchListener(new  OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							 btn_sure.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list.get(0).get("mConfirmSelBitmap")));
						}
						else if(event.getAction() == MotionEvent.ACTION_UP){
							 noticedialog.dismiss();
							 isSelected=false;
							 // Any exception while building the next popup is only printed, and
							 // the chain stops there.
							 try {
								 if(list.size()>0){
								   list.remove(0);	
								   Log.i(TAG, "list2:"+list);
								   creatDialog();
								 }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return false;
					}
				});
				// The close icon follows the same dismiss, remove and show-next sequence as the
				// confirm release.
				iv_dialog_close.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						 noticedialog.dismiss();
						 isSelected=false;
						 try {
							 if(list.size()>0){
								   list.remove(0);	
								   Log.i(TAG,"list2:"+list);
								   creatDialog();
						       }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// The close icon's container does the same, which gives the user a larger tap area
				// with identical behaviour.
				iv_dialog_close_ll.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						 noticedialog.dismiss();
						 isSelected=false;
						 try {
							 if(list.size()>0){
								   list.remove(0);	
								   Log.i(TAG,"list2:"+list);
								   creatDialog();
						       }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Checking the toggle stores the notice id under "NoticeDiaplay"+id, which
				// showNoticeView reads to leave this notice out of later lists. Unchecking removes
				// that key. The image shown switches between the notice's check bitmap and its
				// default bitmap.
				btn_notice.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(View v) {
						Log.i(TAG, "11111111");	
						if(!isSelected){
							Log.i(TAG, "333333333");
							btn_notice.setImageBitmap((Bitmap) list.get(0).get("mCheckBitmap"));
							isSelected =! isSelected;  
							UtiUtils.putString(mContext, "NoticeDiaplay"+list.get(0).get("id").toString(), list.get(0).get("id").toString());
							time1=System.currentTimeMillis();
							Calendar cal=Calendar.getInstance();
							// Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to 00:00
							// of the next day. For example, checking the toggle at 15:30 gives the
							// following midnight, so time2 - time1 is about 8.5 hours.
							cal.set(Calendar.HOUR_OF_DAY, 24);
							cal.set(Calendar.MINUTE,0);
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							time2=cal.getTimeInMillis();
							// The shared "time2" value is read by showNoticeView; the per-notice
							// value written below is what limits the skip to the current day.
							UtiUtils.putLong(mContext, "time2", time2);
							Log.i(TAG, String.valueOf(time1));
							Log.i(TAG, String.valueOf(time2));
							Log.i(TAG, String.valueOf(time2-time1));
						    // Only a notip_duration of "0" writes the per-notice expiry. With any
						    // other value there is no midnight for showNoticeView to compare
						    // against, so the skip key stays until the toggle is unchecked.
						    if(list.get(0).get("notip_duration").equals("0")){
						    	 UtiUtils.putLong(mContext, "time2"+list.get(0).get("id").toString(), time2);
						     }
						}else{
							btn_notice.setImageBitmap((Bitmap) list.get(0).get("mDefaultBitmap"));
							isSelected =! isSelected; 
							UtiUtils.remove(mContext, "NoticeDiaplay"+list.get(0).get("id").toString());
						}
					}
				});
		 }
	}
	/**
	 * Callback contract that delivers a result code, a message and a data string.
	 */
	public interface ILemonNoticeDiaplayListener{
		
		void oncomplete( int code, String message, String data);
	}
	
	
	
	
	/**
	 * Builds a centred dialog from list1 and columninfo, and does nothing when list1 is null or
	 * empty. Column 0 is loaded first, and tapping a row highlights it and loads that column.
	 * Unlike creatDialog, the views are kept in locals, and the confirm and close actions only
	 * dismiss without chaining to another dialog.
	 */
	@SuppressLint("NewApi")
	public static void creatNoticeDialog(){
		if(list1!=null&&list1.size()>0){
		columudialog = new Dialog(mContext, NoticeRhelperUtil.getStyleResIDByName(mContext, "NoticeDialog"));	
		columudialog.setContentView(NoticeRhelperUtil.getLayoutResIDByName(mContext, "com_lemongame_columnnotice_layout"));
		columudialog.setCanceledOnTouchOutside(false);
		Window notice = columudialog.getWindow();
		
		// The attributes are written back unchanged; the CENTER gravity is what positions the
		// window.
		WindowManager.LayoutParams lp = notice.getAttributes();
		notice.setGravity(Gravity.CENTER);
		notice.setAttributes(lp);
		columudialog.show();
	    TextView notice_title = (TextView) columudialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "notice_title"));
		WebView notice_content = (WebView)  columudialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "notice_content"));
		notice_content.setWebViewClient(new WebViewClient(){
        	@Override  
        	public boolean shouldOverrideUrlLoading(WebView view, 
        			String url) {
        		view.loadUrl(url); 
        		return true;  
        	}  
        });
		ImageView iv_dialog_close = (ImageView) columudialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "iv_dialog_close"));
		Button btn_sure = (Button) columudialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "btn_sure"));
		RelativeLayout notice_root =(RelativeLayout) columudialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "re_notice"));
		try {
			// A column_type of "0" means content is HTML, and any other value means it is a URL.
			// An empty columninfo throws JSONException here, which is caught and leaves the
			// WebView blank.
			if(columninfo.getJSONObject(0).getString("column_type").equals("0")){
				notice_content.loadDataWithBaseURL(null, columninfo.getJSONObject(0).getString("content"), "text/html", "UTF-8",null);
			}else{
				notice_content.loadUrl(columninfo.getJSONObject(0).getString("content"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView lv_notice=(ListView) columudialog.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "lv_notice"));
		adapter = new MyAdapter();
		lv_notice.setAdapter(adapter);
		// The row highlight is updated before the content loads; the captured notice_content local
		// is the WebView of this dialog.
		lv_notice.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.changeSelected(position);
				try {
					if(columninfo.getJSONObject(position).getString("column_type").equals("0")){
						notice_content.loadDataWithBaseURL(null, columninfo.getJSONObject(position).getString("content"), "text/html", "UTF-8", null);
					}else{
						notice_content.loadUrl(columninfo.getJSONObject(position).getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		notice_content.setBackgroundColor(Color.TRANSPARENT);
		// The dialog's title and its three images come from list1 entry 0; the column rows take
		// theirs from the later entries.
		notice_title.setText(list1.get(0).get("notice_title").toString());
		notice_root.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list1.get(0).get("mNoticeBackgroundBitmap")));
		iv_dialog_close.setImageBitmap((Bitmap) list1.get(0).get("mNoticeRedcloseBitmap"));
		btn_sure.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list1.get(0).get("mNoticeConfirmDfltBitmap")));
		// Same press and release pattern as the popup's confirm button, but a release only
		// dismisses this dialog.
		btn_sure.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_DOWN){
					btn_sure.setBackground(new BitmapDrawable(mContext.getResources(),(Bitmap) list1.get(0).get("mNoticeConfirmSelBitmap")));
				}
				else if(event.getAction() ==MotionEvent.ACTION_UP){
					columudialog.dismiss();
				}
				return false;
			}
		});
		iv_dialog_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				columudialog.dismiss();
			}
		});
		
		}
}
	/**
	 * Supplies one row per columninfo entry. mSelect is the highlighted row; it starts at 0 to
	 * match the column that creatNoticeDialog loads first.
	 */
	private static class MyAdapter extends BaseAdapter{
		int mSelect=0;
		/**
		 * Triggers a redraw only when the selection actually changes, so tapping the highlighted
		 * row again does nothing.
		 */
		public void changeSelected(int positon){
			if(positon!=mSelect){
				mSelect =positon;
				notifyDataSetChanged();
			}
		}
		public int getCount() {
			return columninfo.length();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(mContext).inflate(NoticeRhelperUtil.getLayoutResIDByName(mContext, "listview_item_adapter"), null);
			TextView tv_notice_title=(TextView) view.findViewById(NoticeRhelperUtil.getIdResIDByName(mContext, "tv_notice_title"));
			try {
				Log.i(TAG, "aaaa:"+columninfo.getJSONObject(position).getString("column_title"));
				tv_notice_title.setText(columninfo.getJSONObject(position).getString("column_title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// list1 的第 0 项是公告本身的配置，栏目从第 1 项开始
			if(mSelect == position){
				Log.i(TAG, "position:"+position);
				Log.i(TAG, "position:"+list1.get(position+1).get("mColumnBackgroundSelBitmap"));
				// Because list1 has columninfo.length() + 1 entries, position + 1 stays in range
				// for every row; for example, row 2 reads list1.get(3).
				tv_notice_title.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list1.get(position+1).get("mColumnBackgroundSelBitmap")));
			}else{
				tv_notice_title.setBackground(new BitmapDrawable(mContext.getResources(), (Bitmap) list1.get(position+1).get("mColumnBackgroundDfltBitmap")));
			}
			return view;
		}
	}                 
	/**
	 * Entry point. A type of "4" takes the column dialog path, and any other type takes the
	 * sequential popup path. The request runs asynchronously; results arrive in onComplete and
	 * reach the UI through mHandler.
	 */
	public static void showNoticeView(final Context context,String pid,final String type){
		mContext=context;
		// If a shared midnight value is stored and equals time1 from an earlier toggle check in
		// this process, the skip key of list's current first entry is removed and the toggle state
		// reset.
		if(UtiUtils.getLong(mContext, "time2")!=0){
			if(UtiUtils.getLong(mContext, "time2")==time1){ 
				UtiUtils.remove(mContext, "NoticeDiaplay"+list.get(0).get("id").toString());
				isSelected=false;
			}
		}
		// pid and type are added to the query string as given.
		AsyncRequestByGet.asyncRequestWithoutTicket("http://api.notice-service.example/apimob/getSdkNocice?product_id="+pid+"&notice_type="+type,null, "GET",new IRequestWithoutTicketListener() {
			private String column_sort;
			@Override
			public void onComplete(int code, String message, String data) {
				Log.i(TAG, "code="+code+";   "+"message="+message+";   "+"data="+data);
				// Only code 0 is processed; any other code is only logged.
				if(code == 0){
					//公告背景的判断请求成功后type为4
					if(type.equals("4")){
						// list1 and map1 are replaced on each type "4" response, and map1 becomes
						// entry 0 with the dialog settings.
						list1 = new ArrayList<HashMap<String, Object>>();
						map1 = new HashMap<String, Object>();
						JSONObject object;
						try {
							object = new JSONObject(data);
							String notice_title=object.getString("notice_title");
							map1.put("notice_title", notice_title);					
							// Each image field follows one rule: a non-empty path is appended to
							// the service's base address and downloaded, and an empty path uses a
							// bundled drawable. getString throws JSONException when a key is
							// missing, which abandons the whole response in the catch below.
							String notice_background=object.getString("notice_background");
							map1.put("notice_background", notice_background);
							if(notice_background!=null&&notice_background.length()>0){
							noticeBackgroundPath="http://cn-admin.notice-service.example/"+notice_background;
							// When the reply is not 200, getImageStream returns null and
							// decodeStream then yields null, so the map stores a null bitmap
							// rather than the bundled fallback.
							mNoticeBackgroundBitmap = BitmapFactory.decodeStream(getImageStream(noticeBackgroundPath));
							map1.put("mNoticeBackgroundBitmap", mNoticeBackgroundBitmap);
							}else{
							map1.put("mNoticeBackgroundBitmap", BitmapFactory.decodeResource(context.getResources(),NoticeRhelperUtil.getDrawableResIDByName(context,"bg_dialog_announcement")));	
							}
							String notice_redclose=object.getString("notice_redclose");
							map1.put("notice_redclose", notice_redclose);
							if(notice_redclose!=null&&notice_redclose.length()>0){
								noticeRedclosePath="http://cn-admin.notice-service.example/"+notice_redclose;
								mNoticeRedcloseBitmap = BitmapFactory.decodeStream(getImageStream(noticeRedclosePath));
								map1.put("mNoticeRedcloseBitmap", mNoticeRedcloseBitmap);
							}else{
							map1.put("mNoticeRedcloseBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"icon_close")));	
							}
							String notice_confirm_dflt=object.getString("notice_confirm_dflt");
							
							map1.put("notice_confirm_dflt", notice_confirm_dflt);
							if(notice_confirm_dflt!=null&&notice_confirm_dflt.length()>0){
							noticeConfirmDfltPath="http://cn-admin.notice-service.example/"+notice_confirm_dflt;
							mNoticeConfirmDfltBitmap = BitmapFactory.decodeStream(getImageStream(noticeConfirmDfltPath));
							map1.put("mNoticeConfirmDfltBitmap", mNoticeConfirmDfltBitmap);
							}else{
							map1.put("mNoticeConfirmDfltBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_sure")));	
							}
							String notice_confirm_sel=object.getString("notice_confirm_sel");
							
							map1.put("notice_confirm_sel", notice_confirm_sel);
							if(notice_confirm_sel!=null&&notice_confirm_sel.length()>0){
							noticeConfirmSelPath="http://cn-admin.notice-service.example/"+notice_confirm_sel;
							mNoticeConfirmSelBitmap = BitmapFactory.decodeStream(getImageStream(noticeConfirmSelPath));
							map1.put("mNoticeConfirmSelBitmap", mNoticeConfirmSelBitmap);
							}else{
							map1.put("mNoticeConfirmSelBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_sure1")));	
							}
							// Adding the settings entry before the columns is what makes the
							// column entries start at index 1, matching MyAdapter's position + 1.
							list1.add(map1);
							columninfo=object.getJSONArray("columninfo");
							Log.i(TAG, "columninfo:"+columninfo);
							len=columninfo.length();
							// One map per column, in the same order as columninfo, so row
							// positions and list1 indexes stay aligned.
							for(int j=0;j<len;j++){
								HashMap<String, Object> map2 = new HashMap<String, Object>();
								JSONObject columnjson=columninfo.getJSONObject(j);
								String column_background_dflt=columnjson.getString("column_background_dflt");
								map2.put("column_background_dflt", column_background_dflt);
								if(column_background_dflt!=null&&column_background_dflt.length()>0){
								columnBackgroundDfltPath="http://cn-admin.notice-service.example/"+column_background_dflt;
								mColumnBackgroundDfltBitmap = BitmapFactory.decodeStream(getImageStream(columnBackgroundDfltPath));
								map2.put("mColumnBackgroundDfltBitmap", mColumnBackgroundDfltBitmap);
								}else{
								map2.put("mColumnBackgroundDfltBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_wire")));	
								}
								String column_background_sel=columnjson.getString("column_background_sel");
								map2.put("column_background_sel", column_background_sel);
								if(column_background_sel!=null&&column_background_sel.length()>0){
								columnBackgroundSelPath="http://cn-admin.notice-service.example/"+column_background_sel;
								mColumnBackgroundSelBitmap = BitmapFactory.decodeStream(getImageStream(columnBackgroundSelPath));
								map2.put("mColumnBackgroundSelBitmap", mColumnBackgroundSelBitmap);
								}else{
								map2.put("mColumnBackgroundSelBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_gray")));	
								}
								list1.add(map2);
							}
							Log.i(TAG, "list5:"+list1.toString());
							if(list1!=null&&list1.size()>0){
								Message msg = Message.obtain();
								msg.what=2;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else{
					 try {
						// On this path data is a JSON array of notices, each turned into one map
						// of strings and bitmaps.
						json = new JSONArray(data);
						length=json.length();
						list = new ArrayList<HashMap<String, Object>>();
						for(int i=0;i<length;i++){
							map = new HashMap<String, Object>();
							JSONObject jsonObject = json.getJSONObject(i);
							// Values read here and discarded are still required: a missing key
							// throws and drops the whole response.
							jsonObject.getInt("notice_status");
							String default_status=jsonObject.getString("default_status");
							map.put("default_status", default_status);
							String notice_type = jsonObject.getString("notice_type");
							map.put("notice_type", notice_type);
							jsonObject.getString("product_id");
							String check_status=jsonObject.getString("check_status");
							map.put("check_status", check_status);
							title=jsonObject.getString("title");
							map.put("title",title);
							content=jsonObject.getString("content");
							map.put("content", content);
							String can_close=jsonObject.getString("can_close");
							map.put("can_close", can_close);
							String confirm_btn=jsonObject.getString("confirm_btn");
							map.put("confirm_btn", confirm_btn);
							String title_color=jsonObject.getString("title_color");
							map.put("title_color", title_color);
							String confirm_dflt=jsonObject.getString("confirm_dflt");
							map.put("confirm_dflt", confirm_dflt);
							String confirm_sel=jsonObject.getString("confirm_sel");
							map.put("confirm_sel", confirm_sel);
							String background=jsonObject.getString("background");
							map.put("background", background);
							jsonObject.getString("open_versions");
							String redclose=jsonObject.getString("redclose");
							map.put("redclose", redclose);
							// The same download-or-fallback rule as the column path applies to
							// each image field.
							if(confirm_dflt!=null&&confirm_dflt.length()>0){
							confirmDfltPath="http://cn-admin.notice-service.example/"+confirm_dflt;
							mConfirmDfltBitmap=BitmapFactory.decodeStream(getImageStream(confirmDfltPath));
							map.put("mConfirmDfltBitmap", mConfirmDfltBitmap);
							}else{
							map.put("mConfirmDfltBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_sure")));	
							}
							if(confirm_sel!=null&&confirm_sel.length()>0){
							confirmSelPath="http://cn-admin.notice-service.example/"+confirm_sel;
							mConfirmSelBitmap = BitmapFactory.decodeStream(getImageStream(confirmSelPath));
							map.put("mConfirmSelBitmap", mConfirmSelBitmap);
							}else{
							map.put("mConfirmSelBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_sure1")));	
							}
							// check_status is used as the image path for the toggle's checked
							// image, and default_status just below for its unchecked image.
							if(check_status!=null&&check_status.length()>0){
								Log.i(TAG, "check_status"+check_status+"...");
								checkPath="http://cn-admin.notice-service.example/"+check_status;
								mCheckBitmap = BitmapFactory.decodeStream(getImageStream(checkPath));
								map.put("mCheckBitmap", mCheckBitmap);
							}else{
								Log.i(TAG, "测试11111");
								map.put("mCheckBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_dialog_notprompt_nor")));	
							}
							if(default_status!=null&&default_status.length()>0){
								defaultPath="http://cn-admin.notice-service.example/"+default_status;
								mDefaultBitmap = BitmapFactory.decodeStream(getImageStream(defaultPath));
								map.put("mDefaultBitmap", mDefaultBitmap);
							}else{
								map.put("mDefaultBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_dialog_notprompt_sel")));	
							}
							if(background!=null&&background.length()>0){
							backgroundPath="http://cn-admin.notice-service.example/"+background;
							mBacgroundBitmap = BitmapFactory.decodeStream(getImageStream(backgroundPath));
							map.put("mBacgroundBitmap", mBacgroundBitmap);
							}else{
							map.put("mBacgroundBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"bg_dialog_announcement")));	
							}
							if(redclose!=null&&redclose.length()>0){
							redclosePath="http://cn-admin.notice-service.example/"+redclose;
							mRedCloseBitmap = BitmapFactory.decodeStream(getImageStream(redclosePath));
							map.put("mRedCloseBitmap", mRedCloseBitmap);
							}else{
								map.put("mRedCloseBitmap", BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_dialog_close")));	
							}
							String no_tip=jsonObject.getString("no_tip");
							map.put("no_tip", no_tip);
							String notip_duration=jsonObject.getString("notip_duration");
							map.put("notip_duration", notip_duration);
							Log.i(TAG, map.toString());
							Log.i(TAG, "222"+BitmapFactory.decodeResource(context.getResources(), NoticeRhelperUtil.getDrawableResIDByName(context,"btn_dialog_notprompt_sel")).toString());
							String id=jsonObject.getString("id");
							map.put("id", id);
							// "不再提示"只限当天的公告，过了零点重新显示
							if(UtiUtils.getLong(mContext, "time2"+id)!=0&&System.currentTimeMillis()>=UtiUtils.getLong(mContext, "time2"+id)){
								UtiUtils.remove(mContext, "NoticeDiaplay"+id);
								UtiUtils.remove(mContext, "time2"+id);
							}
							// 已勾选"不再提示"的公告不加入显示列表
							if(UtiUtils.getString(mContext, "NoticeDiaplay"+id)!=null){
								// The notice is skipped only when the stored value equals its id;
								// any other stored value, or no value at all, lists it.
								if(!UtiUtils.getString(mContext, "NoticeDiaplay"+id).equals(id)){
									list.add(map);
								 }
							}else{
								list.add(map);	
							}
						}
						// Message 1 is posted only when at least one notice is left after
						// filtering, so a fully skipped response shows nothing.
						if(list!=null&&list.size()>0){
							Message msg = Message.obtain();
							msg.what=1;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				 } 
			}
				
			}	
			// The three exception callbacks are empty, so a failed request shows nothing and
			// reports nothing.
			@Override
			public void onIOException(IOException ex) {
			}
			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
			}
			@Override
			public void onMalformedURLException(MalformedURLException ex) {
			}
		});
	}
	/**
	 * Opens a blocking GET with a five-second connect timeout and returns the body stream on HTTP
	 * 200, or null for any other status. Because it does network I/O, Android requires it to run
	 * off the main thread. A malformed URL or an I/O error throws, and the callers' catch blocks
	 * then abandon the whole response.
	 */
	public static InputStream getImageStream(String path) throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			return conn.getInputStream();	
		return null;
	}
}
