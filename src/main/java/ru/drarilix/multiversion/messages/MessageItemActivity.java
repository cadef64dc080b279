package ru.drarilix.multiversion.messages;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;

public class MessageItemActivity extends DrariLixMaterialActivity {
    public String id = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_item_54);

        id = getIntent().getStringExtra("ID");

        Button completedButton = findViewById(R.id.buttonCompleted);
        completedButton.setOnClickListener(onCompletedClick);

        // Отмечаем сообщение как прочитанное
        Globals.CurrentDatabase.Database.execSQL("UPDATE Messages SET Status=3 WHERE ID=?", new Object[]{String.valueOf(id)});

        update();
    }

    public final View.OnClickListener onCompletedClick = v -> {
        finish();
    };

    public final void update(){
        String sql = "SELECT Messages.TableID, CASE WHEN Messages.TableID=1 THEN Clients.DESCR " +
                "  WHEN Messages.TableID=4 THEN Goods.DESCR " +
                "  WHEN Messages.TableID=6 THEN Agents.DESCR " +
                "  ELSE '' END, Messages.Body, Messages.Status, Messages.Author\n" +
                "FROM Messages\n" +
                "  LEFT OUTER JOIN Goods ON (Goods.ID=Messages.ObjectID)\n" +
                "  LEFT OUTER JOIN Clients ON (Clients.ID=Messages.ObjectID)\n" +
                "  LEFT OUTER JOIN Agents ON (Agents.ID=Messages.ObjectID)\n" +
                "WHERE Messages.ID=?";

        Cursor cr = Globals.CurrentDatabase.Database.rawQuery(sql, new String[]{String.valueOf(id)});

        if (cr.moveToNext()) {
            ImageView imageMessageObjectType = findViewById(R.id.imageMessageObjectType);

            switch (    MessageItemAdapter.MessageTypes.fromInt(cr.getInt(0)) ){
                case MESSAGE_TO_GOOD: imageMessageObjectType.setImageResource(R.drawable.goods);
                    break;
                case MESSAGE_TO_CLIENT: imageMessageObjectType.setImageResource(R.drawable.clients);
                    break;
                case MESSAGE_TO_AGENT: imageMessageObjectType.setImageResource(R.drawable.agent);
                    break;
                default: imageMessageObjectType.setImageResource(R.drawable.mobic);
            }
            TextView textMessageObject = findViewById(R.id.textMessageObject);
            textMessageObject.setText(cr.getString(1));

            ImageView imageMessageStatus = findViewById(R.id.imageMessageStatus);
            switch (MessageItemAdapter.MessageStatuses.fromInt(cr.getInt(3))){
                case MESSAGE_UNREADED:
                    imageMessageStatus.setImageResource(R.drawable.email);
                    break;
                case MESSAGE_READED:
                    imageMessageStatus.setImageResource(R.drawable.email_readed);
                    break;
                case MESSAGE_CONFIRMED:
                    imageMessageStatus.setImageResource(R.drawable.check);
                    break;
                default:
                    imageMessageStatus.setImageResource(R.drawable.email);
            }

            TextView textAuthor = findViewById(R.id.textAuthor);
            textAuthor.setText("От: " + cr.getString(4));

            TextView textMessage = findViewById(R.id.textMessage);
            textMessage.setText(cr.getString(2).replaceAll("\u000b", "\n"));
        }
        cr.close();
    }
}
