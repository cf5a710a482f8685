/*
 * Boots a MIDlet under Android. onCreate registers this activity and a SurfaceView with AppHost,
 * reads the MIDlet class name from the JAD properties, creates that class by reflection and starts
 * it. Lifecycle, surface, touch and key callbacks are then passed through SafeCalls to the
 * CanvasScreen bound by a(CanvasScreen). showNotify is sent only once the view or the surface has
 * a positive width and height. The property map is static and is filled on the first S() call, so
 * every caller shares one parse.
 */
package com.javaground.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppHost;
import unnamed.KeyMapper;
import unnamed.MidletApplication;
import unnamed.SafeCalls;
import unnamed.CanvasScreen;

/**
 * Android start class: hosts the MIDlet named in /res/raw/midlet.jad on a SurfaceView and forwards
 * the view's surface, size, touch, key and show/hide events to the game view.
 */
public class AndroidBridgeActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Static and built lazily by S(), so it lives as long as the process and later activities
	 * reuse the first parse.
	 */
	private static Map properties;
	private SurfaceView view;
	private CanvasScreen gameView;
	private MidletApplication midlet;

	/**
	 * The MIDlet properties, read once from the JAD file ("key: value" lines).
	 */
	public static Map S() {
		if (properties == null) {
			properties = new HashMap();
			String jad = new String(a(AndroidBridgeActivity.class.getResourceAsStream("/res/raw/midlet.jad")));
			for (String line : jad.split("\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
		}
		return properties;
	}

	/**
	 * Reads the stream to its end; a failed read gives the bytes read so far.
	 */
	public static byte[] a(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			// The loop ends when read returns -1 at end of stream, and also on a 0 count.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	/**
	 * Binds the game view that receives this activity's events.
	 */
	public void a(CanvasScreen v) {
		gameView = v;
	}

	public void applyFocus() {
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		AppHost.setActivity(this);
		view = new SurfaceView(this);
		view.getHolder().addCallback(this);
		AppHost.setView(view);
		try {
			String midletClass = (String) S().get("MIDlet-1");
			// MIDlet-1 holds "name, icon, class", so the text after the last comma is the class:
			// "Game, /i.png, game.GameMIDlet" gives "game.GameMIDlet". With no comma, lastIndexOf
			// is -1 and the whole value is used.
			midletClass = midletClass.substring(midletClass.lastIndexOf(',') + 1).trim();
			// Any reflective failure is rethrown unchecked, so onCreate aborts before startApp
			// runs.
			midlet = (MidletApplication) Class.forName(midletClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		midlet.startApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the view has not been laid out yet and its size is 0, so showNotify
		// waits for surfaceChanged instead.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			SafeCalls.showNotify(gameView);
		}
	}

	@Override
	protected void onPause() {
		// The MIDlet is paused before the screen is hidden, and both happen before the platform
		// pause.
		midlet.pauseApp();
		SafeCalls.hideNotify(gameView);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		midlet.destroyApp(true);
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		AppHost.setSurfaceHolder(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		AppHost.setSurfaceHolder(holder);
		// The screen learns its size before showNotify, so the first shown frame already uses the
		// new dimensions.
		SafeCalls.sizeChanged(gameView, width, height);
		if (width > 0 && height > 0) {
			SafeCalls.showNotify(gameView);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// A null holder tells the drawing side that no surface exists until surfaceCreated runs
		// again.
		AppHost.setSurfaceHolder(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The masked action drops the pointer index. Actions other than down, move and up go to
		// the platform default.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			SafeCalls.pointerPressed(gameView, x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			SafeCalls.pointerDragged(gameView, x, y);
			return true;
		case MotionEvent.ACTION_UP:
			SafeCalls.pointerReleased(gameView, x, y);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key codes at or beyond the length of KeyMapper.plainChars go to the Activity's default
		// handling. Smaller codes are consumed here and never reach it.
		if (keyCode >= KeyMapper.plainChars.length) {
			return super.onKeyDown(keyCode, event);
		}
		SafeCalls.keyPressed(gameView, KeyMapper.toChar(keyCode, event));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode >= KeyMapper.plainChars.length) {
			return super.onKeyUp(keyCode, event);
		}
		SafeCalls.keyReleased(gameView, KeyMapper.toChar(keyCode, event));
		return true;
	}
}
