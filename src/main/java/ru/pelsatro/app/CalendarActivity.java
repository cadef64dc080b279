/*
 * Shows a date picker above a read-only task list, and moves the list to each date the user
 * selects.
 */
package ru.pelsatro.app;

import android.os.Bundle;

import java.util.Date;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.pelsatro.dbwidgets.DateWidget;
import ru.pelsatro.dbwidgets.TaskListWidget;
import ru.drarilix.common.widgets.OnSelectedListener;
import android.view.View;

public class CalendarActivity extends DrariLixMaterialActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calendar);
		DateWidget widgetDate = findViewById(R.id.widgetDate);
		// The picker starts at the current moment; the listener then passes each selected date to
		// the task list through setCurrentTime.
		widgetDate.set(new Date());
		widgetDate.setOnSelectedListener(new OnSelectedListener() {
			@Override
			public void onSelected(final View widget) {
				final Date date = ((DateWidget) widget).get();
				TaskListWidget widgetTasks = findViewById(R.id.widgetTasks);
				widgetTasks.setCurrentTime(date);
			}
		});
		TaskListWidget widgetTasks = findViewById(R.id.widgetTasks);
		// The list cannot be edited here, and it falls back to the layout's standard empty view
		// when it has no rows.
		widgetTasks.setReadOnly(true);
		widgetTasks.setEmptyView(findViewById(android.R.id.empty));
		this.setTitle(this.getString(R.string.calendar));
	}

}
