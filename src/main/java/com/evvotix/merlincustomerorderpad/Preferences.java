/*
 * Settings screen built from R.xml.preferences, with its profile list filled from the local
 * Database. On create it resets a stored depot of "CCBS" to "01". It also attaches a listener to
 * current_profile that records the chosen profile in the database and shows its name, then fills
 * the list. onResume fills the list again so profiles edited elsewhere appear. The about_version
 * entry shows the package version code and name.
 */
package com.evvotix.merlincustomerorderpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class Preferences extends PreferenceFragment {
	private Database db;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		db = new Database(context);
		addPreferencesFromResource(R.xml.preferences);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// "01" is also the default when no depot has been stored.
		String depot = prefs.getString("merlin_depot", "01");

		if (depot.equals("CCBS")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("merlin_depot", "01");
			// commit writes synchronously, so the reset value is in place before the screen is
			// shown.
			editor.commit();
		}

		Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference,
					Object newValue) {

				// newValue is the selected entry value, one of the id strings from
				// profileSelectIDs, so it parses as an integer.
				Cursor c = db.profileFind(Integer.valueOf(newValue.toString()));
				db.settingsSetProfile(Integer.valueOf(newValue.toString()));

				// Column 0 of the profile cursor is the name; returning true lets the preference
				// store the new id.
				preference.setSummary(c.getString(0));
				c.close();

				return true;
			}
		};

		Preference profile = findPreference("current_profile");
		profile.setOnPreferenceChangeListener(listener);

		loadValues();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Paints the fragment's view white rather than leaving it transparent over the activity.
		v.setBackgroundColor(getResources().getColor(android.R.color.white));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		loadValues();
	}

	private void loadValues() {
		ListPreference list = (ListPreference) findPreference("current_profile");

		List<String> nameList = db.profileSelectList();
		List<String> idList = db.profileSelectIDs();

		// Names and ids come from two separate queries and are paired by position, so both must
		// return profiles in the same order and count.
		list.setEntries(nameList.toArray(new CharSequence[nameList.size()]));
		list.setEntryValues(idList.toArray(new CharSequence[idList.size()]));

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// The chosen profile id is stored as a string; "0" is used when none has been chosen yet.
		int profileID = Integer.valueOf(prefs.getString("current_profile", "0"));
		list.setSummary(db.getProfileName(profileID));

		Preference version_number = findPreference("about_version");
		if (version_number != null) {
			version_number.setSummary(String.valueOf(getVersionCode()) + " - "
					+ getVersionName());
		}
	}

	/**
	 * Returns 0 when the package info cannot be found; getVersionName returns "" in the same case.
	 */
	public int getVersionCode() {
		int v = 0;
		try {
			v = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// No version number
		}
		return v;
	}

	public String getVersionName() {
		String v = "";
		try {
			v = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// No version string
		}
		return v;
	}
}
