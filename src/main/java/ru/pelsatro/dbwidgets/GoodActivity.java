package ru.pelsatro.dbwidgets;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.huawei.hms.push.AgentSettings;

import java.util.ArrayList;

import java9.util.Spliterator$_CC;


import okhttp3.RequestBody;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.widgets.OnSelectedListener;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.dbobjects.GoodUnit;
import ru.drarilix.multiversion.dbobjects.GoodWithBarcodePhotoOwner;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.messages.MessageItemAdapter;
import ru.drarilix.multiversion.messages.MessageItemAdapter.MessageItem;
import ru.drarilix.multiversion.messages.MessageItemHolder;
import ru.drarilix.multiversion.photo.CarouselPhotosWidget;
import ru.belrorex.documents.BuyActivityLambda1;

public class GoodActivity extends DrariLixMaterialActivity {

  public final DrariLixContext contextDrariLix;

  public Good good;
  public String curPriceTypeId;

  public GoodActivity() {
    contextDrariLix = new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database);

  }

  public void createActivity() {
    setContentView(R.layout.good_54);

    Intent intent = getIntent();

    String goodId = intent.getStringExtra("GoodId");
    good = Good.load(goodId, contextDrariLix);
    curPriceTypeId = intent.getStringExtra("PriceTypeId");

    TextView textFullName = findViewById(R.id.textFullName);
    textFullName.setText(good.getInternalProps().getFullName());
    TextView textCountry = findViewById(R.id.textCountry);
    textCountry.setText(good.getInternalProps().getCountry());
    TextView textLongDescr = findViewById(R.id.textLongDescr);
    textLongDescr.setText(good.getInternalProps().getLongDescr().replace('\u000F', '\n'));

    textLongDescr.setMovementMethod(LinkMovementMethod.getInstance());

    CarouselPhotosWidget photosWidget = findViewById(R.id.widgetPhotos);
    GoodUnit[] units = GoodUnit.getAll(good.Id, contextDrariLix);
    GoodWithBarcodePhotoOwner owner = new GoodWithBarcodePhotoOwner(good, units);
    photosWidget.set(owner);
    photosWidget.setOnSelectedListener(new OnSelectedListener() {
      @Override
      public void onSelected(View caller) {
        photosWidget.save();
      }
    });

    boolean restFieldAvailable = AgentSettings.isVanSelling(contextDrariLix.db);

    String sql = "SELECT Units.ID,\n" +
            "    Units.DESCR,\n" +
            "    Units.Coef,\n" +
            "    Units.Weight,\n" +
            "    (Goods.Rest" + (restFieldAvailable ? "+Goods.Acts" : "") + "),\n" +
            "    COALESCE(PricesDef.Price*Units.Coef,0)\n" +
            "FROM Goods\n" +
            "    INNER JOIN Units ON Units.Good=Goods.ID\n" +
            "    LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID) AND (PricesDef.PriceType=?1))\n" +
            "WHERE Goods.ID=?2\n" +
            "ORDER BY Units.Type";
    String[] args = {curPriceTypeId, good.Id};

    Cursor cursor = Globals.CurrentDatabase.Database.rawQuery(sql, args);
    TableLayout tableGoodInfo = findViewById(R.id.tableGoodInfo);
    int idx = 1;
    while (cursor.moveToNext()) {
      GoodUnit unit = GoodUnit.load(contextDrariLix, good.Id, cursor.getString(0));
      LayoutInflater inflater = LayoutInflater.from(this);
      @SuppressLint("InflateParams") ViewGroup view = (ViewGroup) inflater.inflate(R.layout.good_unit_54, null);

      TextView textUnitDescr = view.findViewById(R.id.textUnitDescr);
      textUnitDescr.setText(getString(R.string.labelUnit) + " " + cursor.getString(1));
      view.removeView(textUnitDescr);
      tableGoodInfo.addView(textUnitDescr, idx);

      TableRow rowCoef = view.findViewById(R.id.rowCoef);
      TextView textCoef = rowCoef.findViewById(R.id.textCoef);
      textCoef.setText(Log.formatDoubleTrimZeros(cursor.getDouble(2)));
      view.removeView(rowCoef);
      tableGoodInfo.addView(rowCoef, idx + 1);

      TableRow rowPrice = view.findViewById(R.id.rowPrice);
      TextView textPrice = rowPrice.findViewById(R.id.textPrice);
      textPrice.setText(Log.formatSum(contextDrariLix.getLocale(), contextDrariLix.getCurrency(), cursor.getDouble(5), true, true));
      view.removeView(rowPrice);
      tableGoodInfo.addView(rowPrice, idx + 2);

      TableRow rowRest = view.findViewById(R.id.rowRest);
      TextView textRest = rowRest.findViewById(R.id.textRest);
      textRest.setText(ru.drarilix.common.Formatter.formatGoodBaseCount(cursor.getDouble(4), good, unit, true, true, Globals.CurrentDatabase.showRestAsUpSht()));
      view.removeView(rowRest);
      tableGoodInfo.addView(rowRest, idx + 3);

      TableRow rowWeight = view.findViewById(R.id.rowWeight);
      TextView textWeight = rowWeight.findViewById(R.id.textWeight);
      textWeight.setText(Log.formatDoubleTrimZeros(cursor.getDouble(3)) + " " + getString(R.string.kilogramShort));
      view.removeView(rowWeight);
      tableGoodInfo.addView(rowWeight, idx + 4);

      TableRow rowBarcode = view.findViewById(R.id.rowBarcode);
      TextView textBarcode = rowBarcode.findViewById(R.id.textBarcode);
      textBarcode.setText(unit.get_barcode());
      view.removeView(rowBarcode);
      tableGoodInfo.addView(rowBarcode, idx + 5);

      idx += 6;
    }
    cursor.close();

    setTitle(getString(R.string.good));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createActivity();
  }

  @Override
  public final void onResume() {
    super.onResume();

    ArrayList<MessageItem> messageItems = new ArrayList<>();
    String sql = "SELECT Messages.ID, Messages.TableID,Goods.DESCR, Messages.Body, Messages.Status\n" +
            "FROM Messages\n" +
            "  INNER JOIN Goods ON (Goods.ID=Messages.ObjectID)\n" +
            "WHERE Goods.ID=?\n" +
            "ORDER BY Messages.TableID DESC";
    String[] args = {good.Id};
    Cursor cursor = contextDrariLix.db.rawQuery(sql, args);
    while (cursor.moveToNext()) {
      MessageItemAdapter.MessageTypes tableID = MessageItemAdapter.MessageTypes.fromInt(cursor.getInt(1));
      // сообщения неизвестного типа пропускаем
      if (tableID == null) continue;
      String id = cursor.getString(0);
      String title = cursor.getString(2);
      String body = cursor.getString(3).replaceAll("\u000B", "\n");
      MessageItemAdapter.MessageStatuses status = MessageItemAdapter.MessageStatuses.fromInt(cursor.getInt(4));
      messageItems.add(new MessageItem(tableID, status, id, title, body));
    }
    cursor.close();

    MessageItemAdapter adapter = new MessageItemAdapter(messageItems, R.layout.good_message_item_54,
            new BuyActivityLambda1(this, 3));

    LinearLayout layoutMessages = findViewById(R.id.layoutMessages);
    layoutMessages.removeAllViews();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      MessageItemHolder holder = adapter.onCreateViewHolder(layoutMessages, 0);
      adapter.onBindViewHolder(holder, i);
      layoutMessages.addView(holder.itemView);
      layoutMessages.addView(new View(this), LinearLayout.LayoutParams.MATCH_PARENT, Log.dpToPixels(this, 4));
    }

    View textMessagesHeader = findViewById(R.id.textMessagesHeader);
    textMessagesHeader.setVisibility(messageItems.size() == 0 ? View.GONE : View.VISIBLE);
  }
}
