package com.bf.aaak_szjzz_yd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import billing.BillingService;

import com.bf.game.level.GameMenuCanvas;
import com.bf.game.level.LevelScene;
import com.bf.player.data.PlayerData;
import com.bf.sound.SoundManager;
import com.bf.ui.TextStrings;
import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.display.DisplayManager;
import com.jalnotia.bftool.display.Scene;
import com.jalnotia.bftool.graphics.TextBox;
import com.jalnotia.bftool.graphics.TextDrawer;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.plugin.CanvasView;
import com.jalnotia.bftool.res.ImageLoader;

import me.gall.tinybee.DefaultLogger;
import me.gall.tinybee.LoggerConfig;
import me.gall.tinybee.TinybeeLogger;

/**
 * The app's one activity: sets up the engine, creates the menu and level scenes, starts the
 * display threads and the analytics logger, and hands purchases to the billing service.
 */
public class BFFAActivity extends Activity {
	public static BFFAActivity instance;

	private GameMenuCanvas menu;
	private LevelScene level;
	private TinybeeLogger logger;

	/** Takes the render thread's messages on the UI thread. */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			buy(msg.what);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Engine.context = this;
		// Every screen is laid out in an 800 x 480 frame, stretched to the screen.
		Scene.bitmapWidth = 800;
		Scene.bitmapHeight = 480;
		BitmapCache.canvasBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		// Drawn by both scenes, but loaded only by the menu.
		BitmapCache.keepIds = new int[] { 3, 4, 5, 72 };
		Engine.images = new ImageLoader();
		Engine.textDrawer = new TextDrawer();
		Engine.textBox = new TextBox();
		Engine.useCustomFont = true;
		Engine.canvasView = new CanvasView(this);
		Engine.canvasView.setFocusable(true);
		setContentView(Engine.canvasView);
		Engine.canvasView.requestFocus();
		Scene.drawMode = 1;
		Engine.scaleTouch = true;
		PlayerData.load();
		menu = new GameMenuCanvas();
		level = new LevelScene();
		menu.startMenu();
		menu.activate();
		Engine.running = true;
		DisplayManager.instance.startThreads();
		logger = new DefaultLogger(this, new LoggerConfig(getString(R.string.tinybee_app_id), getString(R.string.tinybee_channel_id),
				getString(R.string.tinybee_channel_name), getResources().getBoolean(R.bool.tinybee_sandbox)));
		logger.start();
	}

	@Override
	protected void onDestroy() {
		Engine.running = false;
		SoundManager.instance.release();
		logger.stop();
		super.onDestroy();
	}

	/**
	 * Leaves the menu for the level in GameMenuCanvas.menuChoice.
	 */
	public void startGame() {
		menu.releaseItems();
		level.startLevel();
		level.activate();
	}

	/**
	 * Leaves the level for the main menu.
	 */
	public void returnToMenu() {
		level.releaseLevel();
		menu.startMenu();
		menu.activate();
	}

	/**
	 * 0 asks to buy the full game, 1 to 3 the shop's packs. Called from the render thread.
	 */
	public void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	private void buy(int what) {
		boolean paid = BillingService.purchase(what);
		String item = what == 0 ? getString(R.string.buy_full_game) : TextStrings.purchaseTips[what - 1];
		Toast.makeText(this, item + "\n" + getString(paid ? R.string.paid : R.string.unpaid), Toast.LENGTH_LONG).show();
		if (what == 0 && paid) {
			PlayerData.setUnlockState(5);
			PlayerData.save();
		}
	}
}
