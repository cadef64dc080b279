/*
 * Outlined field for choosing a client by opening a client list activity and reading back the
 * chosen Id when the window regains focus. onClickListener starts the list with a fresh receiver
 * kept in the static resultReceiver and raises isSelectClient. onWindowFocusChanged then loads the
 * client from the Id the receiver holds, lets BeforeSelectListener veto it, stores it with set and
 * notifies SelectListener. isSelectClient survives saved instance state, so a recreated widget
 * still picks up the result, and it marks which widget started the pick, since resultReceiver is
 * shared by all instances. Optional getter and setter functions mirror the value into outside
 * state.
 */
package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.drarilix.common.widgets.DrariLixWidget;
import ru.drarilix.common.widgets.OnBeforeSelectListener;
import ru.drarilix.common.widgets.OnSelectedListener;
import ru.drarilix.common.widgets.OutlinedFieldWidget;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.dbobjects.Client;
import ru.belrorex.app.ReportViewerResultReceiver;

public class ClientWidget extends OutlinedFieldWidget implements DrariLixWidget {

  /**
   * Carries isSelectClient through saved instance state; the flag is written after the superclass
   * state and read back in the same order, so both sides must change together.
   */
  public static final class StateSaver extends BaseSavedState {
    public boolean isSelectClient;

    public StateSaver(Parcel in) {
      super(in);
      isSelectClient = in.readInt() != 0;
    }

    public StateSaver(Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(isSelectClient ? 1 : 0);
    }

    public static final Parcelable.Creator<StateSaver> CREATOR =
            new Parcelable.Creator<StateSaver>() {
              public StateSaver createFromParcel(Parcel in) {
                return new StateSaver(in);
              }

              public StateSaver[] newArray(int size) {
                return new StateSaver[size];
              }
            };
  }

  // состояние
  public Client Client = null;
  public OnSelectedListener SelectListener = null;
  public OnBeforeSelectListener BeforeSelectListener = null;

  /**
   * Optional value source used by updateWithoutEvents; its result must be a Client or null,
   * because set casts it.
   */
  public Function0 getter = null;
  /**
   * Optional sink that set calls with every new value; any exception it throws is swallowed.
   */
  public Function1 setter = null;

  public boolean isSelectClient = false;

  public ClientWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClientWidget(Context context) {
    super(context);
  }

  @Override
  public final void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);

    bindingLayout.textEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickListener();
      }
    });
    bindingLayout.layout.setEndIconOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickListener();
      }
    });
    bindingLayout.buttonFieldClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The previous Id is captured before set replaces Client, so the listener fires only when
        // clearing actually changed the Id.
        String s = Client != null ? Client.Id : "";

        set(new Client(Globals.CurrentDatabase, Globals.CurrentDatabase.Database));

        if (SelectListener != null)
          if (!s.equals(Client.Id))
            SelectListener.onSelected(ClientWidget.this);
      }
    });
    bindingLayout.buttonFieldOpen.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The client card opens only for a non-empty client; getClientClass picks the activity
        // class from the edition package.
        if (!((Client == null) || Client.isVoid())) {
          Intent intent = new Intent();
          intent.setClass(getContext(), getClientClass());
          intent.putExtra("ClientId", Client.Id);
          getContext().startActivity(intent);
        }
      }
    });
  }

  public final void onClickListener() {
    Intent intent = new Intent();

    intent.setClass(Globals.context, getClientsClass());
    intent.setAction("Select");
    if (Client == null)
      intent.putExtra("ClientId", "");
    else
      intent.putExtra("ClientId", Client.Id);

    // A new receiver with no handler replaces any earlier one, and setOuter(null) clears its
    // result, so a stale Id from a previous pick is not read in onWindowFocusChanged.
    ReportViewerResultReceiver receiver = new ReportViewerResultReceiver((Handler) null, 7);
    // результат выбора ещё не получен
    receiver.setOuter(null);
    resultReceiver = receiver;
    // Marks this instance as the one waiting for the result; the focus handler reads
    // resultReceiver only while this is set.
    isSelectClient = true;
    intent.putExtra("ResultReceiver", resultReceiver);
    getContext().startActivity(intent);
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof ClientWidget.StateSaver)) {
      super.onRestoreInstanceState(state);
      return;
    }

    ClientWidget.StateSaver ss = (ClientWidget.StateSaver) state;
    super.onRestoreInstanceState(ss.getSuperState());

    isSelectClient = ss.isSelectClient;
  }

  @Override
  public final Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    ClientWidget.StateSaver ss = new ClientWidget.StateSaver(superState);

    ss.isSelectClient = isSelectClient;

    return ss;
  }

  public Client get() {
    return Client;
  }

  public void setOnBeforeSelectListener(OnBeforeSelectListener listener) {
    BeforeSelectListener = listener;
  }

  @Override
  public void setOnSelectedListener(OnSelectedListener listener) {
    SelectListener = listener;
  }

  /**
   * Reloads from getter without notifying SelectListener, though set still calls setter. Any
   * exception, including a failed cast in set, is ignored.
   */
  public final void updateWithoutEvents() {
    try {
      if (getter != null) {
        set(getter.invoke());
      }
    } catch (Exception ignored) {
    }
  }

  /** The journal filter's clear button: an empty client with its own empty props. */
  public void reset() {
    Client client = new Client(Globals.CurrentDatabase, Globals.CurrentDatabase.Database);
    client.set_internalProps(new ru.drarilix.multiversion.dbobjects.Client.InternalProps());
    set(client);
  }

  public void set(Object object) {
    // The cast throws ClassCastException for anything but a Client or null; a non-null client
    // shows its Descr in the text field.
    Client = (Client) object;

    if (setter != null) {
      try {
        setter.invoke(object);
      } catch (Exception ignored) {
      }
    }

    if (object == null)
      bindingLayout.textEdit.setText("");
    else
      bindingLayout.textEdit.setText(Client.Descr);
  }

  @Override
  public final void onWindowFocusChanged(boolean gainFocus) {
    super.onWindowFocusChanged(gainFocus);
    if (gainFocus) {
      if (isSelectClient)
        if (resultReceiver != null) {
          // The receiver's outer value is the chosen client Id as a String; null means the list
          // closed without a choice.
          String str = (String) resultReceiver.getOuter();
          if (str != null) {
            DatabaseParams curDb = Globals.CurrentDatabase;
            Client ClientTmp = ru.drarilix.multiversion.dbobjects.Client.load(curDb, curDb.Database, str);

            // A null BeforeSelectListener accepts every client; otherwise a false return drops the
            // pick and leaves the field unchanged.
            if ((BeforeSelectListener == null) || BeforeSelectListener.onBeforeSelect(ClientTmp)) {
              set(ClientTmp);
              if (SelectListener != null)
                SelectListener.onSelected(this);
            }
          }
        }
      // Reset on focus gain of the widget that started the pick, with or without a result, so a
      // later focus change cannot apply the same pick again.
      if (isSelectClient) {
        resultReceiver = null;
        isSelectClient = false;
      }
    }
  }

  public void setError(String text) {
    bindingLayout.layout.setError(text);
    // ошибка показывается, только если текст не состоит из одних пробелов
    boolean blank = true;
    // Steps by code point so surrogate pairs are tested whole; all-whitespace text such as " \t"
    // keeps the error hidden. text must not be null.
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

  public void setHint(String text) {
    bindingLayout.textEdit.setHint(text);
  }

  /**
   * The database version names the edition's package. For example, "5.4" gives
   * "ru.pelsatro.dbwidgets.ClientActivity". Returns null when no such class exists.
   */
  public Class getClientClass() {
    try {
      return Class.forName(Globals.getEditionPackage(Globals.CurrentDatabase.getVersion()) + ".dbwidgets.ClientActivity");
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * Same lookup as getClientClass, but for the clients list activity; returns null if the edition
   * package has no such class.
   */
  public Class getClientsClass() {
    try {
      return Class.forName(Globals.getEditionPackage(Globals.CurrentDatabase.getVersion()) + ".dbwidgets.ClientsActivity");
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * Static, so one pending pick is shared by every ClientWidget; isSelectClient tells which
   * instance owns it.
   */
  public static ReportViewerResultReceiver resultReceiver = null;
}
