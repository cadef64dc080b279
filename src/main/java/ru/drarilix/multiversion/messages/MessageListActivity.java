package ru.drarilix.multiversion.messages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration;

public class MessageListActivity extends DrariLixMaterialActivity {
    public RecyclerView listMessages;
    public boolean dontCloseUnreaded = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_54);

        listMessages = findViewById(R.id.listMessages);
        listMessages.setLayoutManager(new LinearLayoutManager(this));

        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(Log.dpToPixels(this, 4));
        listMessages.addItemDecoration(itemDecoration);

        Intent intent = getIntent();
        // Проверяем исходную активность
        if (intent.getAction() != null)
            dontCloseUnreaded = intent.getAction().equals("DontCloseUnreaded");
        setTitle(getString(R.string.messages));
    }

    @Override
    public final void onResume() {
        List<MessageItemAdapter.MessageItem> messages = new ArrayList<>();

        String sql = "SELECT Messages.ID, Messages.TableID, CASE WHEN Messages.TableID=1 THEN Clients.DESCR " +
                "  WHEN Messages.TableID=4 THEN Goods.DESCR " +
                "  WHEN Messages.TableID=6 THEN Agents.DESCR " +
                "  ELSE '' END, Messages.Body, Messages.Status\n" +
                "FROM Messages\n" +
                "  LEFT OUTER JOIN Goods ON (Goods.ID=Messages.ObjectID)\n" +
                "  LEFT OUTER JOIN Clients ON (Clients.ID=Messages.ObjectID)\n" +
                "  LEFT OUTER JOIN Agents ON (Agents.ID=Messages.ObjectID)\n" +
                "ORDER BY Messages.TableID DESC";

        Cursor cr = Globals.CurrentDatabase.Database.rawQuery(sql, null);

        while(cr.moveToNext()){
            MessageItemAdapter.MessageTypes messageType = MessageItemAdapter.MessageTypes.fromInt(cr.getInt(1));
            if (messageType == null)
                continue;

            String name = cr.getString(2);
            if (name==null)
                name="";
            String id = cr.getString(0);
            String body = cr.getString(3).replaceAll("\u000b", "\n");
            MessageItemAdapter.MessageStatuses messageStatus = MessageItemAdapter.MessageStatuses.fromInt(cr.getInt(4));

            messages.add(new MessageItemAdapter.MessageItem(messageType, messageStatus, id, name, body));
        }
        cr.close();

        MessageItemAdapter.OnMessageItemListener onClickListener = id -> {
            Intent intent = new Intent(this, MessageItemActivity.class);
            intent.putExtra("ID", id);

            startActivity(intent);
        };
        MessageItemAdapter adapter = new MessageItemAdapter(messages, R.layout.message_list_item_54, onClickListener);

        LinearLayoutManager layoutManager = (LinearLayoutManager) listMessages.getLayoutManager();
        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

        listMessages.setAdapter(adapter);
        listMessages.scrollToPosition(pos);

        // Удаляем уведомление из шторки
        NotificationManager notificationManager = (NotificationManager) Globals.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(0);

        super.onResume();
    }

    @Override
    public final void finish() {
        if (dontCloseUnreaded){
            String sql = "SELECT ID FROM Messages WHERE TableID=6 AND Status=2";
            SQLiteDatabase db = Globals.CurrentDatabase.Database;
            Cursor cr = db.rawQuery(sql, null);

            if (cr.moveToNext()){
                cr.close();

                AlertDialog.Builder builder = null;
                MaterialAlertDialogBuilder materialBuilder = null;
                TypedValue typedValue = new TypedValue();
                if ( getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true) ) {
                    materialBuilder = new MaterialAlertDialogBuilder(this);
                } else {
                    builder = new AlertDialog.Builder(this);
                }

                if (materialBuilder != null){
                    materialBuilder.setMessage(R.string.msgMessagesNotReaded);
                } else if (builder != null){
                    builder.setMessage(R.string.msgMessagesNotReaded);
                }

                if (materialBuilder != null){
                    materialBuilder.setPositiveButton(R.string.ok, null);
                } else if (builder != null){
                    builder.setPositiveButton(R.string.ok, null);
                }

                Dialog BillTypeDialog = null;
                if (materialBuilder != null){
                    BillTypeDialog = materialBuilder.create();
                    BillTypeDialog.show();
                }

                if (BillTypeDialog == null){
                    BillTypeDialog = builder.show();
                }
                return;
            }
            cr.close();
        }
        super.finish();
    }
}
