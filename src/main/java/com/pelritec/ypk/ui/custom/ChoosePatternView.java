package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXPattern;

import java.util.List;

/**
 * A labelled single-row choice group whose options are the names of a list of patterns. init fills
 * the inflated layout's label and MultiLineRadioGroup. It then forwards check changes to an
 * OnCheckListener and click vetoes to a ClickFilter. Both callbacks receive this view's id, so one
 * listener can serve several such views.
 */
public class ChoosePatternView extends LinearLayout {

	/**
	 * Returned by getCheckPosition when nothing is checked or init has not run.
	 */
	public static final int ERROR = -1;

	public interface OnCheckListener {
		public void onCheck(int id, int position, boolean isChecked);
	}

	public interface ClickFilter {
		public boolean canPerformClick(int id, int position, boolean isChecked);
	}

	List<CXPattern> patterns;
	private MultiLineRadioGroup radioGroup;
	/**
	 * Inflated during field initialisation, right after the superclass constructor, so every
	 * constructor gets the same children attached to this view.
	 */
	private View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_choose_pattern, this);
	private OnCheckListener listener;
	private ClickFilter filter;

	public ChoosePatternView(Context context) {
		super(context);
	}

	public ChoosePatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChoosePatternView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Option positions match list indices because names are appended in list order. An empty list
	 * leaves the label unchanged. Each call appends the names again.
	 */
	public void init(List<CXPattern> patterns) {
		this.patterns = patterns;
		TextView patternType = (TextView) rootView.findViewById(R.id.tv_pattern_label);
		if (patterns.size() != 0) {
			patternType.setText(patterns.get(0).getType());
		}
		radioGroup = (MultiLineRadioGroup) rootView.findViewById(R.id.rg_pattern);
		for (CXPattern pattern : patterns) {
			radioGroup.append(pattern.getName());
		}
		radioGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {

			@Override
			public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
				if (listener != null) {
					listener.onCheck(getId(), position, isChecked);
				}
			}
		});
		radioGroup.setClickFilter(new MultiLineRadioGroup.ClickFilter() {

			@Override
			public boolean canPerformClick(CheckBox view, int position) {
				// Without a filter every click is allowed. With one, the filter gets the checked
				// state the click would produce, the inverse of the current state.
				return filter == null || filter.canPerformClick(getId(), position, !view.isChecked());
			}
		});
	}

	/**
	 * Needs init first, since it walks the patterns list.
	 */
	public void resetStatus() {
		for (int i = 0; i < patterns.size(); i++) {
			radioGroup.setEnable(i, true);
		}
	}

	public int getCheckPosition() {
		if (radioGroup == null || radioGroup.getCheckedItems() == null
				|| radioGroup.getCheckedItems().length == 0) {
			return ERROR;
		}
		// Only the first checked position is reported.
		return radioGroup.getCheckedItems()[0];
	}

	public void setOnCheckListener(OnCheckListener listener) {
		this.listener = listener;
	}

	public void setClickFilter(ClickFilter filter) {
		this.filter = filter;
	}

	public MultiLineRadioGroup getRadioGroup() {
		return radioGroup;
	}
}
