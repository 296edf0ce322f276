/*
 * An Android screen where the user composes a shopping order as typed text, by tapping promoted
 * keyword chips, or by recording voice, and then passes it on to SendOrderActivity. onCreate takes
 * the shop, address, province and city from the intent extras. If province or city is missing, it
 * reverse-geocodes the saved coordinates through the Baidu geocoder before asking the server for
 * keywords for that region. GetGJZ stores the reply in results, and uiHandler then builds the
 * paged keyword view through initKeyWordsViewPager and setPopWords. Chips are tagged
 * "random_keyword" plus a running count held in totalKeywordNum, which lets the recording
 * callbacks grey them out and restore them.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Storage;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.XNUrl;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class TextOrder_zActivity extends XNActivity {

	private static final String TAG = "TextOrder_zActivity";

	// 输入goodsListEditText可视化
	@ViewInject(id = R.id.goodsList)
	EditText goodsListEditText;
	@ViewInject(id = R.id.bottomRelay)
	RelativeLayout bottomRelay;
	@ViewInject(id = R.id.progerssBar)
	ProgressBar progerssBar;
	@ViewInject(id = R.id.record)
	RecordButton_z recordButton;
	// 录音剩余时间的提示
	@ViewInject(id = R.id.timeRemainText)
	TextView timeRemainText;
	@ViewInject(id = R.id.recordRemainLay)
	LinearLayout recordRemainLay;

	// 文字框和录音按钮切换
	@ViewInject(id = R.id.editGoodListLay)
	LinearLayout editGoodListLay;

	@ViewInject(id = R.id.guanJianCiLayout)
	RelativeLayout layout;

	// back to home
	@ViewInject(click = "backToHome", id = R.id.backToLastTextOrderLayout)
	LinearLayout backToLastLayout;

	@ViewInject(click = "submitTextOrder", id = R.id.nextStep)
	LinearLayout nextStep;

	/**
	 * Keywords per pager page; used both for the page count and for each page's slice in
	 * setPopWords.
	 */
	private final int pageSize = 9;
	/**
	 * Set only when GetGJZ gets a non-null reply; read when building the pager and its pages.
	 */
	private JSONArray results = null;

	/**
	 * Filled from stored values divided by 1E6; if parsing fails, any value not yet set stays 0.
	 */
	double myLatitude = 0;
	double myLongitude = 0;

	private String city = "";
	private String province = "";
	// 商家str
	private String shopStr = "";
	// 地址详情
	private String addrDetails = "";
	/**
	 * Static, so the text of the last submitted order outlives this activity instance; it is
	 * assigned before validation runs.
	 */
	public static String wenbengw;

	/**
	 * Limit shared by submitTextOrder and the keyword tap handler.
	 */
	private int maxLength = 140;
	private String path = null;

	/**
	 * Null until initKeyWordsViewPager runs; the recording callbacks touch it only when
	 * totalKeywordNum is above zero, and that count only grows after this is assigned.
	 */
	CustomViewPager viewPager = null;

	// 生成关键词总个数
	int totalKeywordNum = 0;

	/**
	 * Message 1 builds the keyword pager; GetGJZ sends it through dispatchMessage, so it runs at
	 * once on the caller's thread instead of being queued.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initKeyWordsViewPager();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * beforeTextChanged takes a snapshot of the text, and onTextChanged can put that snapshot back
	 * when the edit goes too far.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		String currString;
		int selecton;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// With more than seven lines, the snapshot taken before the edit is restored, which
			// undoes the change.
			if (goodsListEditText.getLineCount() > 7) {
				toast("您输入的内容长度超过限制");
				goodsListEditText.setText(currString);
			}

			// Index of the last inserted character, e.g. inserting one char at 5 gives 5; for a
			// deletion count is 0, so at start 0 this is -1 and charAt throws into the catch
			// below.
			int cursor = start + count - 1;
			try {
				char lastChar = s.charAt(cursor);
				System.out.println(lastChar);
				if (lastChar == '\n') {
					System.out.println(s.length());
					// 输入回车时隐藏软键盘并删除回车
					InputMethodManager imm = (InputMethodManager) TextOrder_zActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							goodsListEditText.getWindowToken(), 0);

					// Removes the newline just typed; this edit calls the watcher again.
					goodsListEditText.getText().delete(start + count - 1,
							start + count);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("sss", s.toString());
			currString = goodsListEditText.getText().toString();
			selecton = goodsListEditText.getSelectionEnd();

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "dispatch Key Event" + event.getKeyCode());
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_order_z);
		// Expects shopStr, addrDetails, province and city; an empty or absent province or city
		// leads to the geocoding request below.
		Bundle bundle = getIntent().getExtras();
		Log.w(TAG, bundle.toString());
		Log.i(TAG, "bundle not null");
		shopStr = bundle.getString("shopStr");
		addrDetails = bundle.getString("addrDetails");
		province = bundle.getString("province");
		city = bundle.getString("city");
		Log.w(TAG, "shopStr=" + shopStr);
		Log.w(TAG, "addrDetails=" + addrDetails);
		Log.w(TAG, "province=" + province);
		Log.w(TAG, "city=" + city);

		// Must run before any recording so the button holds the views it toggles.
		initRecordButton();
		goodsListEditText.addTextChangedListener(textWatcher);
		// 处理形如输入框里的键盘完成事件
		goodsListEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.e(TAG, "EditorInfo" + actionId);
						boolean handled = false;
						// Send is reported as handled, which consumes it without submitting.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							Log.e(TAG, "EditorInfo.IME_ACTION_SEND");
							handled = true;
						}
						return handled;
					}
				});

		// 键盘监听
		goodsListEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "键盘监听:" + keyCode + ",action:" + event.getAction());

				boolean handled = false;
				/*
				 * EnTEr Key code :66
				 */
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					handled = true;
					submitTextOrder(null);
				}

				return handled;
			}
		});

		path = Storage.getDir(this).getAbsolutePath();
		path = path + "/woyaowoyouRecording.mp3";
		recordButton.setSavePath(path);

		recordButton
				.setOnFinishedRecordListener(new RecordButton_z.OnFinishedRecordListener() {

					@Override
					public void onStartRecord() {
						Log.e("RECORDING", "Recording START");
						// 录音时关键词按钮背景置灰
						for (int i = 0; i < totalKeywordNum; i++) {
							View kView = viewPager
									.findViewWithTag("random_keyword" + i);
							if (kView != null) {
								kView.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.radius_text_edit_gray));
							}
						}
					}

					@Override
					public void onFinishedRecord(String audioPath) {
						// Voice orders use orderType "2" and read the length from RecordButton_z's
						// static voiceLength.
						Intent intent = new Intent();
						intent.setClass(TextOrder_zActivity.this,
								SendOrderActivity.class);

						Bundle bundle = new Bundle();
						bundle.putInt("voiceLength", RecordButton_z.voiceLength);
						bundle.putString("recordingPath", audioPath);
						bundle.putString("orderType", "2");
						bundle.putString("shopStr", shopStr);
						bundle.putString("addrDetails", addrDetails);
						bundle.putString("city", city);
						bundle.putString("province", province);

						intent.putExtras(bundle);
						startActivity(intent);

					}

					@Override
					public void onCancelRecord() {
						Log.e("RECORDING", "Recording START");
						// 恢复选择按钮背景
						for (int i = 0; i < totalKeywordNum; i++) {
							View kView = viewPager
									.findViewWithTag("random_keyword" + i);
							if (kView != null) {
								kView.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.radius_text_edit));
							}
						}
					}
				});

		FinalHttp fh = new FinalHttp();

		try {
			// Stored as integer microdegrees, e.g. "31230000" becomes 31.23.
			myLatitude = Double.parseDouble(ConfigMdl.getVal("lastLatitude")) / 1E6;
			myLongitude = Double.parseDouble(ConfigMdl.getVal("lastLongtitude")) / 1E6;
		} catch (Exception e2) {
			Log.i(TAG, "没有在数据库中找到地理信息。");
		}

		Log.d(TAG, "province:" + province + ",city:" + city);

		// Geocoding happens only when province or city is null or empty; otherwise keywords are
		// requested at once.
		if (province == null || province.length() <= 0 || city == null || city.length() <= 0) {
			// Latitude comes first, then an encoded space, then longitude, with the map key taken
			// from resources.
			String url = XNUrl.of("http://api.map.baidu.com/geocoder?output=json&location="
					+ myLatitude
					+ ",%20"
					+ myLongitude
					+ "&key="
					+ getResources().getString(R.string.key_baidu_map));
			Log.d(TAG, "查询城市:" + url);
			fh.get(url, new AjaxCallBack<String>() {

				public void onSuccess(String t) {
					String position = null;
					if (t != null) {
						try {
							JSONObject obj = (JSONObject) JSONValue.parse(t);
							if (obj instanceof JSONObject) {
								// The "result" member is parsed again from its string form; if it
								// is missing, the exception is caught and position stays null.
								obj = (JSONObject) JSONValue.parse(obj.get(
										"result").toString());
								if (obj.containsKey("formatted_address")) {
									position = (String) obj
											.get("formatted_address");
								}
								// Without addressComponent, city and province are cleared, so no
								// keyword request follows.
								if (obj.containsKey("addressComponent")) {
									obj = (JSONObject) obj
											.get("addressComponent");
									city = (String) obj.get("city");
									province = (String) obj.get("province");
								} else {
									city = null;
									province = null;
								}

								Log.d("当前位置", "我的位置" + position);

								if (city != null && province != null) {
									if (city.length() > 0
											&& province.length() > 0) {
										// Keywords are requested only when both names are
										// non-empty.
										new GetGJZ().execute(new String[] {
												province, city });
									}
								}
							}
						} catch (Exception e) {
							position = null;
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"获取我的位置信息失败，请检查验网络。", Toast.LENGTH_SHORT).show();
					}

					// 保存地址
					// A reply without an address keeps the one saved before.
					if (position != null)
						ConfigMdl.saveVal("address", position);

				}

				public void onStart() {
				};

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(getApplicationContext(),
							"获取我的位置信息失败，请检查验网络。", Toast.LENGTH_SHORT).show();
				};
			});
		} else {
			new GetGJZ().execute(new String[] { province, city });
		}

		// Runs whatever the geocoding outcome; its session check can also send the user to login.
		new GetSystemParameterTask().execute(new String[] { "" });
	}

	private void initKeyWordsViewPager() {
		if (results != null && !results.isEmpty()) {

			int pageCount = 0;

			// Ceiling division: 20 keywords give 20 / 9 = 2 with remainder 2, so 3 pages.
			if (results.size() % pageSize == 0) {
				pageCount = results.size() / pageSize;
			} else {
				pageCount = results.size() / pageSize + 1;
			}

			viewPager = (CustomViewPager) findViewById(R.id.viewpagerKeywords);
			List<View> mListViews = new ArrayList<View>();
			// The empty first and last views are padding that BouncePageChangeListener keeps the
			// pager away from.
			mListViews.add(new View(this));// 增加头部的一个空View

			for (int i = 0; i < pageCount; i++) {// 循环加入每页的关键词
				mListViews.add(setPopWords(i));
			}

			mListViews.add(new View(this));// 增加底部的一个空View

			CustomPagerAdapter pagerAdapter = new CustomPagerAdapter();
			pagerAdapter.setList(mListViews);

			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(1);// 默认从第二个开始，因为上边添加了一个空视图。
			viewPager.setOnPageChangeListener(new BouncePageChangeListener(
					viewPager, mListViews));

		}
	}

	// 显示大小对应字体大小
	private float getFontSize(int size) {
		// Size levels 1 to 5 map to these sizes; any other level gets 11. setTextSize(float) reads
		// them as sp.
		float value = 11;
		switch (size) {
		case 1:
			value = 12;
			break;
		case 2:
			value = 15;
			break;
		case 3:
			value = 20;
			break;
		case 4:
			value = 22;
			break;
		case 5:
			value = 26;
			break;
		default:
			break;
		}

		return value;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private View setPopWords(int pageNum) {
		// 第pageNum页的关键字
		JSONObject obj;

		WindowManager wm = this.getWindowManager();
		// Screen width in pixels is the width budget for each line.
		int maxWidth = wm.getDefaultDisplay().getWidth();

		int maxFontSize = 35;
		// Each line's height is based on one glyph at size 35, plus 20%, and leaves room for a
		// random vertical offset.
		int lineHeight = (int) (getFontHeight(maxFontSize) * 1.2);

		Log.d(TAG, "测试行高1: " + lineHeight);

		// Slice [start, end) of results; with 20 keywords, page 2 gets start 18 and end min(27,
		// 20) = 20.
		int start = pageNum * pageSize;
		int end;
		if ((pageNum + 1) * pageSize >= results.size()) {
			end = results.size();
		} else {
			end = (pageNum + 1) * pageSize;
		}
		int contentId = start;

		Random random = new Random();

		int eleStartId = 1000;
		LinearLayout rndTextsLayout = new LinearLayout(this);
		rndTextsLayout.setOrientation(LinearLayout.VERTICAL);
		rndTextsLayout.setPadding(0, 10, 0, 0);

		final int maxMarginToLeftEle = 80;
		final int minMarginToLeftEle = 20;

		int lines = 4;
		int itemInLine = 0;
		int marginToLeftEle;

		Pos[][] poss = new Pos[lines][5];
		// Builds up to four horizontal lines; contentId carries over from line to line, so each
		// keyword is placed once.
		for (int line = 0; line < lines; line++) {
			itemInLine = 0;

			int widthRemained = maxWidth;
			RelativeLayout layoutLine = new RelativeLayout(this);
			// Fills the line until the slice runs out or the next chip does not fit.
			while (contentId < end) {
				final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				final TextView keywordView = new TextView(this);
				obj = (JSONObject) results.get(contentId);
				keywordView.setText("  " + obj.get("guanjianzi") + "  ");
				keywordView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Appends the keyword after a comma, or alone when the field is empty;
						// e.g. 135 chars plus 1 plus a 5-char keyword makes 141 > 140, so the tap
						// is ignored. Tabs and line breaks are then stripped, the cursor moves to
						// the end and the chip shows its pressed background.
						String curTxt = goodsListEditText.getText().toString();
						if (curTxt != null && curTxt.length() > 0) {
							// 测量一下文字的长度
							if (curTxt.length() + 1
									+ keywordView.getText().toString().trim()
											.length() > maxLength) {
								Log.w(TAG, "输入文本不得超过140个字");
								return;
							}
							curTxt = curTxt + ","
									+ keywordView.getText().toString().trim();
						} else {
							curTxt = keywordView.getText().toString().trim();
						}

						curTxt = curTxt.replaceAll("[\\t\\n\\r]", "");
						goodsListEditText.setText(curTxt);
						goodsListEditText.setSelection(goodsListEditText
								.length());

						keywordView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.radius_text_edit_down));

					}
				});
				// guanjianzjb must parse as an int; otherwise the exception reaches
				// GetGJZ.onPostExecute's catch through the synchronous dispatch.
				keywordView.setTextSize(getFontSize(Integer.parseInt(obj.get(
						"guanjianzjb").toString())));
				keywordView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radius_text_edit));
				keywordView.setTextColor(Color.WHITE);
				// The tag number is used even if the chip is dropped at the width check below, so
				// numbers can have gaps.
				keywordView.setTag("random_keyword" + totalKeywordNum);
				totalKeywordNum++;

				// measure(0, 0) uses unspecified specs, giving the chip's natural size.
				keywordView.measure(0, 0);
				int width = keywordView.getMeasuredWidth();
				int height = keywordView.getMeasuredHeight();

				// The first chip in a line is always placed; later ones need their width plus 40
				// px still free.
				if (itemInLine > 0) {
					if (widthRemained - width - 40 <= 0)
						break;
				}
				// 相对行布局，必须先加
				layoutParams.addRule(RelativeLayout.BELOW, R.id.guanJianCiLayout);
				// Random vertical offset in [0, lineHeight - height); when the two heights are
				// equal it is 10.
				layoutParams.topMargin = lineHeight
						- height == 0 ? 10 : random.nextInt(lineHeight - height);

				// Gap to the previous chip is 20 plus a random amount below min(80, remaining -
				// width); e.g. remaining 300 and width 100 give 20 to 99. It is exactly 20 when 10
				// px or less would be left.
				marginToLeftEle = minMarginToLeftEle
						+ (widthRemained - width - 10 <= 0 ? 0
								: random.nextInt(Math.min(maxMarginToLeftEle,
										widthRemained - width)));

				// Chips in a line are all placed from its left edge, so the margin adds the width
				// already used.
				layoutParams.leftMargin = (maxWidth - widthRemained)
						+ marginToLeftEle;
				keywordView.setLayoutParams(layoutParams);

				// Ids 1000 plus the global keyword index differ across pages.
				keywordView.setId(eleStartId + contentId);
				layoutLine.addView(keywordView);

				widthRemained -= width + marginToLeftEle;

				contentId++;
				itemInLine = itemInLine + 1;
			}

			rndTextsLayout.addView(layoutLine);
		}
		return rndTextsLayout;
	}

	/**
	 * Keeps the pager on the real pages: position 0 snaps to 1, and positions from size - 2 on
	 * hold at size - 2. With three pages (size 5), that means positions 1 to 3.
	 */
	private class BouncePageChangeListener implements
			ViewPager.OnPageChangeListener {

		private ViewPager myViewPager;
		private List<View> mListView;

		public BouncePageChangeListener(ViewPager viewpager, List<View> listView) {
			myViewPager = viewpager;
			mListView = listView;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			if (position == 0) {// 是第一个View，跳到第二个View
				myViewPager.setCurrentItem(1);
			} else if (position >= (mListView.size() - 2)) {// 到了倒数第二个及以后，停在倒数第二个View
				myViewPager.setCurrentItem(mListView.size() - 2);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * Height of a single measured glyph at the given sp size.
	 */
	public int getFontHeight(float fontSize) {
		TextView tvTest = new TextView(this);
		tvTest.setText("测");
		tvTest.setTextSize(fontSize);
		tvTest.measure(0, 0);
		return tvTest.getMeasuredHeight();
	}

	public void submitTextOrder(View view) {
		// 输入框里面输入的文本
		wenbengw = goodsListEditText.getText().toString();

		Valid valid = new Valid(this);
		// Proceeds only when Valid.notEmpty accepts the text; text orders use orderType "1".
		if (valid.notEmpty(wenbengw, "请输入要购买的东西")) {
			if (wenbengw.length() > maxLength) {
				toast("要买的东西输入过长");
			} else {
				Intent intent = new Intent();
				intent.setClass(this, SendOrderActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("orderText", wenbengw);
				bundle.putString("orderType", "1");
				bundle.putString("shopStr", shopStr);
				bundle.putString("addrDetails", addrDetails);
				bundle.putString("city", city);
				bundle.putString("province", province);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * 判断是否有SD卡
	 */
	private boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * Loads system parameters into SystemParameter; the argument is ignored. A session timeout
	 * (-2) sends the user to login, while other service errors (-1) are only logged.
	 */
	class GetSystemParameterTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int resultCode = 0;
			try {

				Log.d("开始请求系统参数数据", "开始请求系统参数数据");
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();

				JSONObject object = (JSONObject) XNService.reqGk(
						"getXitongcs", reqParams);
				if (object != null) {
					SystemParameter.parse(object);
					Log.d("开始请求系统参数数据", object.toString());
				} else {
					Log.d("开始请求系统参数数据", "result object null");

				}

			} catch (XNOutOfSessionException e) {
				// 会话已超时效
				resultCode = -2;
			} catch (XNServiceException e) {
				Log.e("开始请求系统参数数据", "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				resultCode = -1;
			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == -2) {
				// 会话超时，需要重新登录
				toast("请先登录");
				Intent intent = new Intent(TextOrder_zActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}

	}

	/**
	 * Hands the screen's views to the record button so it can switch layouts and show progress and
	 * remaining time.
	 */
	public void initRecordButton() {
		recordButton.bottomRelay = bottomRelay;
		recordButton.editGoodListLay = editGoodListLay;
		recordButton.goodsListEditText = goodsListEditText;
		recordButton.layout = layout;
		recordButton.progerssBar = progerssBar;
		recordButton.recordRemainLay = recordRemainLay;
		recordButton.timeRemainText = timeRemainText;

	}

	public void backToHome(View view) {
		finish();
	}

	// 监听返回键
	@Override
	public void onBackPressed() {

		backToHome(null);
	}

	class Pos {
		int width;
		int height;
		int left;
		int top;
		int marginLeft;
		int marginTop;

	}

	/**
	 * Requests promoted keywords for "province|city" while showing a cancelable progress dialog.
	 */
	class GetGJZ extends AsyncTask<String, Integer, Integer> {
		JSONArray resp = null;
		ProgressDialog mProcessDialog = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(TextOrder_zActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在加载数据,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int resultCode = 0;
			try {
				Log.d("TextOrder_zActivity", "查询推广关键字");
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				reqParams.put("suozaics", params[0] + "|" + params[1]);

				// A reply that is not a JSONArray throws a ClassCastException, caught below as -1.
				resp = (JSONArray) XNService.reqGk("getTuiguanggjz", reqParams);

			} catch (XNOutOfSessionException e) {
				Log.d("TextOrder_zActivity", "session ");
				resultCode = -2;
			} catch (Exception e) {
				Log.e("API异常", e.getMessage(), e);
				resultCode = -1;
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Dismissing first closes the dialog on every outcome.
				mProcessDialog.dismiss();

				if (result == -2) {
					// 会话超时，需要重新登录
					toast("请先登录");
					Intent intent = new Intent(TextOrder_zActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (result == -1) {
					// 其它异常，应该要显示错误信息
					toast("没联网!随叫随到无法应答!");

				} else {

					if (resp != null) {
						results = resp;
						Message msg = uiHandler.obtainMessage();
						msg.what = 1;
						// Runs the pager build right here, so an error in it falls into the catch
						// below and shows a toast.
						uiHandler.dispatchMessage(msg);

					} else {
						Log.w(TAG, "result is null");
						toast("没联网!随叫随到无法应答!");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				toast("程序开小差了!请联系我们的客服。");
			}

		}

	}

}
