/*
 * Stand-in for SlidingMenu (com.slidingmenu.lib), which no registry serves. A plain side menu with
 * only the members that the screens call. attachToActivity lays it over the activity's window, so
 * the layouts given to setMenu and setSecondaryMenu are in the window from then on and fragments
 * can be placed in them. The left menu and the right (secondary) menu are panels that cover the
 * screen but for the behind offset, with a shadow at their inner edge and the content dimmed
 * beside them; showMenu, showSecondaryMenu and showContent show and hide them, and a tap on the
 * dimmed content closes them. There is no sliding or dragging: the touch mode is ignored.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;

	private final LinearLayout menu;
	private final LinearLayout secondaryMenu;
	private final View shadow;
	private final View secondaryShadow;
	private int mode = LEFT;

	public SlidingMenu(Activity activity) {
		super(activity);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(true);
			}
		});
		shadow = new View(activity);
		secondaryShadow = new View(activity);
		menu = panel(activity, Gravity.LEFT, shadow, false);
		secondaryMenu = panel(activity, Gravity.RIGHT, secondaryShadow, true);
	}

	/**
	 * One side: a white panel (child 0 or 1, beside its shadow) that takes clicks itself.
	 */
	private LinearLayout panel(Activity activity, int gravity, View sombra, boolean sombraPrimero) {
		LinearLayout lado = new LinearLayout(activity);
		lado.setVisibility(GONE);
		FrameLayout contenido = new FrameLayout(activity);
		contenido.setBackgroundColor(Color.WHITE);
		contenido.setClickable(true);
		if (sombraPrimero) {
			lado.addView(sombra, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		}
		lado.addView(contenido, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		if (!sombraPrimero) {
			lado.addView(sombra, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		}
		addView(lado, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return lado;
	}

	private FrameLayout contenido(LinearLayout lado) {
		return (FrameLayout) lado.getChildAt(lado == secondaryMenu ? 1 : 0);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		// Ignored: the menus are not dragged open.
	}

	public void setShadowWidthRes(int resId) {
		int ancho = getResources().getDimensionPixelSize(resId);
		shadow.getLayoutParams().width = ancho;
		secondaryShadow.getLayoutParams().width = ancho;
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow.setBackgroundResource(resId);
	}

	/**
	 * The offset is the width of content left in view beside an open menu.
	 */
	public void setBehindOffsetRes(int resId) {
		int offset = getResources().getDimensionPixelSize(resId);
		((MarginLayoutParams) menu.getLayoutParams()).rightMargin = offset;
		((MarginLayoutParams) secondaryMenu.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	/**
	 * How dark the content beside an open menu gets, from 0 to 1.
	 */
	public void setFadeDegree(float fadeDegree) {
		setBackgroundColor(Color.argb(Math.round(fadeDegree * 255), 0, 0, 0));
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		((ViewGroup) activity.getWindow().getDecorView()).addView(this,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		inflate(getContext(), layoutResId, contenido(menu));
	}

	public void setSecondaryMenu(int layoutResId) {
		inflate(getContext(), layoutResId, contenido(secondaryMenu));
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mostrar(menu);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) {
			mostrar(secondaryMenu);
		}
	}

	public void showContent(boolean animate) {
		mostrar(null);
	}

	private void mostrar(LinearLayout lado) {
		menu.setVisibility(lado == menu ? VISIBLE : GONE);
		secondaryMenu.setVisibility(lado == secondaryMenu ? VISIBLE : GONE);
		setVisibility(lado == null ? GONE : VISIBLE);
		bringToFront();
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE && menu.getVisibility() == VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return getVisibility() == VISIBLE && secondaryMenu.getVisibility() == VISIBLE;
	}
}
