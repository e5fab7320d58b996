/*
 * Shows a survey's questions in a ViewPager. loadQuestions takes the question list, survey id and
 * DNI from the intent extras and hands them, together with restService and the fragment manager,
 * to a QuestionPagerAdapter. restService must already be set when that runs. The options menu only
 * restyles the action bar.
 */
package com.callatec.opentach.activities.surveys;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.callatec.R;
import com.callatec.x.rest.ServiceClient;
import com.callatec.opentach.activities.surveys.beans.QuestionList;
import com.callatec.opentach.activities.surveys.beans.Survey;

public class SurveyPagerActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

    private FragmentPagerAdapter pagerAdapter;

    protected ServiceClient restService;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		Survey selectedValue = (Survey) parent.getItemAtPosition(position);
	}
	
	// Called once the content view is set, reads the survey from the intent extras
	protected void loadQuestions() {
		// These extras are the ones TaskShowSurvey puts on the intent. A missing "questions" extra
		// makes the getQuestions call below throw a NullPointerException.
		QuestionList questionList = (QuestionList) getIntent().getSerializableExtra("questions");
		String idSurvey = (String) getIntent().getSerializableExtra("idSurvey");
		String dni = (String) getIntent().getSerializableExtra("dni");
		((ViewPager) findViewById(R.id.vpPager)).setAdapter(this.pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), this, restService , dni,idSurvey, questionList.getQuestions()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the menu. The action bar gets the R.color.primary_gradient_top
		// drawable as background and hides the logo and home icon.
		this.getActionBar().setBackgroundDrawable(
				this.getResources().getDrawable(R.color.primary_gradient_top));
		
		 this.getActionBar().setDisplayUseLogoEnabled(false);
		 this.getActionBar().setDisplayShowHomeEnabled(false);
		return true;
	}

}
