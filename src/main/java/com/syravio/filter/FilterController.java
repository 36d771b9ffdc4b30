/*
 * Builds the filter sheet from the host's options: a check box for each status option and a radio
 * button for each date option. Each starts checked when the filter map already lists its option.
 * Check box changes add or remove their option in the "status" list, and a checked radio button
 * replaces the "date" list with its own option. The sheet must be hosted by TopupReceiveList,
 * since onCreateView casts its activity to that class.
 */
package com.syravio.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.collection.ArrayMap;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.syravio.R;
import com.syravio.TopupReceiveList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The filter sheet: any number of the activity's status options and one of its date options.
 * The picks are kept in the activity's filter map under "status" and "date"; Apply hands the map
 * to the activity.
 */
public class FilterController extends AAH_FabulousFragment {

    public static FilterController newInstance() {
        return new FilterController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TopupReceiveList activity = (TopupReceiveList) getActivity();
        final ArrayMap<String, List<String>> filterMap = activity.getFilterMap();
        View view = inflater.inflate(R.layout.filter_sheet, container, false);

        LinearLayout statusGroup = view.findViewById(R.id.filter_status);
        for (final String option : activity.getStatusOptions()) {
            CheckBox box = new CheckBox(activity);
            box.setText(option);
            List<String> picked = filterMap.get("status");
            // The saved state is set before the listener is attached, so restoring it writes
            // nothing back to the map.
            box.setChecked(picked != null && picked.contains(option));
            box.setOnCheckedChangeListener((button, checked) -> {
                List<String> statuses = filterMap.get("status");
                if (statuses == null) {
                    statuses = new ArrayList<>();
                    filterMap.put("status", statuses);
                }
                // Removing first keeps each option in the list at most once, whatever order the
                // changes come in.
                statuses.remove(option);
                if (checked) {
                    statuses.add(option);
                }
                // An empty list is dropped, so a missing "status" key means no status is picked.
                if (statuses.isEmpty()) {
                    filterMap.remove("status");
                }
            });
            statusGroup.addView(box);
        }

        RadioGroup dateGroup = view.findViewById(R.id.filter_date);
        for (final String option : activity.getDateOptions()) {
            RadioButton radio = new RadioButton(activity);
            radio.setText(option);
            dateGroup.addView(radio);
            List<String> picked = filterMap.get("date");
            radio.setChecked(picked != null && picked.contains(option));
            radio.setOnCheckedChangeListener((button, checked) -> {
                // Only the newly checked button acts; the button it unchecks fires with false and
                // is ignored. So once set, "date" holds exactly one option, and this sheet never
                // removes it.
                if (checked) {
                    // Wrapped in an ArrayList so the stored list stays mutable, unlike
                    // singletonList.
                    filterMap.put("date", new ArrayList<>(Collections.singletonList(option)));
                }
            });
        }

        view.findViewById(R.id.filter_apply).setOnClickListener(v -> closeFilter(filterMap));
        return view;
    }
}
