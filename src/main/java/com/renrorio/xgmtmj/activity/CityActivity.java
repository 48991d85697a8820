/*
 * Lets the user pick a city from a list the server provides, either by searching an exact name or
 * by using a letter index, and returns the choice to the caller. onCreate reads the current city
 * name and wires the views. If the device is online, it queues getCityList, which fetches and
 * parses the cities on a pool thread into the citys field and posts code 1000. The handler copies
 * names and ids into cityKeys and ids and calls initpingy. initpingy turns each name into a
 * pinyin-initials key, fills map and map_id, sorts the keys, and builds the list, the letter index
 * and the floating letter overlay. A tap in either list returns the name and cityId with result
 * code 1 and finishes.
 */
package com.renrorio.xgmtmj.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.ListAdapter;
import com.renrorio.xgmtmj.beans.City;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.StringUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;
import com.renrorio.xgmtmj.view.CusGroupListView;
import com.renrorio.xgmtmj.view.RightCharacterListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;

public class CityActivity extends StsActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "CityActivity";
	private ImageView backButton;

	private TextView LocationCity;
	private EditText search;
	private TextView titleTextview;
	private CusGroupListView listView;
	ListView listView_search;
	private ListView listMain;
	private ListAdapter listAdapter;
	private RightCharacterListView letterListView;
	private ArrayAdapter aadapter;
	private String[] sstr;
	private WindowManager windowManager;
	private TextView txtOverlay;
	/**ListView滚动状态*/
	private int scrollState;
	private TextView cityNames;
	private String[] cityKeys;
	private String[] indexLetters = {};
	private String[] data;
	private String[] nData;
	/**
	 * Pinyin keys in the server's city order, made unique by initpingy and then copied back into
	 * cityKeys.
	 */
	private ArrayList<String> pinyinKeys = new ArrayList<String>();
	/**
	 * Distinct first letters of the keys, in the order first seen and in the case they were
	 * produced.
	 */
	private ArrayList<String> initials = new ArrayList<String>();
	private ArrayList<String> upperInitials = new ArrayList<String>();
	/**map为城市拼音对应的名称,map_id为城市对应的ID（用于穿值）*/
	private Map<String, String> map = new HashMap<String, String>();
	private Map<String, String> map_id = new HashMap<String, String>();
	/**消失线程控制Handle*/
	private Handler mhandler;
	/**协助实现RunnableDisapear实现*/
	private DisapearThread disapearThread;
	/*当前城市名称*/
	private String mainName;
	/*用于存放搜索的的字符串*/
	private String searchName;
	RelativeLayout showCityList;
	private int height;
	private LinearLayout linearLayout;
	private TextView tvShow;
	private String name = "正在定位";
	private List<City> citys;
	private String[] ids;
	private ProgressDialog dialog;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.city_list);
		startProgressDialog();
		getData();
		init();
		if (isNetworkConnected(getApplicationContext())) {
			getCityList();
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}
	
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		// The caller must pass the current city name under the key held in the city_name string
		// resource; it is shown in the title.
		mainName = bundle.getString(getString(R.string.city_name));
	}

	private void init() {
		backButton = (ImageView) findViewById(R.id.back_img_id);
		titleTextview = (TextView) findViewById(R.id.page_title);
		LocationCity = (TextView) findViewById(R.id.city_location);
		search = (EditText) findViewById(R.id.edittext_main_search_id);
		tvShow = (TextView) findViewById(R.id.tv);
		tvShow.setVisibility(View.INVISIBLE);
		linearLayout = (LinearLayout) findViewById(R.id.layout_title_show);
		titleTextview.setText("当前城市-" + mainName);
		LocationCity.setText(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(backButtonOnClickListener);
		listMain = (ListView) findViewById(R.id.listView_city);
		showCityList = (RelativeLayout) findViewById(R.id.showCityList);
		listView_search = (ListView) findViewById(R.id.listView_search);
		listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				/*将数据Intent到另外一个Activity的关键语句*/
				Intent intent = new Intent();
				// The search list only ever holds the exact name that was typed, so the searched
				// name is returned instead of reading the tapped row.
				intent.putExtra(getString(R.string.city_name), searchName);
				Log.v("print", "map.contains(XX)?:"
						+ map.containsValue(searchName));
				/*map的键是城市的拼音，通过值反查key*/
				String key = StringUtil.getKeyByValuesInMap(map, searchName);
				Log.v("print", "key?:" + key);
				if (!TextUtils.isEmpty(key)) {
					intent.putExtra("cityId", map_id.get(key));
					Log.v("print", "id:" + map_id.get(key));
				} else {
					Log.v("print", "key is null");
				}

				/*将Intent输入到另外Activity的语句*/
				intent.setClass(CityActivity.this, HomeActivity.class);
				// Result code 1 with city_name and cityId, the same shape that onItemClick
				// returns.
				setResult(1, intent);
				/*销毁当前的Activity*/
				finish();
			}
		});

		mhandler = new Handler();
		this.revampSoftKeyboardButton();
	}
	
	private void getCityList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String url = getString(R.string.ip) + getString(R.string.getCityList_url);
					String c = httpUtil.doPost(url, pram);
					Log.i("wowo", "c" + c);
					// An empty or failed reply, or a JSONException, leaves citys unchanged (null
					// on first load), which the handler reports as no data.
					if (c != null && !"".equals(c)) {
						try {
							citys = Utils.analygetCityList(c);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The list reaches the handler through the citys field; msg.obj is set, but
					// case 1000 reads the field.
					Message msg = Message.obtain();
					msg.obj = citys;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity is destroyed are dropped, so no views are
			// touched.
			if (isDestroyed()) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// Fills two parallel arrays so that index i of cityKeys and of ids belongs to the
				// same city; initpingy relies on this when it pairs each key with its id.
				if (citys != null && !"".equals(citys) && citys.size() != 0) {
					cityKeys = new String[citys.size()];
					ids = new String[citys.size()];
					for (int i = 0; i < citys.size(); i++) {
						cityKeys[i] = citys.get(i).getName();
						ids[i] = citys.get(i).getId();
					}
					initpingy();
				} else {
					Toast.makeText(CityActivity.this, getString(R.string.not_hint_data), Toast.LENGTH_LONG).show();
				}
				break;
			case 11:
				if (msg.obj != null) {
					name = (String) msg.obj;
				}
				break;
			}
			// Closes the progress dialog opened in onCreate, whatever the outcome.
			stopProgressDialog();
		};
	};

	/*the listener of the back-button*/
	private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	/*监听搜索输入框输入的变化，接收搜索输入法的回车，这里是重写回车键*/
	private void revampSoftKeyboardButton() {
		// 通过KeyEvent来监听软键盘的回车键
		search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 下面是回车键的键值
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					colseKey();// 关闭输入法
					searchName = search.getText().toString();
					/* 取出输入框的输入信息，判断是否在字典里面 */
					if (map.containsValue(searchName)) {
						linearLayout.setVisibility(View.GONE);
						String[] strArray = new String[] { searchName };
						ArrayAdapter<String> aadapter = new ArrayAdapter<String>(
								CityActivity.this, R.layout.searchcity_item,
								strArray);
						showCityList.setVisibility(View.GONE);
						listView_search.setVisibility(View.VISIBLE);
						listView_search.setAdapter(aadapter);
					} else {
						showCityList.setVisibility(View.VISIBLE);
						listView_search.setVisibility(View.GONE);
						showToast("您搜索的城市不在");
					}
				}
				// Returning false lets the Enter key continue to the EditText's own handling.
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		stopProgressDialog();
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		linearLayout.setVisibility(View.VISIBLE);
		super.onResume();
	}
	
	private class DisapearThread implements Runnable {

		@Override
		public void run() {
			// Hides the letter overlay only if scrolling has not started again during the delay.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 关闭输入法
	 */
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	/**
	 * 汉字转换成拼音首字母
	 * @param chinese
	 * @return
	 */
	public String converterToPinYin(String chinese) {
		// 表示字符串为空或者是null
		if ("".equals(chinese) || chinese == null) {
			return null;
		}
		// 保存拼音的字符串
		String pinyinString = "";
		// Builds a key from the first letter of each Chinese character's first pinyin reading and
		// keeps other characters as they are. For example, a two-character name whose readings
		// start with b and j gives "bj". Returns null for null or empty input, or if pinyin4j
		// throws on the output format.
		char[] charArray = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		try {
			for (int i = 0; i < charArray.length; i++) {
				// 判断字符是否为非ASCII字符
				if (charArray[i] > 128 && PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat) != null) {
					pinyinString += PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat)[0].charAt(0);
				} else {
					pinyinString += charArray[i];
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			pinyinString = null;
		}
		return pinyinString;
	}

	/**
	 * 汉字转拼音，并建立城市列表和字母索引
	 */
	public void initpingy() {
		Log.i("wowo", "a" + cityKeys.length);
		for (int i = 0; i < cityKeys.length; i++) {
			String key = converterToPinYin(cityKeys[i]);
			// A repeated key gets its city's index appended, so a second "bj" at index 5 becomes
			// "bj5" and does not overwrite the first city's entries in map and map_id.
			if (pinyinKeys.contains(key)) {
				key += i;
			}
			
			pinyinKeys.add(key);
			// Records each first letter once, for the side index.
			if (!initials.contains(key.substring(0, 1))) {
				initials.add(key.substring(0, 1));
			}
			map.put(key, cityKeys[i]);
			map_id.put(key, ids[i]);
		}
		// cityKeys now holds the pinyin keys, not city names; the list adapter maps them back
		// through map.
		cityKeys = pinyinKeys.toArray(cityKeys);

		for (int i = 0; i < initials.size(); i++) {
			upperInitials.add(initials.get(i).toUpperCase());
		}
		// indexLetters starts as an empty array, so toArray allocates a new one sized to the
		// letters.
		indexLetters = upperInitials.toArray(indexLetters);

		Arrays.sort(indexLetters, String.CASE_INSENSITIVE_ORDER);
		Log.i("wowo", "a"+indexLetters);

		letterListView = (RightCharacterListView) findViewById(R.id.rightCharacterListView);
		// With no letters, the side index gets neither letters nor a listener.
		if(indexLetters.length > 0) {
			letterListView.setB(indexLetters);
			letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		}
		/* 弹出选中的字母框 */
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.popup_char, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay is added directly to the window as neither focusable nor touchable, so it
		// floats over the list without taking input; onDestroy removes it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);

		// The sort ignores case. The adapter and onItemClick read this same sorted array, so a
		// row's position indexes its key.
		Arrays.sort(cityKeys, String.CASE_INSENSITIVE_ORDER);// 排序
		listAdapter = new ListAdapter(this, cityKeys, CityActivity.this, map);
		listMain.setOnItemClickListener(this);
		listMain.setOnScrollListener(this);
		
		listMain.setAdapter(listAdapter);

		disapearThread = new DisapearThread();
	}
	
	public class LetterListViewListener implements RightCharacterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 因为首字母相同的不止一个，因此首字母相同的个数要一起算。
			int num = 0;
			// Counts the keys whose first letter comes before the touched letter, which gives the
			// row where that letter starts. The index letters are upper case and the keys lower
			// case, hence the +32: touching "C" (67) compares against 99, so keys starting with a
			// or b are counted and the list jumps past them.
			for (int i = 0; i < cityKeys.length; i++) {
				if ("a".equals(s)) {
					num = 0;
				} else {

					if (character2ASCII(cityKeys[i].substring(0, 1)) < character2ASCII(s) + 32) {
						num++;
					}
				}
			}
			listMain.setSelectionFromTop(num, 0);// 定位到指定位置
		}
	}
	
	/**
	 * 把一个字符转化成ASCII码
	 * 
	 * @param s
	 * @return
	 */
	public static int character2ASCII(String s) {
		// Appends the decimal code of each character and parses the result, so a single letter
		// gives its code ("B" gives 66). Longer strings concatenate their codes, and a result too
		// large for an int throws NumberFormatException.
		char[] ch = s.toCharArray();
		StringBuilder result = new StringBuilder();

		for (int i : ch) {
			result.append(i);
		}

		return Integer.parseInt(result.toString());
	}
/**在ListView中注册OnItemClickListenner*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("Message", "personalname");
		// position indexes the sorted pinyin keys, which map back to the city's name and id.
		String cityName = map.get(cityKeys[position]);
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.city_name), cityName);
		intent.putExtra("cityId", map_id.get(cityKeys[position])); // 返回的当前索引代表的城市ID
		intent.setClass(CityActivity.this, HomeActivity.class);
		setResult(1, intent);
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// cityKeys is null until the city list arrives, so this relies on the list having no
		// adapter until then.
		txtOverlay.setText(String.valueOf(cityKeys[firstVisibleItem].charAt(0)));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Removing the pending hide first leaves only one delayed hide, one second after the
			// latest stop.
			mhandler.removeCallbacks(disapearThread);
			mhandler.postDelayed(disapearThread, 1000);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(txtOverlay != null) {
			txtOverlay.setVisibility(View.INVISIBLE);
		}
		// windowManager is set only in initpingy, right before addView, so it is non-null only
		// once the overlay has been attached.
		if(windowManager != null) {
			windowManager.removeView(txtOverlay);
		}
		manager = null;
	}
}
