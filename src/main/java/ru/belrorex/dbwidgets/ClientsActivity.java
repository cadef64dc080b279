/*
 * Sends the client list's add and open actions to this package's screens: adding opens
 * NewClientActivity with action New, and opening starts ClientActivity with the chosen client's id
 * as the ClientId extra.
 */
package ru.belrorex.dbwidgets;

import android.content.Intent;

import ru.belrorex.documents.NewClientActivity;

public final class ClientsActivity extends ru.pelsatro.dbwidgets.ClientsActivity
{
	@Override
	public final void onAddNewClick() {
		indexFirstVisibleLine = 0;
		Intent intent = new Intent();
		intent.setClass(this, NewClientActivity.class);
		intent.setAction("New");
		startActivity(intent);
	}

	@Override
	public final void onOpenClick(ClientInfo info) {
		Intent intent = new Intent();
		intent.setClass(this, ClientActivity.class);
		intent.putExtra("ClientId", info.id);
		startActivity(intent);
	}
}
