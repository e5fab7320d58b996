/*
 * Main download screen: a two-page pager with a checkable toggle for each page, a date range and a
 * count of pending files. initViews sets the default range, wires the pager and toggles, and hooks
 * the upload queue to the count view. onDoDownload reads the checked row on the current page and
 * starts the matching download task. Date pickers report back through DatePickedHandler, which
 * writes the new date into row 1 of the first page and re-selects that row. Fields such as app,
 * preferences and uploadQueue come from the parent and must be injected by the generated subclass
 * before initViews.
 */
package com.callatec.opentach.activities;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.acs.smartcard.Reader;
import com.callatec.CardFileDownloadTask;
import com.callatec.CardFileLoggedDownloadTask;
import com.callatec.DatePickerFragment;
import com.callatec.DownloadType;
import com.callatec.MenuController;
import com.callatec.R;
import com.callatec.ResultListenerActivity;
import com.callatec.ServiceFileDownloadTask;
import com.callatec.TextViewUpdater;
import com.callatec.android.component.CheckableLinearLayout;
import com.callatec.log.LogManager;
import com.callatec.util.DialogHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TachoDownloadActivity extends ResultListenerActivity implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private MainPagerAdapter pagerAdapter;
	/**
	 * Both dates start as a one-month range in initViews and change only through setStartDate and
	 * setEndDate.
	 */
	private Date startDate;

	private Date endDate;

	public void initViews() {		
		Calendar calendar = Calendar.getInstance();
		// End is the current moment and start is one calendar month earlier; Calendar clamps the
		// day, so day 31 becomes the last day of a shorter previous month.
		endDate = calendar.getTime();
		// one month back
		calendar.add(Calendar.MONTH,-1);
		startDate = calendar.getTime();
		
		pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());     
	    
		pager = (ViewPager)this.findViewById(R.id.pager);
	    pager.setAdapter(pagerAdapter);
	    pager.addOnPageChangeListener(this);
	    CheckableLinearLayout tachoDownloadCheckable = (CheckableLinearLayout) this.findViewById(R.id.tachoDownloadCheckable);
	    tachoDownloadCheckable.setChecked(true);
	    TextView pendingFilesCount = (TextView) this.findViewById(R.id.pendingFilesCount);
	    // Shows the count once now; the listener below is built from the same view id and
	    // repository.
	    pendingFilesCount.setText(""+fileRepository.countFiles());
	    // Detached again in onDestroy.
	    uploadQueue.setListener(new TextViewUpdater(this, R.id.pendingFilesCount, fileRepository));
	    
		// Forces the overflow menu in the action bar on devices with a menu key
		try {
		     // Same overflow-menu reflection as the list screen; any error leaves the default.
		     ViewConfiguration config = ViewConfiguration.get(this);
		     @SuppressWarnings("JavaReflectionMemberAccess")
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		     if(menuKeyField != null) {
		         menuKeyField.setAccessible(true);
		         menuKeyField.setBoolean(config, false);
		     }
		 } catch (Exception ex) {
		     // Ignore
		 }
	}

	/**
	 * Returns the on-screen row view for position when it is visible, else a fresh unattached view
	 * from the adapter. Example: first visible 3 and 4 children cover positions 3 to 6, so
	 * position 5 gives child 2, while position 1 is built anew and edits to it are not shown.
	 */
	public View getListItemView(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

	/**
	 * Posted to the calling thread's message loop, so the selection runs after the current work
	 * finishes.
	 */
	public void selectItem(final ListView listView, final View view, final int position) {
		
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				listView.requestFocusFromTouch();
	            listView.setSelection(position);
	            listView.setItemChecked(position, true);
				// Si el item ya esta chequeado, el setItemChecked no lo vuelve a invocar al listener por lo que
	            // forzamos la invocacion.
				listView.setSelection(position);
				listView.performItemClick(view, position,listView.getAdapter().getItemId(position));
				
	            listView.refreshDrawableState();
	            
			}
		});
		 
        
	}
	
	/**
	 * Stores the date, writes it into the dateend text of row 1 on the first page, and selects
	 * that row; the first page's fragment must already have its view.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
		View view = pagerAdapter.getItem(0).getView();
		ListView listView = (ListView) view.findViewById(R.id.listView);
        View listItemView = getListItemView(1,listView);
        TextView textViewDateEnd = (TextView)listItemView.findViewById(R.id.dateend);
        textViewDateEnd.setText(MainDatesAdapter.dateFormat.format(this.getEndDate()));
        
        selectItem(listView, listItemView, 1);
	}
	
	/**
	 * Mirror of setEndDate for the datestart text of the same row.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		
		View view = pagerAdapter.getItem(0).getView();
		ListView listView = (ListView) view.findViewById(R.id.listView);
        View listItemView = getListItemView(1,listView);
        TextView textViewDateEnd = (TextView)listItemView.findViewById(R.id.datestart);
        textViewDateEnd.setText(MainDatesAdapter.dateFormat.format(this.getStartDate()));
        selectItem(listView, listItemView, 1);

	}
	
	public Date getEndDate() {
		return endDate;
	}
	
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
		// Each option pairs a menu id with its visibility; only the log entry depends on a
		// setting.
		menuController.setMenuOptions(Arrays.asList(new MenuController.MenuOption(R.id.menu_display_id,true),
				new MenuController.MenuOption(R.id.menu_remove_no_uploaded_files,true),
				new MenuController.MenuOption(R.id.menu_send_log,app.isMailDebugEnabled()),
				new MenuController.MenuOption(R.id.menu_setup_filename,false),
				new MenuController.MenuOption(R.id.menu_setup_send_mode,false),
				new MenuController.MenuOption(R.id.menu_setup_tacho_connector_type,true),
				new MenuController.MenuOption(R.id.menu_setup_local_remote_mode,false),
				new MenuController.MenuOption(R.id.menu_setup_user_settings,true),
				new MenuController.MenuOption(R.id.menu_setup_report_mail,false),
				new MenuController.MenuOption(R.id.menu_setup_vuparts,true),
				new MenuController.MenuOption(R.id.menu_upload_local_tgd_file,true)));

		menuController.createMenu(menu,this.getMenuInflater(),this);
		
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primary_gradient_top));
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
	    
		return true;
	}

	@Override
	protected void onDestroy() {
		
		// Detaches the listener set in initViews before the activity goes away.
		uploadQueue.setListener(null);

		super.onDestroy();
	}

	public void onDoDownload(View view) {
		LogManager.getLogger().log("INFO", "onDoDownload "+app.getAppVersion());
		// The list is read from the page currently shown, so the download kind depends on which
		// page is visible.
		View v = pagerAdapter.getItem(pager.getCurrentItem()).getView();
		ListView listView = (ListView) v.findViewById(R.id.listView);
        int position = listView.getCheckedItemPosition();
        // getCheckedItemPosition gives a negative value when nothing is checked.
        if (position < 0) {
        	DialogHelper.showMessage(R.string.no_selection, this, false);
        } else {
        	DownloadType.DownloadKind downloadKind = ((DownloadType) listView.getItemAtPosition(position)).getKind();
        	
        	// Origin comes from the stored settings.
        	ServiceFileDownloadTask.Origin origin = preferences.getLocalRemoteMode();
        	
    		switch(downloadKind) {
    		
				case FULL:
				case FROM_LAST_DOWNLOAD:
				case DRIVER_CARD:
					// These kinds need no range, so both dates are passed as null.
					new ServiceFileDownloadTask(app, preferences, fileSender, this, downloadKind,origin,null,null).execute();
					break;
				case BETWEEN_TWO_DATES:
					// The range is sent only when both ends are set.
					if (getStartDate()!=null && getEndDate()!=null) {
						new ServiceFileDownloadTask(app, preferences, fileSender, this, downloadKind,origin,getStartDate(),getEndDate()).execute();
					} else {
						DialogHelper.showMessage(R.string.no_dates, this, false);
					}
					break;
				case DRIVER_CARD_FROM_READER:
					LogManager.getLogger().log("INFO", "onDoDownload reader"+app.getAppVersion());
					// Each attached USB device is tested with the Reader; the first supported one
					// starts the card task and the method returns.
					final UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
				    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
				    for (UsbDevice d : deviceList.values()) {
				    	Reader x  = new Reader(usbManager);
				    	if (x.isSupported(d)){
				    		new CardFileDownloadTask(this, app, extractionFlag, fileSender).execute();
							return;
				    	}
				    }
					// Reached when no device is supported, including an empty device list; falls
					// back to the logged card task.
					LogManager.getLogger().log("INFO", "couldn't extract ACS trying alcor");
				    new CardFileLoggedDownloadTask(this,app,extractionFlag,fileSender).execute();
				    break;
				default:
					break;
			}
        }
	
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handleIt = menuController.handleMenuItem(item, this);
		
		if (!handleIt){
			return super.onOptionsItemSelected(item);
		} else {
			return handleIt ;
		}
		
	}
	
	public void onShowDatePickerEndDialog(View v) {
		// Opens the picker at the current end date; the handler built with true routes the pick to
		// setEndDate.
		DatePickerFragment newFragment = new DatePickerFragment(new DatePickedHandler(this,true),this.endDate);
	    newFragment.show(this.getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the toggles in step with swipes: page 0 checks the tacho toggle, page 1 the
		// elector toggle.
		CheckableLinearLayout tachoDownloadCheckable = (CheckableLinearLayout) findViewById(R.id.tachoDownloadCheckable);
		CheckableLinearLayout electorDownloadCheckable = (CheckableLinearLayout) findViewById(R.id.electorDownloadCheckable);
	
		tachoDownloadCheckable.setChecked(position == 0);
		electorDownloadCheckable.setChecked(position == 1);
	}

	public void onShowDatePickerStartDialog(View v) {
		// Opens the picker at the current start date; the handler built with false routes the pick
		// to setStartDate.
		DatePickerFragment newFragment = new DatePickerFragment(new DatePickedHandler(this,false),this.startDate);
	    newFragment.show(this.getSupportFragmentManager(), "datePicker");
	}
	
	/**
	 * Reverse direction: the clicked toggle is checked and picks the page, and any view other than
	 * the tacho toggle gives page 1.
	 */
	public void onTachoELectorDownloadClicked(View view) {
		CheckableLinearLayout tachoDownloadCheckable = (CheckableLinearLayout) findViewById(R.id.tachoDownloadCheckable);
		tachoDownloadCheckable.setChecked(view == tachoDownloadCheckable);
		CheckableLinearLayout electorDownloadCheckable = (CheckableLinearLayout) findViewById(R.id.electorDownloadCheckable);
		electorDownloadCheckable.setChecked(view == electorDownloadCheckable);
		pager.setCurrentItem(view == tachoDownloadCheckable? 0 : 1);
	}

	
	
}
