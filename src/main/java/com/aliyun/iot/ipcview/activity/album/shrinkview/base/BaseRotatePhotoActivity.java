/*
 * Base full-screen photo viewer that pages through a list of items of type T in a ViewPager, one
 * PhotoView per item, with the current item's date text in the header and a footer of navigation
 * buttons. onCreate only builds the screen when the intent has extras and initFromBundle returns
 * true, then runs setContentView, initView, initData and initListeners in that order. The zoom
 * button switches orientation, and each configuration change restyles the screen. Landscape hides
 * the system UI and the header, compacts the footer and lets a tap on the photo fade the footer.
 * Shared state is currentIndex, picInfos and pageScrollState, which gates footer clicks while the
 * pager moves.
 */
package com.aliyun.iot.ipcview.activity.album.shrinkview.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ViewUtils;
import com.aliyun.iot.ipcview.widget.LoadingDialog;
import com.aliyun.iot.ipcview.widget.NavigationButton;
import com.aliyun.iot.ipcview.widget.UniversalHeader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * T is the element type of picInfos; subclasses turn each element into an image URL and a title
 * string.
 */
public abstract class BaseRotatePhotoActivity<T> extends AppCompatActivity {
	public ViewPager viewPager;
	private UniversalHeader header;
	private LinearLayout llFooter;
	public FrameLayout contentLayout;

    /**
     * stopAnimator runs before alpha and visibility are forced, so the end callback of a running
     * fade fires first and cannot leave the footer hidden.
     */
    private void changeViewToPortrait() {
		ScreenUtils.showSystemUI(getWindow());
		ViewUtils.setViewsVisible(header);
		resetFooterButtons();
		stopAnimator();
		llFooter.setAlpha(1f);
		ViewUtils.setViewVisible(llFooter);
		ViewUtils.setViewsGone(vHolder);
		setContentBackground(false);
	}

	/**
	 * Each NavigationButton loses its label and gets a fixed 55dp width. The zoom button also gets
	 * a right margin that lines it up with a 16:9 area as tall as the screen. On a 2340x1080 real
	 * display: controlW = 1080*16/9 = 1920, extra = (2340-1920)>>1 = 210, plus 21dp.
	 */
	private void changeViewToLandscape() {
		ScreenUtils.hideSystemUI(getWindow());
		contentLayout.setBackgroundColor(0xFF000000);
		ViewUtils.setViewsGone(header);
		ViewUtils.setViewsVisible(vHolder);
		int count = llFooter.getChildCount();
		int s55 = ScreenUtils.convertDp2Px(this, 55);
		for (int i = 0; i < count; i++) {
			View v = llFooter.getChildAt(i);
			if(v instanceof NavigationButton){
				((NavigationButton)v).setInfoVisiable(false);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.width = s55;
				lp.weight = 0;
				int extra = 0;
				if (v.getId() == R.id.btn_zoom) {
					v.setSelected(true);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
					int width = metrics.widthPixels;
					int height = metrics.heightPixels;
					int controlW = height * 16 / 9;
					extra = (width - controlW) >> 1;
					extra += ScreenUtils.convertDp2Px(this,21);
					lp.rightMargin = extra;
				}
				v.setLayoutParams(lp);
			}
		}
		setContentBackground(true);
	}

	/**
	 * A visible footer fades out and a hidden one fades in.
	 */
	private void changBottomControlVisiable() {
		boolean show = llFooter.getVisibility() == View.VISIBLE;
		startBottomAnimator(show);
	}

	/**
	 * onAnimationStart makes the footer visible so a fade-in can be seen. On end, its visibility
	 * is set from !visible, so after a fade-out it is no longer shown.
	 */
	private void startBottomAnimator(final boolean visible) {
		stopAnimator();
		alphaAnimator = ObjectAnimator.ofFloat(llFooter, "alpha", visible ? 1 : 0, visible ? 0 : 1);
		alphaAnimator.setDuration(500);
		alphaAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				ViewUtils.setViewVisible(llFooter);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ViewUtils.setViewVisible(llFooter, !visible);
			}
		});

		alphaAnimator.start();
	}

	/**
	 * end() jumps to the final alpha and still fires onAnimationEnd, so the footer finishes in a
	 * consistent state.
	 */
	private void stopAnimator() {
		if (alphaAnimator != null && alphaAnimator.isRunning()) {
			alphaAnimator.end();
		}
	}

	/**
	 * Selected page index, read from the extras key "curIndex" and updated by onPageSelected.
	 */
	public int currentIndex = 0;
	/**
	 * Must be filled by the subclass before initFromBundle runs, which rejects a null or empty
	 * list.
	 */
	public List<T> picInfos;
	/**
	 * 0 idle
	 */
	private int pageScrollState;

	private PhotoAdapter adapter;
	public RequestManager requestManager;
	public RequestOptions requestOptions;
	private AlertDialog waitDialog;
	/**
	 * 图片加载每一页
	 */
	public abstract void loadPhoto(PhotoView photoView, String imageUrl);

	public abstract String getDateText(T info);

	public abstract String getDisplayUrl(T info);

	public void onNavigationClick(int id) {
	}

	public void onPageChanged(int position) {
	}

	/**
	 * POSITION_NONE in getItemPosition makes every page be dropped and re-created on
	 * notifyDataSetChanged, so removals and rotations reload all pages.
	 */
	public class PhotoAdapter extends PagerAdapter {

		private PhotoAdapter() {
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// The shared id R.id.photoview lets the click listener tell photo taps from footer
			// buttons.
			PhotoView photoView = new PhotoView(BaseRotatePhotoActivity.this);
			photoView.setId(R.id.photoview);
			photoView.setOnClickListener(click);
			String thumbUrl = getDisplayUrl(picInfos.get(position));
			container.addView(photoView);
			loadPhoto(photoView, thumbUrl);
			return photoView;
		}

		@Override
		public int getCount() {
			return picInfos == null ? 0 : picInfos.size();
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		/**
		 * 解决notifyDataSetChange无效
		 */
		@Override
		public int getItemPosition(@NonNull Object object) {
			return POSITION_NONE;
		}
	}

	private View vHolder;
	private ObjectAnimator alphaAnimator;
	/**
	 * Photo taps only fade the footer in landscape. Zoom and other buttons act only while the
	 * pager is idle, so a swipe in progress is not cut off by a rotation or an action on the wrong
	 * item.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.photoview) {
				if (ScreenUtils.isOrientationLandscape(getResources())) {
					changBottomControlVisiable();
				}
			} else if (vId == R.id.btn_zoom) {
				if (pageScrollState == 0) {
					setRequestedOrientation(ScreenUtils.isOrientationLandscape(getResources()) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (pageScrollState == 0) {
					onNavigationClick(vId);
				}
			}
		}
	};

	public int getLayoutId(){
		return R.layout.ipc_activity_base_big_photo;
	}

	/**
	 * The adapter is created here but only attached in initListeners.
	 */
	public void initView() {
		header = findViewById(R.id.header);
		initFooter();
		contentLayout = findViewById(R.id.fl_contain);
		viewPager = findViewById(R.id.vp_photo);
		adapter = new PhotoAdapter();
		viewPager.setCurrentItem(0);
	}

	/**
	 * Add a button at the bottom of the set
	 *
	 * @param footer
	 */
	public void setupFooter(ViewGroup footer) {

	}

	public int getFooterChildCount(){
		return llFooter.getChildCount();
	}

	public View getFooterChildAt(int index){
		return llFooter.getChildAt(index);
	}

	/**
	 * 底部按钮
	 *
	 * @param parent       父容器
	 * @param id           id
	 * @param drawableId   drawable
	 * @param stringResId string res id
	 */
	public void addNavigationButton(ViewGroup parent, int id, int drawableId, int stringResId) {
		NavigationButton navigationButton = new NavigationButton(parent.getContext());
		navigationButton.setId(id);
		navigationButton.setImg(drawableId);
		navigationButton.setInfo(stringResId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
		lp.weight = 1;
		parent.addView(navigationButton, 1, lp);
	}

	/**
	 * setupFooter must run before the loop so subclass buttons get the click listener. Buttons
	 * added later get none.
	 */
	private void initFooter() {
		llFooter = findViewById(R.id.ll_footer);
		vHolder = findViewById(R.id.v_holder);
		setupFooter(llFooter);
		int count = llFooter.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = llFooter.getChildAt(i);
			v.setOnClickListener(click);
		}
	}

    /**
     * The title is set here only for index 0. For any other index, setCurrentItem in initListeners
     * fires onPageSelected, which sets it.
     */
    public void initData() {
		requestManager = Glide.with(this);
		requestOptions = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.error(R.drawable.ipc_album_big_placeholder_list)
				.placeholder(R.drawable.ipc_album_big_placeholder_list);
		if (currentIndex == 0) {
			setTitleVal(0);
		}
	}

	public void initListeners(){
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				setTitleVal(position);
				onPageChanged(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				pageScrollState = state;
			}
		});
		// Called after the listener is attached so a non-zero start index reaches onPageSelected.
		viewPager.setCurrentItem(currentIndex);
		header.setLeftListener(new UniversalHeader.LeftPressed() {
			@Override
			public void onLeftPressed() {
				onBackPressed();
			}
		});
	}

	public void notifyDataSetChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	/**
	 * Closes with a fade in place of the default transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() == null || getIntent().getExtras() == null){
			finish();
			return;
		}
		if(!initFromBundle(getIntent().getExtras())){
			finish();
			return;
		}
		setContentView(getLayoutId());
		initView();
		initData();
		initListeners();
	}

	/**
	 * 从bundle解析参数，初始化相关内容，返回true，走加载页面流程；返回false则不加载页面。
	 */
	public boolean initFromBundle(Bundle extras) {
		if (extras == null)return false;
		currentIndex = extras.getInt("curIndex");
		if (picInfos == null || picInfos.isEmpty())return false;
		pageScrollState = ViewPager.SCROLL_STATE_IDLE;
		return true;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					changeViewToLandscape();
				} else {
					changeViewToPortrait();
				}
				viewPager.getAdapter().notifyDataSetChanged();
			}
		});

	}

	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * In landscape, the system UI is hidden again each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (ScreenUtils.isOrientationLandscape(getResources()))
				ScreenUtils.hideSystemUI(getWindow());
		}
	}

	public boolean isActivityFinished() {
		return isFinishing() || isDestroyed();
	}

	@Override
	protected void onDestroy() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		waitDialog = null;
		super.onDestroy();
	}

	/**
	 * The field is cleared only after a successful dismiss.
	 */
	public void hideWaitDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()) {
					try {
						waitDialog.dismiss();
						waitDialog = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * A resId of 0 gives a null message.
	 */
	public void showWaitDialog(int resId) {
		showWaitDialog(resId == 0 ? null : getString(resId));
	}

	/**
	 * The dialog is reused between calls, and the message is replaced each time.
	 */
	public void showWaitDialog(final String message) {
		if (waitDialog == null) {
			waitDialog = new LoadingDialog(this, message);
		}
		if (waitDialog != null) {
			waitDialog.setMessage(message);
			waitDialog.show();
		}
	}

	public void showWaitDialog() {
		showWaitDialog(R.string.ipc_loading);
	}

	public void showToast(int resId) {
		if (!isActivityFinished()) showToast(getString(resId));
	}

	/**
	 * A thread with no Looper posts to the UI thread, and the finished check is repeated there
	 * because the activity may close meanwhile.
	 */
	public void showToast(final String message) {
		if (Looper.myLooper() == null) {
			if (isActivityFinished()) return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isActivityFinished()) return;
					showToast(message);
				}
			});
			return;
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public List<T> getPicInfos() {
		return picInfos;
	}

    /**
     * Meant for use after picInfos changes. An empty list closes the screen, and an index equal to
     * size (last item removed) moves back by one. For example, with 3 items left and index 3, the
     * index becomes 2.
     */
    public void setTitleVal() {
		int size = picInfos.size();
		if (size == 0) {
			onBackPressed();
			return;
		}
		if (currentIndex == size)
			currentIndex--;
		setTitleVal(currentIndex);
	}

	/**
	 * Requires position < size, since get() is called without a range check.
	 */
	private void setTitleVal(int position) {
		if (picInfos.size() == 0) {
			onBackPressed();
			return;
		}
		T info = picInfos.get(position);
		header.setTitleWithoutShownState(getDateText(info));
	}

	/**
	 * Only portrait sets a colour here; landscape sets black in changeViewToLandscape.
	 */
	public void setContentBackground(boolean isLandscape) {
		if (!isLandscape) {
			contentLayout.setBackgroundColor(getResources().getColor(R.color.ipc_bg_activity));
		}
	}

    /**
     * Reverses the landscape layout: labels shown, equal weights, zoom unselected with no margin.
     */
    public void resetFooterButtons() {
		int count = llFooter.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = llFooter.getChildAt(i);
			if(v instanceof NavigationButton){
				((NavigationButton)v).setInfoVisiable(true);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
				if (v.getId() == R.id.btn_zoom) {
					v.setSelected(false);
					lp.rightMargin = 0;
				}
				v.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Returns null when the list is null or empty or the index is past the end.
	 */
	public T getCurShownPicInfo() {
		return picInfos != null && picInfos.size() != 0 && currentIndex < picInfos.size() ? picInfos.get(currentIndex) : null;
	}
}
