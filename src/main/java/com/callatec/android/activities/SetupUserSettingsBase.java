/*
 * Shows a settings form for user, password and company, and stores the result through a preference
 * store. populateForm sizes the window, fills the fields from the stored settings and puts the
 * saved company into the spinner as its only entry. onGetCompanies asks the server for the user's
 * companies on a background task and replaces the spinner's entries. onOk saves the current field
 * values and the selected company, then finishes. A subclass must assign the three view fields and
 * settingsStore before populateForm is called, because populateForm dereferences all four.
 */
package com.callatec.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatec.PreferenceStore;
import com.callatec.tacho.DefaultServerApiClient;
import com.callatec.dto.Company;
import com.callatec.dto.UserSettings;
import com.callatec.log.LogManager;
import com.callatec.res.StringResourceIds;
import com.callatec.util.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetupUserSettingsBase extends Activity {
   protected EditText userField;
   protected EditText passwordField;
   protected Spinner companiesSpinner;
   protected PreferenceStore settingsStore;

   void populateForm() {
      DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
      int width = displayMetrics.widthPixels;
      // The window takes 90% of the screen width, e.g. 1080 px wide gives 972 px; the -2 height is
      // WRAP_CONTENT.
      double percentWidth = (double)width * 0.9D;
      this.getWindow().setLayout((int)percentWidth, -2);
      SetupUserSettingsBase.CompanyAdapter companiesAdapter = new SetupUserSettingsBase.CompanyAdapter();
      this.companiesSpinner.setAdapter(companiesAdapter);
      UserSettings userSettings = this.settingsStore.getUserSettings();
      this.userField.setText(userSettings.getUser());
      this.passwordField.setText(userSettings.getPassword());
      // Until companies are fetched, the spinner holds just the stored company, so onOk can save
      // it unchanged.
      companiesAdapter.setCompanies(Arrays.asList(userSettings.getCompany()));
   }

   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Touches outside the dialog-sized window do not finish the activity.
      this.setFinishOnTouchOutside(false);
   }

   public void onGetCompanies(View view) {
      (new AsyncTask<Void, Void, List<Company>>() {
         ProgressDialog progressDialog;
         // Set by doInBackground and read by onPostExecute on the UI thread; null means the
         // request succeeded.
         Throwable error;

         protected List<Company> doInBackground(Void... voids) {
            this.error = null;

            List<Company> companies;
            try {
               companies = DefaultServerApiClient.getInstance(SetupUserSettingsBase.this).getUserCompanies(SetupUserSettingsBase.this.userField.getText().toString(), SetupUserSettingsBase.this.passwordField.getText().toString());
            } catch (Exception e) {
               this.error = e;
               return null;
            }

            return companies;
         }

         protected void onPostExecute(List<Company> companies) {
            // The progress dialog is dismissed before branching, so it closes on both success and
            // failure.
            this.progressDialog.dismiss();
            if (this.error != null) {
               LogManager.getLogger().logException(this.error);
               // On failure the spinner keeps whatever list it held before.
               DialogHelper.showMessage(StringResourceIds.E_GETTING_COMPANIES, SetupUserSettingsBase.this, false);
            } else {
               ((SetupUserSettingsBase.CompanyAdapter)SetupUserSettingsBase.this.companiesSpinner.getAdapter()).setCompanies(companies);
            }

         }

         protected void onPreExecute() {
            super.onPreExecute();
            SetupUserSettingsBase activity = SetupUserSettingsBase.this;
            int titleId = StringResourceIds.queryingwait;
            int messageId = StringResourceIds.queryingwait;
            // Title and message use the same string id.
            this.progressDialog = DialogHelper.createProgressDialog(activity, titleId, messageId, 1, false, false, false);
            this.progressDialog.show();
         }
      }).execute(new Void[0]);
   }

   public void onOk(View view) {
      // getSelectedItem returns the Company at the spinner's current position, so the saved
      // company comes from whichever list the adapter last received.
      UserSettings userSettings = new UserSettings(this.userField.getText().toString(), this.passwordField.getText().toString(), (Company)this.companiesSpinner.getSelectedItem());
      this.settingsStore.saveUserSettings(userSettings);
      this.finish();
   }

   /**
    * Adapter behind the companies spinner; each row is a TextView showing Company.getName, using
    * the platform simple spinner layouts for the closed and dropdown views.
    */
   public class CompanyAdapter extends BaseAdapter {
      private List<Company> companies = new ArrayList();

      public CompanyAdapter() {
      }

      private View createView(int position, View convertView, ViewGroup parent, int resource) {
         LayoutInflater inflater = (LayoutInflater)SetupUserSettingsBase.this.getSystemService("layout_inflater");
         // A recycled convertView is reused; otherwise a new row is inflated, relying on the
         // platform layout's root being a TextView.
         TextView textView = convertView == null ? (TextView)inflater.inflate(resource, parent, false) : (TextView)convertView;
         Company company = (Company)this.getItem(position);
         textView.setText(company.getName());
         return textView;
      }

      public void setCompanies(List<Company> companies) {
         // The given list is kept by reference, not copied; notifyDataSetChanged makes the spinner
         // redraw with it.
         this.companies = companies;
         this.notifyDataSetChanged();
      }

      public int getCount() {
         return this.companies.size();
      }

      public View getDropDownView(int position, View convertView, ViewGroup parent) {
         return this.createView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
      }

      public Object getItem(int position) {
         return this.companies.get(position);
      }

      public long getItemId(int position) {
         // The id is the cif's hashCode, or 0 when cif is null, so companies with equal cifs share
         // an id.
         return (long)(((Company)this.companies.get(position)).getCif() == null ? 0 : ((Company)this.companies.get(position)).getCif().hashCode());
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         return this.createView(position, convertView, parent, android.R.layout.simple_spinner_item);
      }
   }
}
