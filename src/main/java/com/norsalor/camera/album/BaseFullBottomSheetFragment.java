/*
 * Presents a bottom sheet dialog whose sheet is sized to the screen height minus an offset, opened
 * in a fixed state and not hideable. onStart finds the sheet container, sets its height from
 * getSheetHeight, then attaches bottomSheetCallback and applies getDefaultState. Subclasses steer
 * the behaviour through the overridable hooks getHeightOffset, isDraggingAllowed, getDefaultState
 * and isTransparentWindow. The dialog is made non-cancelable on every start.
 */
package com.norsalor.camera.album;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norsalor.camera.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.LoadingDialogManager;

public class BaseFullBottomSheetFragment extends BottomSheetDialogFragment {
	/**
	 * Assigned in onStart from the sheet container, so it stays null until the dialog has started
	 * and the container was found.
	 */
	public BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

	/**
	 * Read through getHeightOffset, so a subclass that overrides that method makes this field
	 * irrelevant.
	 */
	public int heightOffset = 0;

	public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
		new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// When a drag begins and the subclass forbids dragging, forcing the default state
				// again snaps the sheet back instead of letting it follow the finger.
				if (newState == BottomSheetBehavior.STATE_DRAGGING) {
					if (!isDraggingAllowed()) {
						bottomSheetBehavior.setState(getDefaultState());
					}
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
		};



	/**
	 * Screen height minus the height offset, or 1920 when the window manager is unavailable.
	 * @return int.
	 */

	public final int getSheetHeight() {
		// Example: a display 2340 px tall with heightOffset 200 yields a sheet 2140 px high.
		if (getContext() != null ) {

			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			if (windowManager != null) {

				windowManager.getDefaultDisplay().getSize(size);

				return size.y - getHeightOffset();
			}
		}
		// Fallback height used when there is no context or no window manager.
		return 1920;
	}

	public int getHeightOffset() {
		return heightOffset;
	}

	public boolean isDraggingAllowed() {
		// Default allows dragging, so the callback never resets the state unless a subclass
		// returns false.
		return true;
	}

	public int getDefaultState() {
		// Used both when the sheet first opens and whenever a forbidden drag is undone.
		return BottomSheetBehavior.STATE_EXPANDED;
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without a context the material dialog cannot be built, so the plain superclass dialog is
		// returned.
		if (getContext() == null) {
			return super.onCreateDialog(savedInstanceState);
		}

		return new BottomSheetDialog(getContext(), 2131821068);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addBottomSheetCallback in onStart.
		bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Keeps the soft keyboard hidden when the dialog window takes focus.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// design_bottom_sheet is the container view the material BottomSheetDialog wraps the
		// content in.
		FrameLayout bottomSheet = ((BottomSheetDialog) getDialog()).getDelegate().findViewById(R.id.design_bottom_sheet);
		if (bottomSheet != null) {
			CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)bottomSheet.getLayoutParams();
			// Changes the existing layout params in place, giving the sheet a fixed height.
			layoutParams.height = getSheetHeight();
			bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
			bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
			bottomSheetBehavior.setState(getDefaultState());
			// With hiding disabled, a downward drag cannot dismiss the sheet.
			bottomSheetBehavior.setHideable(false);
		}
		// A zero dim amount leaves the content behind the dialog undimmed, and the status bar is
		// switched to light style.
		if(isTransparentWindow()){
			Window mWindow = getDialog().getWindow();
			WindowManager.LayoutParams params = mWindow.getAttributes();
			params.dimAmount = 0f;
			mWindow.setAttributes(params);
			LoadingDialogManager.UiHelper.setLightStatusBar(mWindow);
		}
		// Blocks dismissal by back press and by touches outside the sheet.
		setCancelable(false);
	}

	public boolean isTransparentWindow(){
		return false;
	}

}
