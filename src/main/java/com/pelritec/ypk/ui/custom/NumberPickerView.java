/*
 * A horizontal quantity stepper made of a minus icon, a tappable number and a plus icon, keeping
 * values between minCount and maxCount in steps of unit. Changes from the buttons, the edit dialog
 * and setNum callers all go through setNum(int, boolean, boolean). That method checks the value,
 * refreshes the button states through updateButtonUI, lets the OnPickListener veto the change, and
 * only then writes the text. The displayed text is the only store of the current value, and getNum
 * parses it back. The plus and minus handlers read the isAddEnable and isMinusEnable flags left
 * behind by the last updateButtonUI call.
 */
package com.pelritec.ypk.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

/**
 * 自定义数字选取控件
 * 
 */
public class NumberPickerView extends LinearLayout {
	private ImageView mMinusBtn;
	private ImageView mPlusBtn;
	private TextView mInputArea;
	/**
	 * 单位选取数量
	 */
	private int unit;
	/**
	 * 最大选取数
	 */
	private int maxCount;
	/**
	 * 最小选取数
	 */
	private int minCount;
	private OnPickListener listener;
	/**
	 * Default dialog title, replaceable with setShowString and read again each time the dialog
	 * opens.
	 */
	private String showString = "请输入购买数量";
	private Dialog mDialog;
	private EditText etNum;
	private Toast mToast;
	/**
	 * Sizes in dp, passed through OtherUtils.dip2px in init before they are used as layout sizes.
	 */
	private final int ICON_WIDTH = 28;
	private final int ICON_HEIGHT = 28;
	private final int TEXT_WIDTH = 40;
	/**
	 * Refreshed by updateButtonUI during setNum; the click handlers read these instead of checking
	 * the bounds again.
	 */
	private boolean isAddEnable = true;
	private boolean isMinusEnable = false;

	/**
	 * Each constructor sets the same defaults (1 to 99999, step 1) before init, because init's
	 * setNum(minCount) reads them.
	 */
	public NumberPickerView(Context context) {
		super(context);
		minCount = 1;
		maxCount = 99999;
		unit = 1;
		init();
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		minCount = 1;
		maxCount = 99999;
		unit = 1;
		init();
	}

	public NumberPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minCount = 1;
		maxCount = 99999;
		unit = 1;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		this.setBackgroundResource(R.drawable.stroke_bg);
		mMinusBtn = new ImageView(getContext());
		mPlusBtn = new ImageView(getContext());
		mInputArea = new TextView(getContext());
		// Both icons share this one LayoutParams instance.
		LayoutParams iv_params = new LayoutParams(
				OtherUtils.dip2px(getContext(), ICON_WIDTH),
				OtherUtils.dip2px(getContext(), ICON_HEIGHT));
		LayoutParams tv_params = new LayoutParams(
				OtherUtils.dip2px(getContext(), TEXT_WIDTH),
				LayoutParams.MATCH_PARENT);
		mMinusBtn.setLayoutParams(iv_params);
		mMinusBtn.setImageDrawable(getResources()
				.getDrawable(R.drawable.ic_minus));
		mMinusBtn.setScaleType(ImageView.ScaleType.CENTER);
		mMinusBtn.setBackgroundResource(R.drawable.selector_btn_pickview);
		mPlusBtn.setLayoutParams(iv_params);
		mPlusBtn.setImageDrawable(getResources()
				.getDrawable(R.drawable.ic_add));
		mPlusBtn.setScaleType(ImageView.ScaleType.CENTER);
		mPlusBtn.setBackgroundResource(R.drawable.selector_btn_pickview);
		mInputArea.setLayoutParams(tv_params);
		mInputArea.setGravity(Gravity.CENTER);
		mInputArea.setBackgroundResource(R.drawable.stroke_bg);
		mInputArea.setTextColor(getResources().getColor(R.color.primary_text));
		addView(mMinusBtn);
		addView(mInputArea);
		addView(mPlusBtn);
		mPlusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAddEnable) {
					// Goes through the checked setNum, so a step past maxCount is clamped and
					// raises an alert.
					setNum(getNum() + unit);
				} else {
					// The toast distinguishes two cases: no multiple of unit fits under maxCount,
					// or the value is already at the top. With maxCount 10 and unit 3, 10 - 10 % 3
					// = 9 is not below 3, so the upper-limit text is shown. With maxCount 2 and
					// unit 3, 2 - 2 = 0 is below 3, so the less-than-unit text is shown.
					if (maxCount - maxCount % unit < unit) {
						showToast(String.format(getContext().getString(
								R.string.number_less_than_unit), unit));
					} else {
						showToast(getContext().getString(
								R.string.number_upper_limit));
					}
				}
			}
		});
		mMinusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMinusEnable) {
					setNum(getNum() - unit);
				} else {
					showToast(getContext()
							.getString(R.string.number_lower_limit));
				}
			}
		});
		initDialog();
		// Runs after initDialog; listener is still null here, so no onPick call happens for the
		// start value.
		setNum(minCount);
		mInputArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.setTitle(showString);
				mDialog.show();
				// The field is filled each time the dialog opens, so it always starts from the
				// current value.
				etNum.setText(String.valueOf(getNum()));
			}
		});
	}

	private void initDialog() {
		// In the layout editor no dialog is built, which leaves mDialog and etNum null.
		if (!isInEditMode()) {
			mDialog = new Dialog(getContext());
			View rootView = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_with_edittext, null);
			mDialog.setContentView(rootView);
			mDialog.setCancelable(true);
			etNum = (EditText) rootView.findViewById(R.id.et_num);
			Button mBtnConfirm = (Button) rootView
					.findViewById(R.id.btn_confirm);
			Button mBtnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
			mBtnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty text or text with non-digit characters, such as a minus sign, is
					// rejected before parsing.
					if (TextUtils.isEmpty(etNum.getText().toString())
							|| !TextUtils.isDigitsOnly(etNum.getText()
									.toString())) {
						OtherUtils.alertDialog(getContext(), null, null,
								"请输入数量");
						return;
					}
					int num = Integer.valueOf(etNum.getText().toString());
					// Multiples are checked here too. With unit 5, entering 12 gives 12 % 5 = 2,
					// and the dialog stays open.
					if (num % unit != 0) {
						OtherUtils.alertDialog(getContext(), null, null,
								String.format(getContext().getString(
										R.string.number_not_unit), unit));
						return;
					}
					// The dialog closes after setNum whatever happens there, including a
					// below-minimum alert that leaves the value unchanged.
					setNum(Integer.valueOf(etNum.getText().toString()));
					mDialog.dismiss();
				}
			});
			mBtnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 获取当前数量值
	 * 
	 * @return 当前输入的数量值
	 */
	public int getNum() {
		// Falls back to minCount when the text doesn't parse, for example after setText with
		// non-numeric content.
		int number = minCount;
		try {
			number = Integer.parseInt(mInputArea.getText().toString());
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return number;
	}

	/**
	 * 给输入控件设置数量
	 * 
	 * @param num
	 *            需要显示的数量值
	 */
	public void setNum(int num, boolean alert, boolean pickListen) {
		// With alert false, all range and multiple checks are skipped and num is shown as given,
		// subject only to the listener.
		boolean isOverMax = false;
		if (alert) {
			// A value over maxCount is not rejected but clamped to the largest multiple of unit
			// not above maxCount. For example, maxCount 10 and unit 3 give 9.
			if (num > maxCount) {
				if (maxCount - maxCount % unit < unit) {
					OtherUtils.alertDialog(getContext(), null, null, String
							.format(getContext().getString(
									R.string.number_less_than_unit), unit));
				} else {
					OtherUtils.alertDialog(getContext(), null, null,
							getContext().getString(R.string.number_upper_limit));
				}
				// 若显示错误则显示最高可选数量
				isOverMax = true;
			} else if (num < minCount) {
				// Below minCount, or within range but not a multiple of unit, the method returns
				// before any button, listener or text change.
				OtherUtils.alertDialog(getContext(), null, null,
						getContext().getString(R.string.number_lower_limit));
				return;
			} else {
				if (num % unit != 0) {
					OtherUtils.alertDialog(getContext(), null, null,
							String.format(getContext().getString(
									R.string.number_not_unit), unit));
					return;
				}
			}
		}
		// Button states come from the requested num, before the listener decides and before any
		// clamping.
		updateButtonUI(num);

		boolean isAcceptable = true;
		if (listener != null && pickListen) {
			if (!isOverMax) {
				// differ is measured against the old value still on display, because the text is
				// set only afterwards. Going from 5 to 8 gives differ 3.
				int differ = num - getNum();
				isAcceptable = listener.onPick(num, differ);
			} else {
				int max = maxCount - maxCount % unit;
				int differ = max - getNum();
				isAcceptable = listener.onPick(max, differ);
			}
		}
		// A false return from onPick leaves the text unchanged.
		if (isAcceptable) {
			if (!isOverMax) {
				mInputArea.setText(String.valueOf(num));
			} else {
				mInputArea.setText(String.valueOf(maxCount - maxCount % unit));
			}
		}
	}

	/**
	 * 给输入控件设置数量
	 * 
	 * @param num
	 *            需要显示的数量值
	 */
	public void setNum(int num, boolean alert) {
		// Notifies the listener by default.
		setNum(num, alert, true);
	}

	/**
	 * 给输入控件设置数量
	 * 
	 * @param num
	 *            需要显示的数量值
	 */
	public void setNum(int num) {
		// The common path: checks, alerts and the listener are all on.
		setNum(num, true);
	}

	/**
	 * A button is disabled when one more step would leave the range. With min 1, max 10, unit 3
	 * and num 8, 8 + 3 = 11 disables plus, while 8 - 3 = 5 keeps minus on. Only the icons and
	 * flags change; clicks still arrive and show a toast.
	 */
	public void updateButtonUI(int num) {
		if (unit + num > maxCount) {
			mPlusBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_add_disabled));
			isAddEnable = false;
		} else {
			mPlusBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_add));
			isAddEnable = true;
		}
		if (num - unit < minCount) {
			mMinusBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_minus_disabled));
			isMinusEnable = false;
		} else {
			mMinusBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_minus));
			isMinusEnable = true;
		}
	}

	/**
	 * 设置数目更改监听器
	 * 
	 * @param listener
	 */
	public void setOnPickListener(OnPickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置对话栏显示内容
	 * 
	 * @param showString
	 *            内容
	 */
	public void setShowString(String showString) {
		this.showString = showString;
	}

	/**
	 * 最高数量限制
	 * 
	 * @return 最高数量限制值
	 */
	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * 设置数量选取的上限
	 * 
	 * @param maxCount
	 *            上限
	 */
	public void setMaxCount(int maxCount) {
		// Only stores the limit; the display and button states are not checked again until the
		// next setNum.
		this.maxCount = maxCount;
	}

	/**
	 * 设置数量选取的下限
	 * 
	 * @param minCount
	 *            下限
	 */
	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	/**
	 * 最低数量限制
	 * 
	 * @return 最低数量限制值
	 */
	public int getMinCount() {
		return minCount;
	}

	/**
	 * 设置输入框内文字
	 * 
	 * @param text
	 *            文字内容
	 */
	public void setText(String text) {
		// Bypasses setNum, so there are no checks, no listener call and no button update; getNum
		// later parses this text or falls back to minCount.
		mInputArea.setText(text);
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		// Like the limits, this takes effect from the next setNum or button press.
		this.unit = unit;
	}

	/**
	 * One Toast is reused, so repeated taps replace its text instead of queueing new toasts.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public interface OnPickListener {
		/**
		 * @param count
		 *            输入数量
		 * @param differ
		 *            与输入前相差多少
		 * @return true 同意此时数目修改
		 */
		public boolean onPick(int count, int differ);
	}

}
