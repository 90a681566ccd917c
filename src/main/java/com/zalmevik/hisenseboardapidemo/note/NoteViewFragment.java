/*
 * Hosts a drawing board in one of two modes, chosen by the "NotepadType" argument: a whiteboard
 * with pages and a background surface, or an annotation overlay with both hidden. onCreate builds
 * a MainPresenter and reads the room and server arguments. onViewCreated then finds the views and
 * hands DrawView and this fragment to the presenter, which talks back through the
 * MainPresenterUiCallBack stored by setCallback. Toolbox clicks and page buttons go out through
 * that callback, and page changes reported by the presenter come back through PagePresenter
 * callbacks. Saving merges the background and the drawing into a PNG on a worker thread, and
 * results leave the fragment as EventBus events.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zalmevik.boardapi.presenter.MainPresenter;
import com.zalmevik.boardapi.presenter.PagePresenter;
import com.zalmevik.hisenseboardapidemo.BitmapProcess;
import com.zalmevik.hisenseboardapidemo.DrawView;
import com.zalmevik.hisenseboardapidemo.R;
import com.zalmevik.hisenseboardapidemo.SDCardUtil;
import com.zalmevik.hisenseboardapidemo.WBToolBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 提供视图展示的UI组件
 * UI本身会通过MainPresenterUiCallBack回调接口向外传递数据
 *
 * @see MainPresenter 主逻辑
 * @see MainPresenter.MainUi 主逻辑所有UI需求接口
 * @see MainPresenter.MainPresenterUiCallBack 主逻辑所有回调接口
 * @see DrawView 绘制View
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class NoteViewFragment extends Fragment implements MainPresenter.MainUi, ClearBoardUi{
	
	private static final String TAG = "NoteViewFragment";
	static final String SP_GUIDE = "wb_guide";
	/**
	 * Holds the root layout once initViews has run; empty means setup is still needed, and
	 * removeWindowDrawView clears it so setup can run again.
	 */
	List<View> views = new ArrayList<>();
	/**
	 * Static like mMainPresenter and sBundle, so a newly created instance replaces the value seen
	 * by every instance.
	 */
	private static DrawView drawView; //绘制View
	private static MainPresenter mMainPresenter; //逻辑层
	/**
	 * onViewCreated shows the guide once, only when drawing is allowed, and then resets this to
	 * false.
	 */
	public static boolean SHOW_GUIDE = false;
	private static final String TYPE_ANNOTATION = "CommentBoard"; //批注类型

	/**
	 * Keeps the whiteboard type when there are no arguments; a missing "NotepadType" key sets
	 * null, which every check treats as whiteboard because only the annotation type is tested.
	 */
	private String mType = TYPE_WHITE_BOARD; // 白板类型

	private static final String TYPE_WHITE_BOARD = "WhiteBoard"; // 白板类型
    private static final int MAX_PAGE = 20; // 最大页数

    private ConstraintLayout mtoolBoxlayout; //根布局
	private BgSurfaceView mBgSv; // 背景内容展示
	private ImageView pre_page,next_page; //上下页切换按钮
	private TextView page_num; //页码数
	public WBToolBox toolBoxView; // 白板模块
    private LinearLayout mPagerView;
    private Dialog mGuideDialog;

	/**
	 * Kept statically so the no-argument constructor, which the framework uses when it recreates
	 * the fragment, reuses the last bundle passed in, possibly null.
	 */
	private static Bundle sBundle;
	/**
	 * One-based page index in the range 1 to mPageSum, and mPageSum never exceeds MAX_PAGE.
	 */
	private int mCurrentPageId;
	private int mPageSum;
	private String mRoomId = null;
	private String mServerIP = null;
	private String mServerPort = null;
	private String mFilePath;
	private String mMacAddress = null;
	private MainPresenter.MainPresenterUiCallBack mCallBack;
	/**
	 * Only the value "Phone" sends saves to the camera folder and the gallery; any other value,
	 * this one included, saves to the app's external files directory.
	 */
	private String hostMachine ="TV";
	/**
	 * Read from the "canDraw" argument; it gates both the guide dialog and folding of the toolbox.
	 */
	private boolean mCanDraw;
	private String mName;

	public NoteViewFragment(Bundle bundle) {
		sBundle = bundle;
		setArguments(sBundle);
	}

	public NoteViewFragment() {
		this(sBundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// initScreenSize and initBitmap run before init, and all three run before attachUIs in
		// onViewCreated hands any views to the presenter.
		mMainPresenter = new MainPresenter();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		mMainPresenter.initScreenSize(screenWidth, screenHeight);
		mMainPresenter.initBitmap(BitmapProcess.getInstance(screenWidth, screenHeight, getContext()).getDrawBitmap(),
				BitmapProcess.getInstance(screenWidth, screenHeight, getContext()).getEraserBitmap());
		mMainPresenter.init();

		// Prepares the store that onViewCreated later reads the "paint" level from.
		SharedPreferencesUtil.getInstance(getContext(), "xiezuobaiban");
        mCurrentPageId = 1;
        mPageSum = 1;

		Bundle bundle = getArguments();
		Log.i(TAG, "onCreate, args:" + bundle);

        // Without arguments the defaults stay: whiteboard type, drawing disabled, no room or
        // server details, and a null name.
        if (bundle == null) {
            return;
        }

        mType = bundle.getString("NotepadType");
		mRoomId = bundle.getString("roomId");
		mServerIP = bundle.getString("serverIp");
		mServerPort = bundle.getString("serverPort");
		mMacAddress = bundle.getString("macAddress");
		mCanDraw = bundle.getBoolean("canDraw");
		mName = bundle.getString("shareName");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mtoolBoxlayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_note, container, false);
		mBgSv = mtoolBoxlayout.findViewById(R.id.sv_bg);
		TextView tvName = mtoolBoxlayout.findViewById(R.id.tv_name);

		tvName.setText(mName);
		//白板与批注的背景区别
		if (TYPE_ANNOTATION.equals(mType)) {
			// 批注窗口背景图片不显示
			mBgSv.setVisibility(View.GONE);
		} else {
			// 白板窗口背景显示在最顶层
			mBgSv.setZOrderMediaOverlay(true);
		}
		return mtoolBoxlayout;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
        // Must run first, because initViews assigns toolBoxView, which is used below.
        addWindowDrawView();
		if (mCanDraw && SHOW_GUIDE){
			mGuideDialog = new GuideDialog(getActivity());
			mGuideDialog.show();
			SHOW_GUIDE = false;
		}
		// The stored level is doubled, so "1" gives 2 and "3" gives 6, the same widths the toolbox
		// width buttons send; mCallBack is not null-checked here, so setCallback must already have
		// run.
		String value = (String) SharedPreferencesUtil.getData("paint", "1");
		int w = Integer.parseInt(value) * 2;
		mCallBack.onPenWidthChange(w);
		// Annotation mode starts the toolbox at index 3, and every other type starts at 0.
		int index = 0;
		if (TYPE_ANNOTATION.equals(mType)) {
			index = 3;
		}
		toolBoxView.initIndex(index);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the toolbox's current fold state each time the fragment resumes.
		EventBus.getDefault().post(new WBFoldEvent(toolBoxView.folding()));
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Detaches the presenter and drops the view references before the guide dialog is closed.
		removeWindowDrawView();
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 处理权限申请
		if (requestCode == 1) {
			// Code 1 is the request made in onSave; only the first result, for
			// READ_EXTERNAL_STORAGE, decides whether saving goes ahead.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 已获得权限
				CustomToast.show(getContext(), R.string.page_saving);
				saveMyBitmap();
			} else {
				CustomToast.show(getContext(), R.string.storagePermission);
			}
		}
	}

	//批注的保存
	public void saveMyBitmap() {
		// Merging, compressing and writing run off the main thread; only the toast and WBSaveEvent
		// are posted back to it through mtoolBoxlayout.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 创建一个bitmap对象
				//合成drawbitmap 与 背景
                Bitmap newBm = combineBitmap(mBgSv.getBitmap(), createViewBitmap(drawView));
                // The name is fixed, so each save overwrites the previous one: createNewFile
                // leaves an existing file in place and FileOutputStream truncates it.
                String n = getResources().getString(R.string.saveName) + ".png";
                final boolean isPhone = "Phone".equals(hostMachine);
                final File file;
                // 保存图片路径
                try {
                    final String path;
                    if (isPhone) {
                        path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
                    } else {
                        path = getContext().getExternalFilesDir("") + "/";
                    }
                    File dir = new File(path);
                    if (!dir.exists()) {
                        // mkdir creates only the last directory level, not any missing parents.
                        dir.mkdir();
                    }
                    file = new File(path + n);
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be created, nothing is written and no toast or event
                    // follows.
                    return;
                }
                // 创建fos
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    newBm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    // Toasts and event delivery run on the main thread.
                    mtoolBoxlayout.post(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getContext();
                            if (isPhone) {
                                // 其次把文件插入到系统图库
                                String realPath = getResources().getString(R.string.savePath) + "/" + getResources().getString(R.string.saveFolder) + "/" + n;
                                try {
                                    MediaStore.Images.Media.insertImage(context.getContentResolver(), realPath, n, null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // 最后通知图库更新
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + realPath)));
                            }
                            CustomToast.show(context, isPhone ? R.string.page_saved_album : R.string.page_saved);
                            // Subscribers receive the absolute path of the PNG just written.
                            EventBus.getDefault().post(new WBSaveEvent(file.getAbsolutePath()));
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
			}
		}).start();
	}

	//临时Bitmap
	public Bitmap createViewBitmap(View addViewContent) {
		// The view must already be laid out, because a zero width or height makes
		// Bitmap.createBitmap throw IllegalArgumentException.
		Bitmap viewContentBitmap = Bitmap.createBitmap(addViewContent.getWidth(), addViewContent.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(viewContentBitmap);
		addViewContent.draw(canvas);
		return viewContentBitmap;
	}

	/**
	 * 此方法用来合并两张图片,将前景图居中绘制在背景图之上
	 * 返回合成图片
	 */
	private Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
		// Returns null when the background surface has no bitmap.
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		int fgWidth = foreground.getWidth();
		int fgHeight = foreground.getHeight();
		Bitmap newMap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newMap);
		canvas.drawBitmap(background, 0, 0, null);
		// Centres the foreground: a 1920x1080 background and a 1920x1040 drawing give offsets (0,
		// 20), and a larger foreground gets negative offsets and is cropped.
		canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2, (bgHeight - fgHeight) / 2, null);
		canvas.save();
		canvas.restore();
		return newMap;
	}

	//设置底部页码状态（当前页码状态）
	private void setPageBtn() {
		// Page 1 greys the back arrow; on the last page the next button shows the add icon,
		// because nextPage creates a page there.
		pre_page.setImageResource(mCurrentPageId == 1 ? R.drawable.btn_page_left_gray : R.drawable.btn_page_left_white);
		next_page.setImageResource((mCurrentPageId == mPageSum) ? R.drawable.btn_page_add_white : R.drawable.btn_page_next_white);
	}

    private void prePage(boolean notify) {
        // On page 1 nothing changes; the index moves only when a callback exists, and notify false
        // applies a change the presenter already made without sending it back.
        if (mCurrentPageId > 1) {
            if (mCallBack != null) {
                if (notify) {
                    mCallBack.onPrePage();
                }
                mCurrentPageId--;
            }
        }
        setPageBtn();
        page_num.setText(mCurrentPageId + "/" + mPageSum);
    }

	private void nextPage(boolean notify) {
        // 当前页 >= 最大页数
        if (mCurrentPageId >= MAX_PAGE) {
            mPageSum = MAX_PAGE;
            CustomToast.show(getContext(), R.string.atmostpage);
        }
        // 最大页数 < 上限 && 当前页 == 总页数
		if ((mPageSum < MAX_PAGE) && (mPageSum == mCurrentPageId)) {
			if (mCallBack != null) {
			    if (notify) {
                    mCallBack.onNextPage();
                }
				mCurrentPageId++;
				mPageSum++;
			}
		} else if (mCurrentPageId < mPageSum) {
            if (mCallBack != null) {
                if (notify) {
                    mCallBack.onNextPage();
                }
                mCurrentPageId++;
            }
        }
		page_num.setText(mCurrentPageId + "/" + mPageSum);
		pre_page.setImageResource(R.drawable.btn_page_left_white);
		//当前页 == 总页数
		if (mPageSum == mCurrentPageId) {
			// On the last page the add icon turns grey once the 20-page limit is reached.
			next_page.setImageResource(mPageSum >= MAX_PAGE ? R.drawable.btn_page_add_gray : R.drawable.btn_page_add_white);
		} else {
			next_page.setImageResource(R.drawable.btn_page_next_white);
		}
	}

	/**
	 * 连接
	 */
	private void attachUIs() {
		Log.d(TAG, "attachUIs");
		//设置早逻辑层UI回调
        mMainPresenter.attachUi(this);
		// drawView must already have been found by initViews, which is why addWindowDrawView calls
		// initViews first.
		mMainPresenter.getDrawViewPresenter().attachUi(drawView); // 持有DrawView UI的控制权
		//页眉页脚翻页回调
		PagePresenter.PageChangeCallBack pageChangeCallBack = new PagePresenter.PageChangeCallBack() {

			@Override
			public void onPrePageCallBack() {
				// Runs the update on the UI thread and skips it when no activity is attached;
				// notify false keeps the change from being reported back to the presenter.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							prePage(false);
						}
					});
				}
			}

			@Override
			public void onNextPageCallBack() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nextPage(false);
						}
					});
				}
			}
		};

		//设置UI回调到逻辑层
		if (mCallBack != null) {
			// Registers the page callbacks before starting the message client with the room and
			// server arguments; all three calls are skipped when no callback is set.
			mCallBack.onPageChangeCallBack(pageChangeCallBack);
			mCallBack.onStartHSMessageClient(mRoomId, mMacAddress, mServerIP, mServerPort);
			mCallBack.setProvider(getContext());
		}
	}

	//连接解绑，同时去掉各种View
	private void detachUIs() {
		Log.d(TAG, "detachUIs:" + mCallBack);
		if (mCallBack != null) {
			// Stops the message client before unhooking DrawView and this UI, the reverse of
			// attachUIs.
			mCallBack.onStopHSMessageClient();
		}
		mMainPresenter.getDrawViewPresenter().detachUi(drawView);
		mMainPresenter.detachUi(this);
	}

	/**
	 * Synchronized and guarded by the empty list, so setup and attachment happen once until
	 * removeWindowDrawView clears the list.
	 */
	public synchronized void addWindowDrawView() {
		if(views != null && views.size() == 0) {
            initViews();
			attachUIs();
		}
	}

	public void removeWindowDrawView() {
		if(views != null && views.size() > 0) {
			try {
				for (int i = 0; i < views.size(); i++) {
					View v = views.get(i);
					if(v != null) {
						ViewGroup viewGroup = (ViewGroup)getView();
						if(viewGroup != null){
							viewGroup.removeView(v);
						}
					}
				}
				views.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		detachUIs();
		// After this, a later addWindowDrawView needs onCreateView to supply a new layout first.
		drawView = null;
		mtoolBoxlayout = null;
		pre_page = null;
		next_page = null;
	}

	/**
	 * view初始化
	 */
	private void initViews() {
        drawView = mtoolBoxlayout.findViewById(R.id.draw_view);

		toolBoxView = mtoolBoxlayout.findViewById(R.id.bl_wb_toolbox);
		Log.i(TAG, "initViews, canDraw:" + mCanDraw);
			// 按下时关闭工具箱弹窗，事件继续交给绘制View处理
			drawView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_DOWN) {
						toolBoxView.closeDialog(event);
					}
					return false;
				}
			});
		mPagerView = mtoolBoxlayout.findViewById(R.id.fanye);
		if (TYPE_ANNOTATION.equals(mType)) {
			// 批注窗口页眉页脚不显示
			mPagerView.setVisibility(View.GONE);
		}
		// Consuming every touch on the pager bar stops those touches from reaching views under the
		// bar; the arrow buttons, as children, still get their clicks first.
		mPagerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//底部写箭头区域的区分
				return true;
			}
		});
        // Only the root layout is tracked, and its presence marks the views as set up.
        views.add(mtoolBoxlayout);

        //点击事件监听：更改底层的penColor
		toolBoxView.setPenColorChangeListener(new WBToolBox.PenColorChangeListener() {
			@Override
			public void onPenColorChangeListener(int newColor) {
				// Without a callback the colour change is dropped and the toolbox keeps its old
				// colour.
				if(mCallBack != null){
					mCallBack.onPenColorChange(newColor);
					toolBoxView.setPenColor(newColor);
				}
			}
		});
		pre_page = mtoolBoxlayout.findViewById(R.id.page_pre);
		next_page = mtoolBoxlayout.findViewById(R.id.page_next);
		page_num = mtoolBoxlayout.findViewById(R.id.page_numb);
		// Shows the current page over the total, for example "1/1" on a fresh board.
		page_num.setText(mCurrentPageId + "/" + mPageSum);
		//底部上下页的状态
		setPageBtn();
        //向前翻页
		pre_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prePage(true);
			}
		});
		//向后翻页
		next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage(true);
            }
        });
        //白板，批注的WBToolBox按钮控制
		toolBoxView.setClickListener(new WBToolBox.ClickListener() {
			@Override
			public void onClick(String operate) {
				Log.i(TAG, "onclick:" + operate + ", callback:" + mCallBack);
				switch (operate){
					case "control":
						// Folding is allowed only when drawing is permitted; otherwise a text
						// event is posted instead.
						if (mCanDraw) {
							toolBoxView.fold();
							EventBus.getDefault().post(new WBFoldEvent(toolBoxView.folding()));
						} else {
							EventBus.getDefault().post(new WBToastEvent(getString(R.string.toolbox_cannot)));
						}
						break;
					case "undo":
						if(mCallBack != null){
							mCallBack.onUndo();
						}
						break;
					case "redo":
						if(mCallBack != null){
							mCallBack.onRedo();
						}
						break;
					// "pen" and "color" both return to pen mode through the same callback.
					case "pen":
						if(mCallBack != null){
							mCallBack.onPenBtnClick();
						}
						break;
					case "color":
						if(mCallBack != null){
							mCallBack.onPenBtnClick();
						}
						break;

					case "eraser":
						if(mCallBack != null){
							mCallBack.onEraserBtnClick();
						}
						break;
					case "save":
                        onSave();
						break;
					case "clear":
						// Carries this fragment as a ClearBoardUi, whose onClickClearScreen
						// performs the clear.
						EventBus.getDefault().post(new WBClearEvent(NoteViewFragment.this));
						break;
					// The three width buttons send 2, 4 and 6, the same range onViewCreated
					// derives from the stored level.
					case "mRelLinOne":
						if(mCallBack != null){
							mCallBack.onPenWidthChange(2);
						}
						break;
					case "mRelLinTwo":
						if(mCallBack != null){
							mCallBack.onPenWidthChange(4);
						}
						break;
					case "mRelLinThree":
						if(mCallBack != null){
							mCallBack.onPenWidthChange(6);
						}
						break;
                    // "close" and any unknown operation do nothing.
                    case "close":
                    default:
                        break;
                }
            }
        });
	}

	@Override
	public int getID() {
		return 0;
	}

	//清屏：恢复屏幕显示的原始状态
	@Override
	public void onClickClearScreen() {
		//恢复屏幕显示的原始状态的一些列操作
		//同时向所有逻辑层触发"ClearScreen"事件
		if(mCallBack != null){
			// After clearing, the board switches to pen mode and the toolbox shows the pen as
			// selected; nothing happens without a callback.
			mCallBack.onClearScreen();
			//清屏后切换到绘图模式
			mCallBack.onPenBtnClick();
			toolBoxView.setPenOrEraserUi(true);
		}
	}

	private void onSave() {
		try {
			//先检查权限
			Context context = getContext();
			// Both read and write storage permissions must be granted to save now; otherwise they
			// are requested with code 1, and saving resumes in onRequestPermissionsResult if
			// permission is granted.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// 已经获取到权限
				CustomToast.show(getContext(), R.string.page_saving);
				saveMyBitmap();
			} else {
				// 没有权限，申请权限
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		} catch (Exception e) {
			// Any exception, such as a null context after detaching, is printed and the save is
			// dropped.
			e.printStackTrace();
		}
	}

    @Override
    public void setCallback(MainPresenter.MainPresenterUiCallBack callBack) {
        Log.i(TAG, "setCallback, callback:" + callBack);
        mCallBack = callBack;
    }

	public void takeScreenShot(String filename) {
		//View是你需要截图的View
		View screenView = getActivity().getWindow().getDecorView();
		// The copy made from the drawing cache below stays usable even if the cache is rebuilt or
		// freed later.
		screenView.setDrawingCacheEnabled(true);
		screenView.buildDrawingCache();

		Bitmap drawingCache = screenView.getDrawingCache();
		Bitmap screenBitmap = drawingCache != null ? Bitmap.createBitmap(drawingCache) : null;
		//获取屏幕
		if (SDCardUtil.isSDCardMounted()) {
			if (screenBitmap != null) {
				try {
					mFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + filename;
					File file = new File(mFilePath);
					FileOutputStream out = new FileOutputStream(file);
					//格式为PNG，压缩质量50，输出流
					screenBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "takeScreenShot: write failed", e);
					mFilePath = null;
				}
			}
		} else {
			try {
				if (screenBitmap != null) {
					mFilePath = getContext().getFilesDir().getPath() + File.separator + filename;
					File file = new File(mFilePath);
					FileOutputStream out = new FileOutputStream(file);
					//格式为PNG，压缩质量50，输出流
					screenBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "takeScreenShot: write failed", e);
				mFilePath = null;
			}
		}
	}
}
