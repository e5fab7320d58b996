package com.callatec.opentach.activities.surveys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatec.R;
import com.callatec.opentach.activities.surveys.beans.Survey;

import java.util.List;

public class SurveyAdapter extends ArrayAdapter<Survey> {
	public SurveyAdapter(Context context, List<Survey> surveyList) {
		// The resource id is 0 because getView inflates its own row layout.
		super(context, 0, surveyList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		Survey survey = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.opentach_surveys_list_item, parent, false);
		}
		// Lookup view for data population
		TextView text = convertView.findViewById(R.id.text);
		// Populate the data into the template view using the data object
		text.setText(survey.getName());
		TextView results = convertView.findViewById(R.id.results);
		ImageView icon = convertView.findViewById(R.id.item_icon);
		if (survey.isDone()) {
			// Shows correct answers over total, e.g. 3 of 5 gives "3/5".
			results.setText(survey.getCorrectQuestions() + "/" + survey.getTotalQuestions());
			results.setBackgroundResource(R.drawable.opentach_main_list_decorated_ball);
			icon.setImageResource(R.drawable.ic_check24);
		}
		else {
			// Recycled rows may still carry a finished survey's score, ball and check, so all are
			// cleared.
			results.setText(null);
			results.setBackgroundResource(0);
			icon.setImageDrawable(null);
		}
		return convertView;
	}
}
