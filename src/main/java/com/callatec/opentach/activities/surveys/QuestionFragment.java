/*
 * Shows one survey question as a radio group with one button per option. On the last page it adds
 * a finalize button that asks the adapter to send every answer. newInstance packs the question and
 * the last-page flag into the arguments, onCreate reads them back, and onCreateView builds the
 * views from them, so the fragment must be made through newInstance. Each radio button's id and
 * child index equal its option's position, and optionIds maps that position to the option id that
 * getSelectedOptionId returns.
 */
package com.callatec.opentach.activities.surveys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.callatec.opentach.activities.surveys.beans.Option;
import com.callatec.opentach.activities.surveys.beans.Question;

import java.util.HashMap;

public class QuestionFragment extends Fragment{
	private RadioGroup radioGroup;
	/**
	 * Keys are option positions and values are option ids. Rebuilding the view overwrites the same
	 * keys.
	 */
	private HashMap<Number, String> optionIds = new HashMap<Number, String>();
	private Question question;
	private boolean isLastFragment;
	private QuestionPagerAdapter listener;

	/**
	 * The framework needs a no-argument constructor to recreate the fragment, and its state then
	 * comes back from the arguments.
	 */
	public QuestionFragment() {

	}
	public static QuestionFragment newInstance(Question question, boolean isLastFragment) {
		QuestionFragment qf = new QuestionFragment();
		Bundle args = new Bundle();
		// These keys must match the ones read back in onCreate.
		args.putParcelable("question", question);
		args.putBoolean("isLastFragment", isLastFragment);
		qf.setArguments(args);
		return qf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(com.callatec.R.layout.opentach_question_fragment, container, false);

		TextView text = (TextView)v.findViewById(com.callatec.R.id.text);
		text.setText(question.getName());

		radioGroup = (RadioGroup)v.findViewById(com.callatec.R.id.rdgGroup);
		for (int i=0; i<question.getOptions().size(); i++) {
			Option option = question.getOptions().get(i);
			RadioButton rb = new RadioButton(radioGroup.getContext());
			// The id is the option's position, so three options get ids 0, 1 and 2.
			rb.setId(i);
			rb.setText(option.getName());
			rb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			radioGroup.addView(rb);
			optionIds.put(i, option.getIdOption());
		}
		if (isLastFragment) {
			Button bt = new Button(v.getContext());
			bt.setText(com.callatec.R.string.finalize);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			bt.setLayoutParams(layoutParams);
			bt.setOnClickListener(new FinishClickListener());
			bt.setBackgroundResource(com.callatec.R.drawable.opentach_dialogbutton_background);
			((LinearLayout) v).addView(bt);
		}
		return v;
	}

	public void setListener(QuestionPagerAdapter listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		question = getArguments().getParcelable("question");
		isLastFragment = getArguments().getBoolean("isLastFragment");
	}

	public String getSelectedOptionId() {
		String selectedOption = null;
		// The result is -1 when nothing is checked, which returns null. For example, if the second
		// of three options is checked, the id is 1 and the index is 1, which returns
		// optionIds.get(1), the second option's id.
		int selectedId = radioGroup.getCheckedRadioButtonId();
		if (selectedId != -1) {
			View radioButton = radioGroup.findViewById(selectedId);
			int indexRadioButton = radioGroup.indexOfChild(radioButton);
			selectedOption = optionIds.get(indexRadioButton);
		}
		return selectedOption;
	}

	class FinishClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// setListener must have been called first, as QuestionPagerAdapter.getItem does.
			listener.sendResponses();
		}
	}
}
