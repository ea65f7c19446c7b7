/*
 * Builds the exit confirmation screen of an exit dialog: it sets the title, optionally shows a
 * cached image, and routes taps to either leaving the game or returning to it. initView finds
 * every view first and then calls loadDisplayImage, which needs titleTv, tipTv and contentFrame to
 * be set. Exit calls the dialog's exitGame. The return and close buttons return directly, while
 * tapping the image frame first opens the stored jump link when it passes the link check.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.res.ResIdUtils;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.ui.dialog.ExitGameDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.ReboundUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

/**
 * 退出游戏界面
 */
public class ExitGameLayout extends BaseLayout {
	private ExitGameDialog dialog;
	private TextView titleTv;
	private FrameLayout contentFrame;
	private ImageView displayImage;
	private ImageView closeBtn;
	private LinearLayout tipLayout;
	private TextView tipTv;
	private TextView exitBtn;
	private TextView returnBtn;

	public ExitGameLayout(ExitGameDialog dialog, Activity activity) {
		super(activity);
		this.dialog = dialog;
	}

	/**
	 * Acts only when a file named exitgamedialog_image.jpg exists in the app cache directory and
	 * decodes; otherwise the views keep their inflated state. The whole source image is stretched
	 * to 320 by 180 dp, without cropping to keep its aspect ratio.
	 */
	private void loadDisplayImage() {

		if(displayImage != null){
			int imageWidth = DensityUtils.dip2px(mGameAct, 320);
			int imageHeight = DensityUtils.dip2px(mGameAct, 180);

			int radiusPx = DensityUtils.dip2px(mGameAct, 10);

			File cachedFile = new File(mGameAct.getCacheDir(), "exitgamedialog_image.jpg");
			if(cachedFile.exists()){
				Bitmap originBitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
				if(originBitmap==null) return;
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				Bitmap output = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				Rect srcRect = new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
				RectF dstRectF = new RectF(0, 0, imageWidth, imageHeight);

				// 仅上方两个角为圆角
				float[] rx = new float[8];
				// addRoundRect reads x,y radius pairs in the order top-left, top-right,
				// bottom-right, bottom-left, so these first four entries give the top corners a 10
				// dp radius.
				rx[0] = radiusPx;
				rx[1] = radiusPx;
				rx[2] = radiusPx;
				rx[3] = radiusPx;
				rx[4] = 0;
				rx[5] = 0;
				rx[6] = 0;
				rx[7] = 0;

				Path path = new Path();
				path.addRoundRect(dstRectF, rx, Path.Direction.CW);
				// Clipping before drawing keeps the bitmap inside the rounded outline.
				canvas.clipPath(path);
				canvas.drawBitmap(originBitmap, srcRect, dstRectF, paint);

				// If either view is missing, the rounded bitmap is built but never shown.
				if (null == titleTv || null == contentFrame) {
					return;
				}

				// The image takes the place of the text title.
				titleTv.setVisibility(View.GONE);
				contentFrame.setVisibility(View.VISIBLE);
				displayImage.setImageBitmap(output);

				LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams)tipTv.getLayoutParams();
				// Integer division cuts both margins to a third, e.g. 30 px becomes 10 px and 31
				// px also becomes 10 px.
				tipLayoutParams.topMargin=tipLayoutParams.topMargin /3;
				tipLayoutParams.bottomMargin=tipLayoutParams.bottomMargin /3;
				tipTv.setLayoutParams(tipLayoutParams);
				ReboundUtil.onInitAnimByView(contentFrame, 12d, 4d);
			}
		}
	}

	private void exitGame() {
		BlackLog.showLogD("doExitGame() is called");
		dialog.exitGame();
	}

	/**
	 * 初始化布局
	 */
	@Override
	protected void initView() {
		dialog.setContentView(R.layout.vsdk_layout_exitgame);

		contentFrame = (FrameLayout) dialog.findViewById(R.id.layout_exitgame_display_fl);
		displayImage = (ImageView) dialog.findViewById(R.id.layout_exitgame_display_content_iv);
		closeBtn = (ImageView) dialog.findViewById(R.id.layout_exitgame_close_iv);
		titleTv = (TextView) dialog.findViewById(R.id.layout_exitgame_title_tv);
		tipLayout = (LinearLayout) dialog.findViewById(R.id.layout_exitgame_tip_text_ll);
		tipTv = (TextView) dialog.findViewById(R.id.layout_exitgame_tip_text_tv);
		exitBtn = (TextView) dialog.findViewById(R.id.layout_exitgame_exit_game_tv);
		returnBtn = (TextView) dialog.findViewById(R.id.layout_exitgame_return_game_tv);
		// For game type 5, the title comes from a string resource looked up by name when its id is
		// positive. Otherwise the default title text is used, the same text other game types get.
		if(IConfig.getGameType() == 5) {
			String content = mGameAct.getString(R.string.vsdk_exitgame_title_text);
			int appNameResId = new ResIdUtils("com.welnemex.sdk").getStringResIDByResName("sdk_h5_game_app_name");
			String title = appNameResId > 0 ? mGameAct.getString(appNameResId) : content;
			titleTv.setText(title);
		}else{
			titleTv.setText(R.string.vsdk_exitgame_title_text);
		}

		loadDisplayImage();

		// Listeners are set after loadDisplayImage, so they attach whether or not an image was
		// shown.
		contentFrame.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		tipTv.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		contentFrame.setOnTouchListener(this);

		exitBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_title_unfocus_text_color, R.color.vsdk_title_unfocus_text_pressed_color));
		returnBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));

		restoreState();
	}

	/**
	 * 回复临时状态或数据
	 */
	@Override
	protected void restoreState() {

	}

	/**
	 * 初始化Presenter
	 */
	@Override
	protected void initPresenter() {
	}


	/**
	 * 返回游戏，非直接返回时先打开跳转链接
	 */
	private void returnGame(boolean exitGame) {
		BlackLog.showLogD("doReturnGame() is called -> direct:" + exitGame);

		// When jumpValue fails the link check, this goes straight to returnToGame, which still
		// receives the same flag.
		if (!exitGame && CheckUtil.checkLink(TempState.jumpValue)) {
			OpenUrlControl.openLinks(mGameAct, TempState.jumpValue);
		}

		dialog.returnToGame(exitGame);
	}

	@Override
	protected void saveState() {

	}

	@Override
	protected void onLoadingDialogCancel() {

	}

	@Override
	public void onClick(View v) {
		// Return and close both come back directly; only a tap on the image frame goes through the
		// link.
		if (exitBtn == v) {
			exitGame();
		} else if (returnBtn == v) {
			returnGame(true);
		} else if (closeBtn == v) {
			returnGame(true);
		} else if (contentFrame == v) {
			returnGame(false);
		}
	}

	@Override
	public void onPresentError(int cmd, ErrorInfo error) {

	}

	@Override
	public void onPresentSuccess(int i, BaseEntity.Response r) {

	}
}
