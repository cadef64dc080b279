/*
 * Outlined field that holds a client segment choice and opens GoodGroupsActivity over the
 * ClientSegments table to pick one. init wires clicks on the text and on the end icon to onClick,
 * sets the special items to the single "show all" string, and preselects the segment with the
 * lowest Sort when the table has rows. onClick passes the current value, the special items and a
 * result receiver built around this widget. set stores a picked value and shows its toString in
 * the text field.
 */
package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;

import ru.drarilix.multiversion.dbobjects.ClientSegment;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.widgets.DrariLixWidget;
import ru.drarilix.common.widgets.OnBeforeSelectListener;
import ru.drarilix.common.widgets.OnSelectedListener;
import ru.drarilix.common.widgets.OutlinedFieldWidget;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.dbobjects.ClientSegment;
import ru.belrorex.app.ReportViewerResultReceiver;

public class ClientSegmentWidget extends OutlinedFieldWidget implements DrariLixWidget, View.OnClickListener {

  // состояние
  public Object clientSegment;
  public OnSelectedListener SelectListener;

  public String[] specialItems;
  // получатель результата выбора сегмента
  public ReportViewerResultReceiver receiver;

  public ClientSegmentWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    clientSegment = null;
    SelectListener = null;
    specialItems = new String[0];
    // The receiver is created around this widget and is sent with every picker intent from
    // onClick.
    receiver = new ReportViewerResultReceiver(this, 6);
  }

  public ClientSegmentWidget(Context context) {
    super(context);
    receiver = new ReportViewerResultReceiver(this, 6);
  }

  public Object get() {
    return clientSegment;
  }

  public String[] getSpecialItems() {
    return specialItems;
  }

  @Override
  public final void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);

    bindingLayout.textEdit.setOnClickListener(this);
    bindingLayout.layout.setEndIconOnClickListener(this);

    // получаем текущие настройки
    specialItems = new String[]{Globals.context.getString(R.string.showAll)};
    // ставим первую в списке
    Cursor cursor = Globals.CurrentDatabase.Database.rawQuery("SELECT ID FROM ClientSegments ORDER BY Sort LIMIT 1", null);
    // LIMIT 1 with ORDER BY Sort yields the segment with the lowest Sort; with an empty table
    // nothing is set and the field keeps its prior value.
    if (cursor.moveToFirst())
      set(ClientSegment.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, cursor.getString(0)));
    cursor.close();
  }

  @Override
  public void setError(String text) {
    bindingLayout.layout.setError(text);
    // ошибка показывается, только если текст не состоит из одних пробелов
    boolean blank = true;
    // Steps by code point, not by char, so a surrogate pair is tested as one character; e.g. "  "
    // leaves blank true and hides the error, while " x" enables it. text must not be null, since
    // length() is called on it.
    for (int i = 0; i < text.length(); ) {
      int codePoint = text.codePointAt(i);
      if (!Character.isWhitespace(codePoint)) {
        blank = false;
        break;
      }
      i += Character.charCount(codePoint);
    }
    bindingLayout.layout.setErrorEnabled(!blank);
  }

  @Override
  public void setHint(String text) {
    bindingLayout.layout.setHint(text);
  }

  public void setOnBeforeSelectListener(OnBeforeSelectListener listener) {
    // Before-select listeners are not supported here; any call throws.
    throw new UnsupportedOperationException();
  }

  public void setOnSelectedListener(OnSelectedListener listener) {
    SelectListener = listener;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent();
    intent.setClass(getContext(), GoodGroupsActivity.class);
    intent.putExtra("ResultReceiver", receiver);
    intent.putExtra("SpecialItems", specialItems);
    intent.putExtra("TableName", "ClientSegments");
    // A ClientSegment opens the picker positioned on its Id; a String is passed as the search text
    // instead.
    if (clientSegment instanceof ClientSegment) {
      intent.putExtra("GroupId", clientSegment == null ? "" : ((ClientSegment) clientSegment).Id);
      intent.putExtra("SearchString", "");
    } else if (clientSegment instanceof String) {
      intent.putExtra("GroupId", "");
      intent.putExtra("SearchString", clientSegment.toString());
    } else {
      intent.putExtra("GroupId", "");
      intent.putExtra("SearchString", "");
    }
    getContext().startActivity(intent);
  }

  public void set(Object clientSegment) {
    this.clientSegment = clientSegment;
    if (clientSegment == null)
      bindingLayout.textEdit.setText("");
    else
      bindingLayout.textEdit.setText(clientSegment.toString());
  }

  public void setSpecialItems(String[] specialItems) {
    this.specialItems = specialItems;
  }
}
