/*
 * Customizes the client card screen: it loads its own layout, lists the client's contracts with
 * their debts as stacked rows separated by dividers, and shows the client's e-mail addresses one
 * per line. The base class decides when setContent, fillContractsTable and onCreate run. onCreate
 * looks up the e-mail view only after super.onCreate, so the layout and client must already be set
 * up by then.
 */
package ru.belrorex.dbwidgets;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.divider.MaterialDivider;

import java.util.ArrayList;
import java.util.List;

import android.util.Pair;

import ru.drarilix.catalog.huawei.R;

public class ClientActivity extends ru.pelsatro.dbwidgets.ClientActivity {
	
	@Override
	public final void setContent()
	{
		setContentView(R.layout.client_55);
	}
	
	@Override
	public final void fillContractsTable()
	{
		LayoutInflater inflater = getLayoutInflater();
		TableLayout parentTable = findViewById(R.id.tableContracts);
		LinearLayout row = null;
		
		// Contracts are read in Sort order and copied into a list before any view is built, so the
		// cursor is closed early and the loop knows which row is last.
		Cursor cursor = contextDrariLix.db.rawQuery("SELECT DESCR, Debt FROM Contracts WHERE Client=? Order By Sort", new String[] { client.Id });
		List<Pair<String, String>> list = new ArrayList<>();
		while (cursor.moveToNext())
		{
			list.add(new Pair<>(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		for(int i=0; i< list.size(); i++)
		{
			Pair<String, String> pair = list.get(i);
			row = (LinearLayout)inflater.inflate(R.layout.doc_sum_vert_54, null);
			TextView textViewDescription = row.findViewById(R.id.textDoc);
			textViewDescription.setText(Html.fromHtml(pair.first));
			TextView textViewSum = row.findViewById(R.id.textSum);
			textViewSum.setText(Html.fromHtml(pair.second));
			parentTable.addView(row);
			// Dividers go only between rows: with three contracts, dividers follow rows 0 and 1
			// but not row 2, and no contracts leaves the table empty.
			if (i < list.size() - 1) {
				MaterialDivider materialDivider = new MaterialDivider(this, null);
				parentTable.addView(materialDivider);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView tv = findViewById(R.id.textEmail);
		tv.setText(client.getInternalProps().getEmail().replace(",", "\n").replace(" ", ""));
	}

}
