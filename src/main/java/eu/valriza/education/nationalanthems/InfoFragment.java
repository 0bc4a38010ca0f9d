/*
 * Builds the about screen. bindInfo fills the R.string.ai_info_header format with the app name,
 * version, build and Android release, turns its '#' markers into line breaks, and appends the
 * lines of the description string array. It then wires five FrameLayout buttons, each acting
 * through AppUtils: a version-check link built from a base URL and the app id, app rating, the
 * company site, a list of more apps, and an email to the address in R.string.tf_email.
 */
package eu.valriza.education.nationalanthems;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.AppUtils;

/**
 * Shows information about the application.
 */
public class InfoFragment extends Fragment {

        public InfoFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                View rootView = inflater.inflate(R.layout.fragment_info, container, false);
                bindInfo(rootView, savedInstanceState);
                return rootView;
        }

        /**
         * All the work sits inside one try, so an exception at any step stops binding and leaves
         * the text and any later buttons as they were inflated.
         */
        protected void bindInfo(View rootView, Bundle savedInstanceState) {
                try {
		        String app_name = getResources().getString(R.string.d_app_name_demo);
		        String app_version = AppUtils.getAppInfo(getActivity(), 1);
		        String app_build = AppUtils.getAppInfo (getActivity(), 2); 
		        String app_etc = AppUtils.getAppInfo (getActivity(), 3); 
		        String app_date = "2023-09-14";
		                String android_name = AppUtils.getAndroidVersionName(Build.VERSION.SDK_INT);
                        String android_release = Build.VERSION.RELEASE;                        
		        String app_android = "";
		        // The build becomes "build (extra)" and the Android text "release (version name)".
		        // app_used stays empty but still fills the sixth format argument.
		        app_build = app_build + " (" + app_etc + ")";
		        app_android = android_release + " (" + android_name + ")";
		        String app_used = "";
		        String app_info = String.format (getResources().getString(R.string.ai_info_header), 
                                                app_name, app_version, app_build, app_date, app_android, app_used);
                        // Rejoins the pieces with a line separator between them and none after the
                        // last, so "A#B#C" becomes A, B and C on three lines. A trailing '#' adds
                        // nothing, because split drops trailing empty strings.
                        String[] ha = app_info.split("#");
                        app_info = "";
                        if (ha.length > 0) {
                                for (int i=0; i<ha.length; i++) {
                                        app_info = (i < ha.length-1) ? 
					           app_info + ha[i] + System.getProperty("line.separator") : app_info + ha[i];
                                }    
                        }
                        String[] description = getResources().getStringArray(R.array.array_application_description);
                        String desc = "";
                        if (description.length > 0) {
                                // Unlike the header, every description line, including the last,
                                // is followed by a separator.
                                for (int i=0; i<description.length; i++) {
                                        desc = desc + description[i] + System.getProperty("line.separator");
                                }
                        }
	                TextView tv = (TextView) rootView.findViewById(R.id.amfi_tv_data);
	                // The two separators leave one blank line between the header block and the
	                // description.
	                tv.setText(app_info + System.getProperty("line.separator") + System.getProperty("line.separator") + desc);
                        FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.amfi_fl_check_version);
		                fl.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
				                String base_url = getActivity().getResources().getString(R.string.tf_www_play_google_com);
				                String appId = AppUtils.getAppIdentifier(getActivity(), false);
				                // The app id is appended directly to the base string, so that
				                // resource must end where the id belongs.
				                String referral_url = base_url + appId;
				                AppUtils.openUrl(getActivity(), referral_url);
			                }
		        
	                });
	                fl = (FrameLayout) rootView.findViewById(R.id.amfi_fl_rate);
		                fl.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
				                // Uses the same app id as the version-check link.
				                String appId = AppUtils.getAppIdentifier(getActivity(), false);
				                AppUtils.rateApp(getActivity(), appId);	        
			                }
		        
	                });
	                fl = (FrameLayout) rootView.findViewById(R.id.amfi_fl_our_www);
		                fl.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
                                                String company_web = getResources().getString(R.string.tf_www_company_full);
			                        AppUtils.openUrl(getActivity(), company_web);	        
			                }
		        
	                });
	                fl = (FrameLayout) rootView.findViewById(R.id.amfi_fl_our_more);
		                fl.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
			                        AppUtils.openMoreApps(getActivity());	
			                }
		        
	                });
	                fl = (FrameLayout) rootView.findViewById(R.id.amfi_fl_send_email);
		                fl.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
                                                String address = getResources().getString(R.string.tf_email);
				                String appId = AppUtils.getAppIdentifier(getActivity(), false);
				                // The device id is always sent as an empty string.
				                String deviceID = "";
                                                AppUtils.sendEmail(getActivity(), address, appId, deviceID);
			                }
		        
	                });
                } catch (Exception e) {
                }                
        
        }
   
}
